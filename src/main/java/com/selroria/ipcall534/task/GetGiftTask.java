/*
 * Requests a gift package by id from the server and passes the returned "package" value to the
 * listener. The spinner is shown by execute(String, Listener) itself, before the task starts, and
 * cancelling it both notifies the listener and cancels the task. The reply or exception is kept in
 * fields that onPostExecute reads after dismissing the dialog; RespHandler looks first, and only
 * when it returns false is the new-gift flag cleared and success reported.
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
import com.selroria.ipcall534.setting.UserSetting;
import com.selroria.ipcall534.util.Contract;
import com.selroria.ipcall534.util.Exceptions;
import com.selroria.ipcall534.util.UserTask;

import java.io.IOException;

public class GetGiftTask extends UserTask<Void, Void, String> {
	
	public interface Listener {
		void onSuccess(String newPackage);
		void onCancelled();
		void onException(Exception e);
	}
	
	ProgressDialog mProcess;
	Context mCtx;
	String mId;
	Listener mListener;
	
	public GetGiftTask(Context context) {
		Contract.require(context != null, "context == null");
		
		mCtx = context;
	}

	public GetGiftTask execute(String id, Listener listener) {
		// mId is assigned before the checks run, so it stays set even when a check fails.
		mId = id;
		
		Contract.require(id != null, "id == null");
		Contract.require(listener != null, "listener == null");
		
		mListener = listener;
		
		showProcess();
		execute();
		
		return this;
	}
	
	public void showProcess() {
		mProcess = new ProgressDialog(mCtx);
		mProcess.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProcess.setMessage(mCtx.getString(R.string.connect_info));
		mProcess.setCancelable(true);
		mProcess.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mListener != null) {
					mListener.onCancelled();
					// The task itself is cancelled here as well, and onPostExecute checks
					// isCancelled() before handling any result.
					cancel(true);
				}
			}
		});
		mProcess.show();
	}

	@Override
	public void onCancelled() {
		super.onCancelled();
		
		dismissProgress();
	}
	
	void dismissProgress() {
		if (mProcess != null) {
			try {
				mProcess.dismiss();
			} catch (Exception ignore) {
				Exceptions.ignore(ignore);
			} finally {
				mProcess = null;
			}
		}
	}

	Request mReq;
	Response mResp;
	Exception mException;
	@Override
	public String doInBackground(Void... params) {
		try {
			mReq = Request.create()
					.putReq("t", "getgift")
					.putReq("package", mId);
			mResp = Session.post(mReq);
		} catch (IOException ex) {
			mResp = null;
			mException = ex;
		} catch (Session.HttpCodeException e) {
			e.printStackTrace();
			mResp = null;
			mException = e;
		}
		
		return null;
	}
	
	/**
	 * This override does not call super.onPostExecute, unlike GetBusinessTask and GetPasswordTask.
	 */
	@Override
	public void onPostExecute(String result) {
		dismissProgress();
		
		if (!isCancelled()) {
			handleResult(result);
		}
	}
	
	private void handleResult(String result) {
		if (mException != null) {
			mListener.onException(mException);
		} else {
			if (mResp == null) {
				Contract.invariant(false, "exception and resp all null");
			}
			
			RespHandler handler = new RespHandler(mCtx, mResp);
			if (!handler.handle()) {
				// The new-gift flag is reset to "0" before "package" is read, and the value is
				// passed to onSuccess without any empty check.
				UserSetting.setNewGift("0");
				
				String newGift = mResp.getResp("package");
				mListener.onSuccess(newGift);
			}
		}
	}
}
