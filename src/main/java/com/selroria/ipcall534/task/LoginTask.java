/*
 * Logs the user in with an account name and password and saves the server's reply to UserSetting.
 * execute checks and stores the credentials, starts the task and marks that a login is under way.
 * doInBackground posts a "login" request and leaves mResp or mException set. onPostExecute closes
 * the optional progress dialog, then handleResult passes the outcome to the listener; on success
 * the uid, password, bound number and SIP settings are saved before onSuccess runs.
 */
package com.selroria.ipcall534.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.proto.Request;
import com.selroria.ipcall534.proto.RespHandler;
import com.selroria.ipcall534.proto.Response;
import com.selroria.ipcall534.proto.Session;
import com.selroria.ipcall534.setting.AppSetting;
import com.selroria.ipcall534.setting.UserSetting;
import com.selroria.ipcall534.util.Contract;
import com.selroria.ipcall534.util.Exceptions;
import com.selroria.ipcall534.util.Strings;
import com.selroria.ipcall534.util.UserTask;

import java.io.IOException;

public class LoginTask extends UserTask<Void, Void, String> {

	public interface Listener {
		void onSuccess();
		void onCancelled();
		void onException(Exception e);
	}

	Context mCtx;
	String mLoginName;
	String mLoginPwd;

	Response mResp;
	Listener mListener;

	ProgressDialog mProcess;

	Exception mException;

	public LoginTask(Context ctx) {
		Contract.require((ctx != null), "context == null");
		mCtx = ctx;
	}

	/** execute task */
	public LoginTask execute(String loginName, String loginPwd, Listener listener) {
		// A null or empty name or password is rejected before any state changes.
		Contract.require( Strings.notEmpty( loginName ), "name is null or empty" );
		Contract.require( Strings.notEmpty( loginPwd ), "pwd is null or empty" );
		Contract.require(listener != null, "listener == null");

		mLoginName = loginName;
		mLoginPwd = loginPwd;
		mListener = listener;
		super.execute();

		// Marks the login as started right after the task is launched, whatever its outcome.
		markDoLogin();

		return this;
	}

	/** show login progress */
	public void showProcess() {
		// The caller invokes this separately. Cancelling the dialog only notifies the listener;
		// this handler does not call cancel() on the task.
		mProcess = new ProgressDialog(mCtx);
		mProcess.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProcess.setMessage(mCtx.getString(R.string.login_going));
		mProcess.setCancelable(true);
		mProcess.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				mListener.onCancelled();
			}
		});
		mProcess.show();
	}

	public void onCancelled() {
		super.onCancelled();
		dismissProgress();
	}

	public String doInBackground(Void... args) {
		try {
			Request req = Request.create()
				.putReq("t", "login")
				.putReq("account", mLoginName)
				.putReq( "pwd", mLoginPwd ); //添加请求的相关信息
			
			// Only IOException and HttpCodeException are caught; either one leaves mResp null and
			// is kept for the listener.
			mResp = Session.post( req ); //发送请求

		} 
		catch(IOException e){
			mResp = null;
			mException = e;
		} catch (Session.HttpCodeException e) {
			e.printStackTrace();
			mResp = null;
			mException = e;
		}
		return null;
	}

	/** dismiss progress on end execute */
	public void onPostExecute(String result) {
		// The dialog closes even for a cancelled task; only the callbacks are skipped.
		dismissProgress();
		if (!isCancelled()) handleResult();
	}

	/** dismiss progress dialog */
	void dismissProgress() {
		if (mProcess == null) return;
		// Dismissal errors are swallowed and the field is cleared in finally, so repeated calls do
		// nothing.
		try { mProcess.dismiss(); }
		catch (Exception e) { Exceptions.ignore(e); }
		finally { mProcess = null; }
	}

	/** 执行结果处理 */
	void handleResult(){
		if (mException != null) {
			//异常回调
			mListener.onException(mException);
			
		} else {
			// 请求回调
			if (mResp == null) Contract.invariant( false, "exception and resp all null" );
			
			RespHandler hdl = new RespHandler(mCtx, mResp);
			if (!hdl.handle()) {
				//成功执行回调程序
				String uid = mResp.getResp("uid");
				String pwd = mResp.getResp("pwd");
                String bindnum = mResp.getResp("num");
                UserSetting.putUid(uid);
                UserSetting.putPwd(pwd);
                UserSetting.putBindnum(bindnum);
				// The caller number is replaced only by a non-empty bound number, while bindnum
				// itself is stored even when empty.
				if(Strings.notEmpty(bindnum))
				{
					UserSetting.putCaller(bindnum);
				}
				// Every successful login clears the manual-registration mark.
				AppSetting.markManuReg(false);

				//解析sipurl
				String sipurl = mResp.getResp("sipurl");
				String sipid = mResp.getResp("sipid");
				String sippwd = mResp.getResp("sippwd");
				UserSetting.putSipurl(sipurl);
				UserSetting.putSipid(sipid);
				UserSetting.putSippwd(sippwd);

				// onSuccess runs before the TmidTime count is set, so the listener still sees the
				// earlier value.
				mListener.onSuccess();
				SetTmidTimes();
			}
		}
	}
	/**
	 * 登录成功后设置 TmidTime 次数
	 */
	private void SetTmidTimes()
	{
		// TmidTime is reset to 5 on every successful login.
		UserSetting.putTmidTime(5);
	}
	static void markDoLogin(){
		UserSetting.markDoLogin( true );
	}
}
