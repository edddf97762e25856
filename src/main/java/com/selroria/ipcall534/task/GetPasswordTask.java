/*
 * Asks the server to recover the password for a phone number while showing a cancelable spinner.
 * execute stores the number and listener and starts the task; onPreExecute shows the dialog,
 * doInBackground posts a "findpwd" request and keeps the reply or exception in fields, and
 * onPostExecute dismisses the dialog and, unless cancelled, lets RespHandler look first before
 * onSuccess is called. No field of the reply is read here.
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
import com.selroria.ipcall534.util.Strings;
import com.selroria.ipcall534.util.UserTask;

import java.io.IOException;

public class GetPasswordTask extends UserTask<Void, Void, String> {

	public interface Listener {
		void onSuccess();
		void onException(Exception ex);
		void onCancelled();
	}

	Context mCtx;
	public GetPasswordTask(Context context) {
		Contract.require(context != null, "context == null");

		mCtx = context;
	}

	Listener mListener;
	String mNumber;
	public GetPasswordTask execute(String number, Listener listener) {
		// An empty number is rejected here as well as null.
		Contract.require(Strings.notEmpty(number), "number is null or empty");
		Contract.require(listener != null, "listener == null");

		mNumber = number;
		mListener = listener;
		execute();

		return this;
	}

	ProgressDialog mProcess;
	@Override
	public void onPreExecute() {
		mProcess = new ProgressDialog(mCtx);
		mProcess.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProcess.setMessage(mCtx.getString(R.string.forget_send));
		mProcess.setCancelable(true);
		// Cancelling the dialog only notifies the listener; the task is not cancelled here, so
		// onPostExecute may still run afterwards.
		mProcess.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mListener.onCancelled();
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
	/**
	 * Failures become mException with mResp set to null; the returned String is always null and is
	 * not used.
	 */
	@Override
	public String doInBackground(Void ...params) {
		try {
			mReq = Request.create()
					.putReq("t", "findpwd")
					.putReq("num", mNumber);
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
			// A reply that RespHandler handles (returns true) gets no listener call from here.
			if (!handler.handle()) {
				mListener.onSuccess();
			}
		}
	}
}
