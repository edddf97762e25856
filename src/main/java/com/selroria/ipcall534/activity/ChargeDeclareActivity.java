package com.selroria.ipcall534.activity;

import android.os.Bundle;

import com.selroria.ipcall534.R;

/**
 * The charge explanation, opened from the "more" tab.
 */
public class ChargeDeclareActivity extends InfoPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showInfoPage(R.string.charge_declare_title, getText(R.string.charge_declare_text));
	}
}
