package com.selroria.ipcall534.task;

import android.content.Context;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.proto.Request;
import com.selroria.ipcall534.proto.RespHandler;
import com.selroria.ipcall534.proto.Response;
import com.selroria.ipcall534.proto.Session;
import com.selroria.ipcall534.setting.AppSetting;
import com.selroria.ipcall534.setting.UserSetting;
import com.selroria.ipcall534.util.Contract;
import com.selroria.ipcall534.util.Strings;
import com.selroria.ipcall534.util.UserTask;

import java.io.IOException;

/**
 * Registers this phone with the account server by its guid and stores the returned uid, password
 * and number as GetNumTask does. When the answer has no number, GetNumTask runs after onSuccess
 * (it fetches the number when prio is "1" SMS or "2" URL, and ends at once for "0") and its end is
 * passed on as onGetNumFinish. In bind mode the account already signed in asks for its number.
 * A manual registration (RegisterManuActivity) sends the number the user typed.
 */
public class RegisterTask extends UserTask<Void, Void, String> {

	public interface Listener {
		void onCancelled();
		void onSuccess();
		void onFail(String reason);
		void onException(Exception e);
		void onManuReg();
		void onGetNumFinish();
	}

	Context mCtx;
	Listener mListener;
	boolean mForBindNum = false;
	String mRegNum = "";

	Response mResp;
	Exception mException;

	public RegisterTask(Context ctx) {
		Contract.require(ctx != null, "context == null");
		mCtx = ctx;
	}

	public void setForBindNum(boolean forBindNum) {
		mForBindNum = forBindNum;
	}

	public void setRegNum(String num) {
		mRegNum = num;
	}

	public RegisterTask execute(Listener listener) {
		Contract.require(listener != null, "listener == null");

		mListener = listener;
		if (!mForBindNum) {
			UserSetting.markIsRegistering(true);
		}
		execute();
		return this;
	}

	@Override
	public String doInBackground(Void... params) {
		try {
			Request req = Request.create()
				.putReq("t", "register")
				.putReq("uuid", UserSetting.getGuid())
				.putReq("bind", mForBindNum ? "1" : "0")
				.putReq("num", mRegNum);
			mResp = Session.post(req);
		} catch (IOException e) {
			mResp = null;
			mException = e;
		} catch (Session.HttpCodeException e) {
			mResp = null;
			mException = e;
		}
		return null;
	}

	@Override
	public void onCancelled() {
		super.onCancelled();
		endRegistering();
		mListener.onCancelled();
	}

	@Override
	public void onPostExecute(String result) {
		endRegistering();
		if (!isCancelled()) {
			handleResult();
		}
	}

	/** The main screen hints the outcome once a registration has ended. */
	void endRegistering() {
		if (!mForBindNum) {
			UserSetting.markIsRegistering(false);
			UserSetting.markDoRegister(true);
		}
	}

	void handleResult() {
		if (mException != null) {
			mListener.onException(mException);
			return;
		}
		Contract.invariant(mResp != null, "exception and resp all null");

		if (new RespHandler(mCtx, mResp).handle()) {
			mListener.onFail(mResp.getErrReason());
			return;
		}

		final String uid = mResp.getResp("uid");
		final String pwd = mResp.getResp("pwd");
		final String num = mResp.getResp("num");
		final String prio = mResp.getResp("prio");
		if (Strings.notEmpty(prio)) {
			AppSetting.setNumPrio(prio);
			AppSetting.setNumSms(mResp.getResp("sms"));
			AppSetting.setNumUrl(mResp.getResp("url"));
		}

		if (Strings.notEmpty(uid) && Strings.notEmpty(pwd)) {
			UserSetting.putUid(uid);
			UserSetting.putPwd(pwd);
			if (Strings.notEmpty(num)) {
				UserSetting.putBindnum(num);
				UserSetting.putCaller(num);
			}
			AppSetting.markManuReg(false);

			final boolean needNum = Strings.isEmpty(num) && Strings.notEmpty(prio)
					&& Strings.notEquals(GetNumTask.GET_NUM_NONE, prio);
			AppSetting.markNeedNum(needNum);
			if (!mForBindNum) {
				UserSetting.markIsNewUser(true);
			}

			mListener.onSuccess();
			if (Strings.isEmpty(num)) {
				getNum();
			}
		} else if (Strings.equals("true", mResp.getResp("manu"))) {
			AppSetting.markManuReg(true);
			mListener.onManuReg();
		} else {
			String reason = mResp.getErrReason();
			mListener.onFail(Strings.notEmpty(reason) ? reason : mCtx.getString(R.string.register_fail));
		}
	}

	void getNum() {
		new GetNumTask(mCtx).execute(new GetNumTask.Listener() {
			@Override
			public void onGetNumFinish() {
				mListener.onGetNumFinish();
			}
		});
	}
}
