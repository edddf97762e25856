/*
 * Shows the caller number kept in UserSetting and lets the user replace it through
 * CallerNumberSetter. After a save, the label is rebuilt from UserSetting rather than from the
 * value the listener hands back, so it shows whatever UserSetting holds at that moment. Back only
 * finishes the screen.
 */
package com.selroria.ipcall534.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.setting.UserSetting;
import com.selroria.ipcall534.util.CallerNumberSetter;
import com.selroria.ipcall534.util.Strings;
import com.selroria.ipcall534.util.ToastUtils;

/**
 * The number a call-back rings (UserSetting caller): shown, and changed through CallerNumberSetter.
 */
public class AnswerNumberActivity extends StatisticsActivity {

	TextView mNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answer_number_activity);
		mNumber = (TextView) findViewById(R.id.answer_number_text);
		showNumber();
		findViewById(R.id.answer_number_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.answer_number_change).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new CallerNumberSetter().show(AnswerNumberActivity.this, new CallerNumberSetter.Listener() {
					@Override
					public void onOk(String number) {
						showNumber();
						ToastUtils.showShort(AnswerNumberActivity.this, R.string.answer_number_saved);
					}

					// Input errors and cancels leave the shown number as it is.
					@Override
					public void onInputError() {
					}

					@Override
					public void onCancel() {
					}
				});
			}
		});
	}

	/**
	 * Reads UserSetting on every call. An empty caller gets the separate "empty" text instead of
	 * the prefix followed by nothing.
	 */
	void showNumber() {
		String caller = UserSetting.getCaller();
		mNumber.setText(Strings.notEmpty(caller) ? getString(R.string.setting_mcaller) + caller
				: getString(R.string.setting_mcaller_empty));
	}
}
