package com.selroria.ipcall534.activity;

import android.os.Bundle;

import com.selroria.ipcall534.R;

/**
 * How to give feedback: a text page with a back button.
 */
public class FeedBackActivity extends InfoPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showInfoPage(R.string.feed_back_title, getText(R.string.feed_back_text));
	}
}
