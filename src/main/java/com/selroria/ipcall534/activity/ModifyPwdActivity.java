/*
 * Lets a logged-in user change a numeric password and offers a link to password recovery. A submit
 * tap first checks login, then reads the three fields and runs checkPwd, whose ordered checks each
 * show one error dialog. Only input that passes them all reaches ModifyTask. The task's listener
 * either stores the new password and shows it in a dialog, or reports a network error; both
 * dialogs finish the activity when confirmed. The old-password field can be prefilled once from
 * UserSetting, after which the show-password mark is cleared.
 */
package com.selroria.ipcall534.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.setting.UserSetting;
import com.selroria.ipcall534.task.ModifyTask;
import com.selroria.ipcall534.util.AlertDialogUtils;
import com.selroria.ipcall534.util.LoginUtils;
import com.selroria.ipcall534.util.Strings;

import java.util.regex.Pattern;

public class ModifyPwdActivity extends StatisticsActivity {

	private TextView oldPwd;

	boolean finish = false;
	/**
	 * Held so cancelModifyTask can stop a running request; reset to null once cancelled.
	 */
	ModifyTask modifyTask  = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉App Title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modify_pwd_activty);
		
		initViews();
	}
	
	void initViews(){
		initView();
		initEditText();
		initForgetPwdView();
	}
	
	private void initEditText(){
		oldPwd = (TextView) findViewById(R.id.modify_pwd_old_pwd_input);
		
		// The prefill happens only while the show-password mark is set, and the mark is cleared
		// right after, so later calls leave the field unchanged unless something sets it again.
		if(UserSetting.isShowPwd()){
			String oldPassword = UserSetting.getPwd();
			if(Strings.notEmpty(oldPassword)){
				oldPwd.setText(oldPassword);
				
			}
			UserSetting.markShowPwd(false);
		}
		
	}

	private void initView() {
		submitHandle();
		backHandle();
	}
	/**
	 * @Description:提交密码
	 */
	void submitHandle() {
		Button submit = (Button) findViewById(R.id.modify_pwd_btn_ok);
		modifyHandle(submit);
	}
	/**
	 * @Description:返回操作
	 */
	void backHandle() {
		Button back = (Button) findViewById(R.id.modify_back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ModifyPwdActivity.this.finish();
			}
		});
	}
	/**
	 * @Description:修改密码
	 */
	private void modifyHandle(Button submit) {
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Without a login the fields are not read at all; the user is sent to log in and
				// must tap again.
				if(LoginUtils.needsLogin(ModifyPwdActivity.this)){
					LoginUtils.login(ModifyPwdActivity.this);

				}else{
					String oldPassword = oldPwd.getText().toString();
					TextView newPwd = (TextView) findViewById(R.id.modify_pwd_new_pwd_input);
					final String newPassword = newPwd.getText().toString();
					TextView newPwdAgain = (TextView) findViewById(R.id.modify_pwd_new_pwd_input_again);
					final String newPasswordAgain = newPwdAgain.getText().toString();

					checkPwd(oldPassword,newPassword,newPasswordAgain);

				}
			}
		});
	}
	/**
	 * @Description:核对密码是否合法
	 */
	private void checkPwd(String oldPassword,String newPassword,String newPasswordAgain){
		// With matches(), the whole input must be 1 to 12 digits: "123456" passes, while "",
		// "12ab56" or a 13-digit string fail with the format message.
		Pattern PASSWORD_PATTERN = Pattern
				.compile("[0-9]{1,12}?$");

		if (!PASSWORD_PATTERN.matcher(oldPassword).matches()) {
			AlertDialogUtils.mAlertDialog(this, R.string.common_input_error,
					R.string.modify_password_point);
		} else if (!PASSWORD_PATTERN.matcher(newPassword).matches()) {
			AlertDialogUtils.mAlertDialog(this, R.string.common_input_error,
					R.string.modify_password_point);
		} else if (!PASSWORD_PATTERN.matcher(newPasswordAgain).matches()) {
			AlertDialogUtils.mAlertDialog(this, R.string.common_input_error,
					R.string.modify_password_point);
		} else if (newPassword.equals(oldPassword) && newPasswordAgain.equals(oldPassword)) {
			AlertDialogUtils.mAlertDialog(this, R.string.common_input_error,
					R.string.modify_input_err);
		} else if (oldPassword.length() == 0) {
			AlertDialogUtils.mAlertDialog(this, R.string.common_input_error,
					R.string.old_password_empty);
		} else if (newPassword.length() == 0 || newPasswordAgain.length() == 0) {
			AlertDialogUtils.mAlertDialog(this, R.string.common_input_error,
					R.string.modify_password_empty);
		} else if (!newPassword.equals(newPasswordAgain)) {
			AlertDialogUtils.mAlertDialog(this, R.string.common_input_error,
					R.string.modify_input_pwd_err);
		} else if (oldPassword.length() < 6 || oldPassword.length() > 12
				|| newPassword.length() < 6 || newPassword.length() > 12
				|| newPasswordAgain.length() < 6 || newPasswordAgain.length() > 12) {
			AlertDialogUtils.mAlertDialog(this, R.string.common_input_error,
					R.string.modify_password_length_error);
		} else {
			modify(oldPassword,newPassword);
		}

	}
	/**
	 * @Description:修改密码
	 */
	private void modify(final String oldPwd,final String newPwd) {
		
		startModifyTask(oldPwd,newPwd);
	}
	
	private void startModifyTask(final String oldPwd, final String newPwd) {
		// Each callback drives one outcome. Success stores and shows the new password, an
		// exception shows the network error dialog and stops the task, and cancellation only stops
		// the task.
		modifyTask = new ModifyTask(this).execute(oldPwd, newPwd,
				new ModifyTask.Listener() {

					@Override
					public void onCancelled() {
						cancelModifyTask();
					}

					@Override
					public void onSuccess() {
						modifySuccess(newPwd);
						
					}
					@Override
					public void onException(Exception e) {
						modifyResultTip(R.string.exception,R.string.net_exception);
						cancelModifyTask();
					}
				});

	}
	void cancelModifyTask(){
		// Only a task still running is cancelled and cleared; a finished task stays referenced.
		if (modifyTask != null && modifyTask.isRunning()) {
			modifyTask.cancel(true);
			modifyTask = null;
		}
	}
	/**
	 * @Description:修改密码成功
	 */
	private void modifySuccess(String newPwd){
		// The stored password is replaced before the dialog appears, so it is saved even if the
		// user leaves without confirming.
		UserSetting.putPwd(newPwd);
		toResultActivity(true, newPwd);

		initEditText();
	}
	
	private void toResultActivity(boolean success,String newPwd){
		// The isFinishing check avoids showing a dialog on an activity that is already closing;
		// the dialog shows the new password in plain text and closes the activity on confirm.
		if (!isFinishing()) {

			new BaseDialog.Builder(this)
					.setTitle(getResources().getString(R.string.modify_password_modify_success))
					.setMessage(getResources().getString(R.string.modify_new_password)+newPwd)
					.setYesListener(new BaseDialog.YesListener() {

						@Override
						public void doYes() {
							ModifyPwdActivity.this.finish();
						}
					}).setNoCancel(true).show();
		}

	}

	void modifyResultTip(int title, int result) {
		if (!isFinishing()) {
			new BaseDialog.Builder(this)
					.setTitle(getResources().getString(title))
					.setMessage(getResources().getString(result))
					.setYesListener(new BaseDialog.YesListener() {

						@Override
						public void doYes() {
							ModifyPwdActivity.this.finish();
						}
					}).setNoCancel(true).show();
		}
	}

	void initForgetPwdView() {
		TextView getBackPwd = (TextView) findViewById(R.id.modify_pwd_forget_pwd);
		// The HTML only adds the underline; the tap is handled by the click listener set below,
		// since the anchor has no target.
		getBackPwd.setText(Html.fromHtml("<a><u>忘记密码？</u></a>"));
		getBackPwd.setMovementMethod(LinkMovementMethod.getInstance());
		getBackPwd.setTextColor(getResources().getColor(R.color.light_blue));
		onForgetPwdClick(getBackPwd);
	}

	protected void onForgetPwdClick(TextView getBackPwd) {
		getBackPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ModifyPwdActivity.this,
						GetPwdActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back finishes directly, with the same effect as the back button in the layout.
		finish();
	}
}
