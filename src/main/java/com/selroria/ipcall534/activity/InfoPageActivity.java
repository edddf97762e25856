package com.selroria.ipcall534.activity;

import android.view.View;
import android.widget.TextView;

import com.selroria.ipcall534.R;

/**
 * A page of text under a title, with a back button: the information screens.
 */
public abstract class InfoPageActivity extends StatisticsActivity {

	protected void showInfoPage(int title, CharSequence text) {
		setContentView(R.layout.info_page);
		((TextView) findViewById(R.id.info_page_title)).setText(title);
		((TextView) findViewById(R.id.info_page_text)).setText(text);
		findViewById(R.id.info_page_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
