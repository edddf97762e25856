package com.selroria.ipcall534.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selroria.ipcall534.R;

/**
 * The help page: the help text with a back button.
 */
public class HelpActivity extends StatisticsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_page);
		((TextView) findViewById(R.id.info_page_title)).setText(R.string.help_title);
		((TextView) findViewById(R.id.info_page_text)).setText(R.string.help_text);
		findViewById(R.id.info_page_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
