package com.selroria.ipcall534.activity;

import android.os.Bundle;
import android.view.View;

import com.selroria.ipcall534.R;

/**
 * The charge explanation, opened from the "more" tab.
 */
public class ChargeDeclareActivity extends StatisticsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_declare_activity);
		findViewById(R.id.charge_declare_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
