package com.selroria.ipcall534.activity;

import android.os.Bundle;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.util.LogUtil;

/**
 * Shows the log lines that LogUtil has kept.
 */
public class LogActivity extends InfoPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showInfoPage(R.string.log_title, LogUtil.getText());
	}
}
