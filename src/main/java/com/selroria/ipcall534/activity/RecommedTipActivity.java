/*
 * Fills the tip text from MsgSetting.getRecomText, with a built-in string when it is empty, and
 * wires two buttons: one opens RecommendActivity, the other closes the screen.
 */
package com.selroria.ipcall534.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.setting.MsgSetting;
import com.selroria.ipcall534.util.Strings;

/**
 * Shows the recommend text the server sent (MsgSetting) and leads to RecommendActivity.
 */
public class RecommedTipActivity extends StatisticsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommed_tip_activity);
		// An empty or missing server text shows the default tip instead.
		String text = MsgSetting.getRecomText();
		((TextView) findViewById(R.id.recommed_tip_text)).setText(Strings.notEmpty(text) ? text
				: getString(R.string.recommed_tip_default));
		findViewById(R.id.recommed_tip_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This screen stays open underneath, so leaving RecommendActivity returns here.
				startActivity(new Intent(RecommedTipActivity.this, RecommendActivity.class));
			}
		});
		findViewById(R.id.recommed_tip_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
