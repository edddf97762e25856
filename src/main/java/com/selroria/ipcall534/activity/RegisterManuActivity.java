/*
 * Checks that the typed text is a mobile number of the expected form and only then starts
 * RegisterTask with it. A malformed number gets an input-error dialog instead. On success the
 * screen closes, a server refusal shows its reason as a toast, and a network failure shows the
 * usual dialog. Only one registration runs at a time, because each new one cancels the last.
 */
package com.selroria.ipcall534.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.task.RegisterTask;
import com.selroria.ipcall534.util.AlertDialogUtils;
import com.selroria.ipcall534.util.ToastUtils;

import java.util.regex.Pattern;

/**
 * Manual registration with the user's mobile number, for a phone the server can't register by
 * itself. RegisterTask stores the account and sets the flags that MainActivity.hintRegister reads
 * when it resumes: the welcome or the new-user guide.
 */
public class RegisterManuActivity extends StatisticsActivity {

	/**
	 * A 1 followed by exactly ten digits, eleven in all. matches() needs the whole trimmed text to
	 * fit, so a leading country code or spaces inside the number fail.
	 */
	static final Pattern NUMBER_PATTERN = Pattern.compile("1[0-9]{10}");

	RegisterTask mRegTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉App Title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_manu_activity);

		((Button) findViewById(R.id.register_manu_back)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RegisterManuActivity.this.finish();
			}
		});
		((Button) findViewById(R.id.register_manu_btn_ok)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String num = ((TextView) findViewById(R.id.register_manu_number_input)).getText().toString().trim();
				if (NUMBER_PATTERN.matcher(num).matches()) {
					startRegisterTask(num);
				} else {
					AlertDialogUtils.mAlertDialog(RegisterManuActivity.this, R.string.common_input_error,
							R.string.register_manu_number_error);
				}
			}
		});
	}

	void startRegisterTask(String num) {
		// Cancels a registration that is still running, so two never race to store the account.
		cancelRegTask();
		RegisterTask task = new RegisterTask(this);
		task.setRegNum(num);
		mRegTask = task.execute(new RegisterTask.Listener() {
			@Override
			public void onCancelled() {
				cancelRegTask();
			}

			@Override
			public void onSuccess() {
				finish();
			}

			@Override
			public void onFail(String reason) {
				ToastUtils.showShort(RegisterManuActivity.this, reason);
			}

			@Override
			public void onException(Exception e) {
				AlertDialogUtils.showNetException(RegisterManuActivity.this);
			}

			@Override
			public void onManuReg() {
			}

			@Override
			public void onGetNumFinish() {
			}
		});
	}

	void cancelRegTask() {
		if (mRegTask != null && mRegTask.isRunning()) {
			mRegTask.cancel(true);
			mRegTask = null;
		}
	}
}
