package com.selroria.ipcall534.activity;

import android.os.Bundle;

public class FeedBackActivity extends StatisticsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
