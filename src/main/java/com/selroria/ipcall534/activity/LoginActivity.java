package com.selroria.ipcall534.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.setting.UserSetting;
import com.selroria.ipcall534.task.LoginTask;
import com.selroria.ipcall534.util.AlertDialogUtils;
import com.selroria.ipcall534.util.Strings;

/**
 * Login with an account (uid or bound number) and its password. LoginTask stores the account and
 * its SIP settings; a refusal is shown by RespHandler with the server's reason.
 */
public class LoginActivity extends StatisticsActivity {

	LoginTask mLoginTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉App Title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_activity);

		backHandle();
		loginHandle();
	}

	/**
	 * @Description:返回操作
	 */
	void backHandle() {
		Button back = (Button) findViewById(R.id.login_back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LoginActivity.this.finish();
			}
		});
	}

	/**
	 * @Description:登录, 账号和密码都不能为空
	 */
	void loginHandle() {
		Button submit = (Button) findViewById(R.id.login_btn_ok);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = ((TextView) findViewById(R.id.login_account_input)).getText().toString().trim();
				String pwd = ((TextView) findViewById(R.id.login_pwd_input)).getText().toString();
				if (Strings.isEmpty(account) || Strings.isEmpty(pwd)) {
					AlertDialogUtils.mAlertDialog(LoginActivity.this, R.string.common_input_error,
							R.string.login_input_empty);
				} else {
					startLoginTask(account, pwd);
				}
			}
		});
	}

	void startLoginTask(String account, String pwd) {
		cancelLoginTask();
		mLoginTask = new LoginTask(this).execute(account, pwd, new LoginTask.Listener() {
			@Override
			public void onSuccess() {
				loginSuccess();
			}

			@Override
			public void onCancelled() {
				cancelLoginTask();
			}

			@Override
			public void onException(Exception e) {
				AlertDialogUtils.showNetException(LoginActivity.this);
			}
		});
		mLoginTask.showProcess();
	}

	void cancelLoginTask() {
		if (mLoginTask != null && mLoginTask.isRunning()) {
			mLoginTask.cancel(true);
			mLoginTask = null;
		}
	}

	/**
	 * The main screen welcomes the user on its next resume (hintRegister reads isLogin "1") and
	 * opens SIP again with the new account's settings.
	 */
	void loginSuccess() {
		UserSetting.markIsLogin("1");
		UserSetting.markDoRegister(true);
		UserSetting.markRefresh(true);
		finish();
	}
}
