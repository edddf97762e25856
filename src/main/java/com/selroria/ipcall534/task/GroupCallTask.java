/*
 * Asks the server to start a group call from one caller number to several called numbers and
 * reports the outcome to a listener without showing any dialog. execute checks its arguments,
 * stores them and starts the task; doInBackground posts a "groupcall" request and keeps the reply
 * or the exception in fields. onPostExecute, unless cancelled, maps them to onException, to onFail
 * with the server's reason, or to onSuccess when RespHandler does not take the reply.
 */
package com.selroria.ipcall534.task;

import android.content.Context;

import com.selroria.ipcall534.proto.ErrCode;
import com.selroria.ipcall534.proto.Request;
import com.selroria.ipcall534.proto.RespHandler;
import com.selroria.ipcall534.proto.Response;
import com.selroria.ipcall534.proto.Session;
import com.selroria.ipcall534.util.Contract;
import com.selroria.ipcall534.util.UserTask;

import java.io.IOException;

public class GroupCallTask extends UserTask<Void, Void, String> {
	public interface Listener {
		void onSuccess();
		void onFail(String reason);
		void onException(Exception e);
		void onCancel();
	}

	Listener mListener;
	Context mCtx;
	public GroupCallTask(Context context) {
		Contract.require(context != null, "context == null");

		mCtx = context;
	}

	String mCallerNum;
	String[] mCalledNum;
	public GroupCallTask execute(String caller, String[] called, Listener listener) {
		// Only null is rejected here; an empty caller string or an empty array is accepted.
		Contract.require(caller != null, "caller is null or empty");
		Contract.require(called != null, "called is null or empty");
		Contract.require(listener != null, "listener == null");

		mListener = listener;
		
		mCallerNum = caller;
		mCalledNum = called;

		execute();
		
		return this;
	}

	Request mReq;
	Response mResp;
	Exception mException;
	@Override
	public String doInBackground(Void ...params) {
		try {
			mReq = Request.create()
					.putReq("t", "groupcall")
					.putReq("caller", mCallerNum)
					.putReq("calleds", mCalledNum)
					;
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
		if (!isCancelled()) {
			handleResult();
		}
	}
	
	void handleResult() {
		if (mException != null) {
			mListener.onException(mException);
		} else {
			Contract.invariant(mResp != null, "resp == null");
			
			final String errCode = mResp.getErrCode();
			// Codes that ErrCode counts as other errors go to onFail before RespHandler sees them;
			// every other code is left to RespHandler, and onSuccess follows only when it returns
			// false.
			if (ErrCode.isOtherError(errCode)) {
				mListener.onFail(mResp.getErrReason());
			} else {
				final RespHandler handler = new RespHandler(mCtx, mResp);
				if (!handler.handle()) {
					mListener.onSuccess();
				}
			}
		}
	}
	
}
