/*
 * Submits a recharge with a serial number and password and returns the server's reason text. The
 * spinner is shown in onPreExecute and the post happens in doInBackground; onPostExecute closes
 * the spinner before handleResult reports either the stored exception or success. onCancelled also
 * closes the spinner.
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
import com.selroria.ipcall534.util.Contract;
import com.selroria.ipcall534.util.Exceptions;
import com.selroria.ipcall534.util.UserTask;

import java.io.IOException;

public class ChargeTask extends UserTask<Void, Void, String> {


	 Context mCtx;
	 Listener mListener;

	 String mSerialNum;
	 String mPwd;
	 /**
	  * Sent as the notify parameter; unlike serial and password it is not checked for null.
	  */
	 String mRcvMsgNum ;

	 Request mReq;
	 Response mResp;

	private Exception mException;
	 ProgressDialog  progressDialog=null;
	 
	public ChargeTask(Context context ) {
		Contract.require(context != null, "context == null");
		 mCtx = context;
	}
	
	public ChargeTask execute( String strSerialNum,   String strPwd,  String rcvMsgNum,  Listener listener) {
		Contract.require(strSerialNum != null, "serial is null or empty");
		Contract.require(strPwd != null, "password  is null or empty");
		Contract.require(listener != null, "listener == null");
		mListener = listener;
		mSerialNum = strSerialNum;
		mPwd = strPwd;
		mRcvMsgNum = rcvMsgNum;
		execute();
		return this;
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		 // Built in onPreExecute so the spinner is on screen before the request starts, for every
		 // execution.
		 progressDialog  = new ProgressDialog (mCtx);
		 progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		 progressDialog.setMessage(mCtx.getString(R.string.charge_is_running));
		 progressDialog.setCancelable(true);
		 progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					// Only notifies the listener; the task itself is not cancelled here, so a
					// result can still be delivered after onCancel.
					if (mListener != null) {
						mListener.onCancel();
					}
					
				}
			});
		 progressDialog.show();
	}
	@Override
	public String doInBackground(Void... params) {
		try {
				mReq =Request.create()
					.putReq("t", "charge")
					.putReq("num", mSerialNum)
					.putReq("pwd", mPwd)
					.putReq("notify", mRcvMsgNum);		
			mResp = Session.post(mReq);
		} catch (IOException e) {
				mResp = null;
				mException = e;
		} catch (Session.HttpCodeException e) {
			e.printStackTrace();
			mResp = null;
			mException=e;
		}

		return null;
	}


	@Override
	public void onPostExecute(String result) {
		super.onPostExecute(result);
		dismissProgress();
		if (!isCancelled()) {
			handleResult();
		}
	}
	void dismissProgress() {
		if (progressDialog!= null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				Exceptions.ignore(e);
			} finally {
				// Nulled in finally so that a second call does nothing, even if dismiss threw.
				progressDialog = null;
			}
		}
	}
	
	
	
	@Override
	public void onCancelled() {
		super.onCancelled();
		dismissProgress();
	}
	
	
	void handleResult() {
		if (mException != null) {
			mListener.onException(mException);
		} else {
			Contract.invariant(mResp != null, "resp == null");
			RespHandler h = new RespHandler(mCtx, mResp);
			// Success is reported only when RespHandler returns false; when it returns true, no
			// listener method is called.
			if (!h.handle()) {
				String reason = mResp.getResp("reason");
				mListener.onSuccess(reason);
			}
		}
	}
	
	
	
	public interface Listener {
		void onSuccess(String reason);
		
		void onException(Exception e);
		
		void onCancel();
		
	}

}
