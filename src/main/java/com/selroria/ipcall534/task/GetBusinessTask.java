/*
 * Fetches the business settings from the server behind a cancelable spinner dialog and saves them
 * to user settings. execute(Listener) stores the listener and starts the task; onPreExecute shows
 * the dialog, doInBackground posts a "getbusiness" request and keeps either the reply or the
 * exception in fields, and onPostExecute dismisses the dialog and, unless cancelled, reports
 * through the listener. RespHandler gets first look at each reply, and only when it returns false
 * are the "business" and "businessset" values stored and onSuccess called.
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

public class GetBusinessTask extends UserTask<Void, Void, String>{

	Context mCtx;
	ProgressDialog mProcess;
	
	public interface Listener {
		void onSuccess();
		void onException(Exception ex);
		void onCancelled();
	}
	
	public GetBusinessTask(Context context) {
		mCtx = context;
	}

	Listener mListener;
	public GetBusinessTask execute(Listener listener) {
		Contract.require(listener != null, "listener == null");
		
		mListener = listener;
		execute();
		
		return this;
	}
	
	@Override
	public void onPreExecute() {
		super.onPreExecute();
		
		mProcess = new ProgressDialog(mCtx);
		mProcess.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProcess.setMessage(mCtx.getString(R.string.business_get_set));
		mProcess.setCancelable(true);
		// Cancelling the dialog only notifies the listener; cancel is not called on the task here,
		// so the request goes on and onPostExecute may still run.
		mProcess.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mListener != null) {
					mListener.onCancelled();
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
	
	/**
	 * Shared by onCancelled and onPostExecute; clearing mProcess in finally makes any later call a
	 * no-op, even when dismiss threw.
	 */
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
	/**
	 * Errors do not escape: an IOException or HttpCodeException is kept in mException with mResp
	 * set to null, and the returned String is always null, so handleResult works from the fields
	 * alone.
	 */
	@Override
	public String doInBackground(Void ...params) {
		try {
			mReq = Request.create()
					.putReq("t", "getbusiness")
					.putReq("dotype", "1");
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
	
	@Override
	public void onPostExecute(String result) {
		super.onPostExecute(result);
		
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
			// When handle() returns true, neither onSuccess nor onException is called from here.
			if (!handler.handle()) {
				
				String business = mResp.getResp("business");
				String businessSet = mResp.getResp("businessset");
				
				UserSetting.putBusiness(business);
				UserSetting.putBusinessSet(businessSet);
				
				mListener.onSuccess();
			}
		}
	}
}
