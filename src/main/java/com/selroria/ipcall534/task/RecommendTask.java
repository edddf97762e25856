/*
 * Sends a list of numbers to the server as a "recommend" request and reports the outcome to a
 * listener. execute stores the numbers and starts the task, and the caller may call showProcess
 * for a cancellable spinner. doInBackground posts the request and leaves mResp or mException set.
 * onPostExecute closes the spinner and forwards the result unless the task was cancelled.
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
import com.selroria.ipcall534.vo.Sms;

import java.io.IOException;

public class RecommendTask extends UserTask<Void, Void, String> {

	public interface Listener {
		void onSuccess();
		void onException(Exception e);
		void onCancelled();
        Sms getSms();

	}


	Context mCtx;
	String[] mNums;
	Request mReq;
	Response mResp;

	Exception mException;
	

	Listener mListener;
    ProgressDialog mProcess;

	public RecommendTask(Context ctx) {
		Contract.require((ctx != null), "context == null");
		mCtx = ctx;
	}

	public RecommendTask execute(String[] nums, Listener listener) {
		mNums = nums;
		// A null number array or a null listener is rejected; an empty array passes.
		Contract.require(mNums != null, "nums == null");
		Contract.require(listener != null, "listener == null");
		mListener = listener;
		super.execute();
		return this;
	}

    public void showProcess() {
        mProcess = new ProgressDialog(mCtx);
        mProcess.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProcess.setMessage(mCtx.getString(R.string.connect_info));
        mProcess.setCancelable(true);
        mProcess.setOnCancelListener(new DialogInterface.OnCancelListener() {
            // With no listener nothing happens on cancel. Otherwise the listener is told first and
            // cancel(true) follows, so onPostExecute skips handleResult.
            public void onCancel(DialogInterface dialog) {
                if(mListener != null) {
                    mListener.onCancelled();
                    RecommendTask.this.cancel(true);
                }
            }
        });
        mProcess.show();
    }

	public void onCancelled() {
		super.onCancelled();
        dismissProgress();
	}

    void dismissProgress() {
        if(mProcess == null) return;
        try {
            mProcess.dismiss();
        }
        catch (Exception e) {
            Exceptions.ignore(e);
        }
        finally {
            mProcess = null;
        }
    }

	/////////////////////////////////////////

	public String doInBackground(Void... args) {
		try {
			mReq = Request.create().putReq("t", "recommend")
					.putReq("friend", mNums);
			mResp = Session.post( mReq ); //发送请求

		} 
		catch(IOException e){
			mResp = null;
			mException = e;
		}  catch (Session.HttpCodeException e) {
			e.printStackTrace();
			mResp = null;
			mException = e;
		}
		return null;
	}

	public void onPostExecute(String result) {
        // The spinner closes whether or not the task was cancelled.
        dismissProgress();
		if (!isCancelled()) handleResult(result);
	}

	private void handleResult(String result) {
	
		if (mException != null) {
			mListener.onException(mException);
		}
		else {
			// Neither field set means the background step ended without a response or a caught
			// exception.
			if (mResp == null)
				Contract.invariant(false, "exception and resp all null");
			RespHandler hdl = new RespHandler(mCtx, mResp);
			// onSuccess fires only when RespHandler.handle() returns false.
			if (!hdl.handle()) {
				//成功执行回调程序
				mListener.onSuccess();
			}
		}
	}
}
