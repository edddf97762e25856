package com.selroria.ipcall534.activity;

import android.os.Bundle;

import com.selroria.ipcall534.R;

/**
 * The help page: the help text with a back button.
 */
public class HelpActivity extends InfoPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showInfoPage(R.string.help_title, getText(R.string.help_text));
	}
}
