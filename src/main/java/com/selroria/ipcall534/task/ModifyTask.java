/*
 * Changes the user's password on the server. execute stores the old and new password and starts
 * the task. onPreExecute shows a cancellable spinner, and doInBackground posts a "setpwd" request,
 * leaving mResp or mException set. onPostExecute closes the spinner before handleResult picks the
 * listener callback; the only success action is calling onSuccess.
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

public class ModifyTask extends UserTask<Void, Void, String> {

	public interface Listener {
		void onSuccess();
		void onException(Exception e);
		void onCancelled();
	}

	Context mCtx;

	String mOldPwd;
	String mNewPwd;

	Response mResp;
	Listener mListener;

	ProgressDialog mProcess;

	Request mReq;

	Exception mException;

	/**
	 * The context is not checked here; it is first used to build the progress dialog in
	 * onPreExecute.
	 */
	public ModifyTask(Context ctx) {
		mCtx = ctx;
	}

	/** execute task */
	public ModifyTask execute(String oldPwd, String newPwd, Listener listener) {
		// Only null is rejected; empty passwords are sent as given.
		Contract.require(oldPwd != null, "oldPwd is null or empty");
		Contract.require( newPwd != null, "newPwd is null or empty" );
		Contract.require( listener != null, "listener == null" );

		mListener = listener;

		mOldPwd = oldPwd;
		mNewPwd = newPwd;

		super.execute(); 

		return this;
	}

	public void onPreExecute() {
		super.onPreExecute();

		mProcess = new ProgressDialog(mCtx);
		mProcess.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProcess.setMessage(mCtx.getString(R.string.modify_modifying));
		mProcess.setCancelable(true);
		// Cancelling the dialog notifies the listener; this handler does not cancel the task.
		mProcess.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (mListener != null) mListener.onCancelled();
			}
		});
		mProcess.show();
	}

	public void onCancelled() {
		super.onCancelled();
		dismissProgress();
	}

	/** dismiss progress dialog */
	void dismissProgress() {
		if (mProcess == null) return;
		try { mProcess.dismiss(); }
		catch (Exception e) { Exceptions.ignore(e); }
		finally { mProcess = null; }
	}


	/////////////////////////////////////////

	public String doInBackground(Void... args) {
		try {
			mReq = Request.create()
				.putReq("t", "setpwd")
				.putReq("old", mOldPwd)
				.putReq("new", mNewPwd); 
			mResp = Session.post( mReq );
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
		super.onPostExecute(result);
		dismissProgress();
		// Cancelled tasks get neither onSuccess nor onException.
		if (!isCancelled()) handleResult(result);
	}

	/** 执行结果处理 */
	private void handleResult( String result ){

		if (mException != null){
			mListener.onException(mException);

		} else {
			if (mResp == null)
				Contract.invariant(false, "exception and resp all null");

			RespHandler hdl = new RespHandler( mCtx, mResp );
			// onSuccess fires only when RespHandler.handle() returns false; otherwise no callback
			// fires.
			if (!hdl.handle()){
				mListener.onSuccess();
			}
		}
	}
}
