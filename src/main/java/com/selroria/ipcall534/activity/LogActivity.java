package com.selroria.ipcall534.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.util.LogUtil;

/**
 * Shows the log lines that LogUtil has kept.
 */
public class LogActivity extends StatisticsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_page);
		((TextView) findViewById(R.id.info_page_title)).setText(R.string.log_title);
		((TextView) findViewById(R.id.info_page_text)).setText(LogUtil.getText());
		findViewById(R.id.info_page_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
