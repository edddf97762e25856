/*
 * Sends a "redeem" request for an exchange type and score, and stores the score returned by the
 * server. execute validates and stores both values, then starts the task. onPreExecute shows a
 * cancellable spinner, and doInBackground posts the request, leaving mResp or mException set.
 * onPostExecute closes the spinner before handleResult reports to the listener.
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
import com.selroria.ipcall534.util.Strings;
import com.selroria.ipcall534.util.UserTask;

import java.io.IOException;

public class RedeemsTask extends UserTask<Void, Void, String> {

	public interface Listener {
		void onSuccess();
		void onException(Exception e);
		void onCancelled();
	}

	Context mCtx;

	String exctype;
	String score;

	Response mResp;
	Listener mListener;

	ProgressDialog mProcess;

	Request mReq;

	Exception mException;

	public RedeemsTask(Context ctx) {
		mCtx = ctx;
	}

	/** execute task */
	public RedeemsTask execute(String exctype, String score, Listener listener) {
		// Empty strings are rejected as well as null.
		Contract.require(Strings.notEmpty(exctype), "exctype == null or empty");
		Contract.require( Strings.notEmpty( score ), "score == null or empty" );
		Contract.require( listener != null, "listener == null" );

		mListener = listener;

		this.exctype = exctype;
		this.score = score;

		super.execute();

		return this;
	}

	public void onPreExecute() {
		super.onPreExecute();

		mProcess = new ProgressDialog(mCtx);
		mProcess.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProcess.setMessage(mCtx.getString(R.string.setting_redeeming));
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
			// The score argument travels under the key "getscore".
			mReq = Request.create()
				.putReq("t", "redeem")
				.putReq("exctype", exctype)
				.putReq("getscore", score);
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
		// Cancelled tasks get no callback, though the spinner is still closed.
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
			if (!hdl.handle()){
				// An empty or missing "score" leaves the saved value unchanged; onSuccess runs
				// either way.
				String s = mResp.getResp( "score" );
				if( Strings.notEmpty( s ) ){
					UserSetting.putmScore( s );
				}
				mListener.onSuccess();
			}
		}
	}
}
