package com.selroria.ipcall534.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.main.BuildConfig;

/**
 * About the app: its name and version with a back button.
 */
public class AboutUsActivity extends StatisticsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_page);
		((TextView) findViewById(R.id.info_page_title)).setText(R.string.about_us_title);
		((TextView) findViewById(R.id.info_page_text)).setText(getString(R.string.about_us_text, BuildConfig.getAppVer()));
		findViewById(R.id.info_page_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
