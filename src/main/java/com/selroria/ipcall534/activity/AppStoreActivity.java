package com.selroria.ipcall534.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selroria.ipcall534.R;

/**
 * Shows the page of the "url" extra (app store, group buy, game, read, stars) in a web view; links
 * open in the same view.
 */
public class AppStoreActivity extends StatisticsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_store_activity);
		WebView web = (WebView) findViewById(R.id.app_store_webview);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getIntent().getStringExtra("url"));
		findViewById(R.id.app_store_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
