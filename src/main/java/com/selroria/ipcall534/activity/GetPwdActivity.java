/*
 * Asks the server, through GetPasswordTask, to send the account password by SMS to the number
 * typed here, which is prefilled with the stored bound number. An empty number gets an input-error
 * dialog instead of a request. On success, a notice with no cancel button names the number, and
 * its Yes closes the screen; a network failure shows the shared error dialog.
 */
package com.selroria.ipcall534.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.setting.UserSetting;
import com.selroria.ipcall534.task.GetPasswordTask;
import com.selroria.ipcall534.util.AlertDialogUtils;
import com.selroria.ipcall534.util.Strings;

/**
 * Lost password: the server sends the account's password by SMS to the bound number given here.
 */
public class GetPwdActivity extends StatisticsActivity {

	GetPasswordTask mTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉App Title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.get_pwd_activity);

		final TextView number = (TextView) findViewById(R.id.get_pwd_number_input);
		// A missing bound number leaves the field empty for the user to type one.
		number.setText(UserSetting.getBindnum());
		((Button) findViewById(R.id.get_pwd_back)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GetPwdActivity.this.finish();
			}
		});
		((Button) findViewById(R.id.get_pwd_btn_ok)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String num = number.getText().toString().trim();
				if (Strings.isEmpty(num)) {
					AlertDialogUtils.mAlertDialog(GetPwdActivity.this, R.string.common_input_error,
							R.string.get_pwd_number_empty);
				} else {
					startGetPwdTask(num);
				}
			}
		});
	}

	void startGetPwdTask(final String num) {
		// A running request is cancelled before a new one starts, so repeated taps keep at most
		// one task running.
		cancelTask();
		mTask = new GetPasswordTask(this).execute(num, new GetPasswordTask.Listener() {
			@Override
			public void onSuccess() {
				sendSuccess(num);
			}

			@Override
			public void onException(Exception ex) {
				AlertDialogUtils.showNetException(GetPwdActivity.this);
			}

			@Override
			public void onCancelled() {
				cancelTask();
			}
		});
	}

	void cancelTask() {
		if (mTask != null && mTask.isRunning()) {
			mTask.cancel(true);
			mTask = null;
		}
	}

	/**
	 * Confirming the notice closes this screen.
	 */
	void sendSuccess(String num) {
		// The task can finish after the user has left, so no dialog is built on an activity that
		// is finishing.
		if (!isFinishing()) {
			new BaseDialog.Builder(this)
					.setTitle(getString(R.string.get_pwd_sent_title))
					.setMessage(getString(R.string.get_pwd_sent, num))
					.setYesListener(new BaseDialog.YesListener() {
						@Override
						public void doYes() {
							GetPwdActivity.this.finish();
						}
					}).setNoCancel(true).show();
		}
	}
}
