package com.selroria.ipcall534.activity;

import android.os.Bundle;

public class ChargeDeclareActivity extends StatisticsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
