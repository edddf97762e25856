/*
 * Posts a functionone request carrying the given dotype value and returns the prizes, score and
 * freetimes fields of the reply. execute falls back to a no-op listener when given null, so
 * mListener is never null once execute has run. showProcess is optional and ties cancelling the
 * dialog to both the listener and the task. A non-empty score is also saved to UserSetting before
 * onSuccess is called.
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
import com.selroria.ipcall534.util.LogUtil;
import com.selroria.ipcall534.util.Strings;
import com.selroria.ipcall534.util.UserTask;

import java.io.IOException;

public class FunctiononeTask extends UserTask<Void, Void, String> {

	Context mCtx;

	Listener mListener;
	private ProgressDialog mProcess;

	Request mReq;
	Response mResp;

	private Exception mException;
	
	/**
	 * Used when execute receives a null listener; every callback does nothing.
	 */
	Listener defaultListener = new Listener() {
		
		@Override
		public void onSuccess(String prizes, String score, String freetimes) {
			
		}
		
		@Override
		public void onException(Exception e) {
			
		}
		
		@Override
		public void onCancelled() {
			
			
		}
	} ;
	private String doreq=null; 
	
	public FunctiononeTask(Context context) {
		Contract.require(context != null, "context == null");
		mCtx = context;

	}

	public FunctiononeTask execute(String strDoreq, Listener listener) {

		if (listener == null) {
			listener = defaultListener;
		}
		// Always passes after the fallback above; the real check is the one on strDoreq.
		Contract.require(listener != null, "listener == null");
		Contract.require(strDoreq != null, "id == null");
		doreq = strDoreq;
		mListener = listener;
		execute();
		return this; // chain
	}

	@Override
	public void onCancelled() {
		super.onCancelled();
		dismissProgress();
	}

	@Override
	public String doInBackground(Void... params) {
		try {
			mReq = Request.create().putReq("t", "functionone").putReq("dotype", doreq);
		
			LogUtil.out("mReq"+mReq);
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
	public void showProcess() {
		mProcess = new ProgressDialog(mCtx);
		mProcess.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProcess.setMessage(mCtx.getString(R.string.lottery_initdata));
		mProcess.setCancelable(true);
		mProcess.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// The listener is told first; the task is then cancelled if still running, which
				// makes onPostExecute skip handleResult.
				if (mListener != null) {
					mListener.onCancelled();
					if (isRunning()) {
						cancel(true);
					}
				}
			}
		});
		mProcess.show();
	}


	/**
	 * Clearing the field in finally lets onCancelled and onPostExecute both call this without a
	 * second dismiss.
	 */
	void dismissProgress() {
		if (mProcess != null) {
			try {
				mProcess.dismiss();
			} catch (Exception e) {
				Exceptions.ignore(e);
			} finally {
				mProcess = null;
			}
		}
     }

	@Override
	public void onPostExecute(String result) {
		// The dialog closes on every completion; results are delivered only if the task was not
		// cancelled.
		dismissProgress();
		if (!isCancelled()) {
			handleResult(result);
		}
	}

	public void handleResult(String result) {
		if (mException != null) {
			mListener.onException(mException);
		} else {
			/*
			 * null resp 由 exception 保证;
			 * 但仍有可能出现resp parse 到 null, 待发生时fix;
			 */
			if (mResp == null) {
				Contract.invariant(false, "exception and resp all null");
			}

			RespHandler h = new RespHandler(mCtx, mResp);
			if (!h.handle()) // 无错误
			{
				// Values are passed on as read, so any of them may be absent; only score is
				// persisted, and only when non-empty.
				String prizes = mResp.getResp("prizes");
				String score = mResp.getResp("score");
				String freetimes = mResp.getResp("freetimes");
				if(Strings.notEmpty(score)){
					UserSetting.putmScore(score);
				}
				mListener.onSuccess(prizes,score,freetimes);
			}

		}
	}

	public interface Listener {
		/**
		 * 请求成功
		 */
		void onSuccess(String prizes, String score, String freetimes);

		/**
		 * 用户取消
		 */
		void onCancelled();

		/**
		 * 网络通信异常
		 */
		void onException(Exception e);


	}
}
