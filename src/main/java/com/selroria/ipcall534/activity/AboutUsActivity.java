package com.selroria.ipcall534.activity;

import android.os.Bundle;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.main.BuildConfig;

/**
 * About the app: its name and version with a back button.
 */
public class AboutUsActivity extends InfoPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showInfoPage(R.string.about_us_title, getString(R.string.about_us_text, BuildConfig.getAppVer()));
	}
}
