package com.selroria.ipcall534.activity;

import android.os.Bundle;
import android.view.View;

import com.selroria.ipcall534.R;

/**
 * The newer's guide: the guide pictures one below the other, with a back button.
 */
public class NewerGuideActivity extends StatisticsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newer_guide_activity);
		findViewById(R.id.newer_guide_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
