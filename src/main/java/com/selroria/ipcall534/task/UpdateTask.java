/*
 * Asks the server for update information and hands the result to a Listener. execute(listener)
 * stores the listener and starts the task. onPreExecute shows a cancelable spinner, and
 * doInBackground posts a request with t=update, storing either the response or the caught
 * IOException or HttpCodeException. onPostExecute closes the spinner and, when the task is not
 * cancelled, reports the exception or lets RespHandler process the response, passing the
 * response's error-reason text to onSuccess if the handler does not claim it. The response and the
 * exception move between steps in fields; the string result is always null.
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

public class UpdateTask extends UserTask<Void, Void, String> {
    Listener mListener;
    Request mReq;
    Response mResp;
    Exception mException;
    ProgressDialog mProcess;
    Context mCtx;

    public UpdateTask(Context activity) {
        Contract.require(activity != null, "context == null");
        this.mCtx = activity;
    }
    
    
    /**
     * The listener must be set before execute() because both the cancel handler and handleResult
     * use it.
     */
    public UpdateTask execute(Listener listener) {
        Contract.require(listener != null, "listener == null");
        mListener = listener;
        execute();
        return this;
    }
    
    
    @Override
    public void onPreExecute() {   
        // Here the spinner is built in the pre-execute step rather than in execute(listener),
        // using the version-fetching message.
        super.onPreExecute();
        mProcess = new ProgressDialog(mCtx);
        mProcess.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProcess.setMessage(mCtx.getString(R.string.update_fetching_version));
        mProcess.setCancelable(true);
        // Cancelling the dialog only calls the listener's onCancelled; no cancel(true) is issued
        // from this handler.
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
     * Setting mProcess to null in finally keeps later calls harmless even when dismiss throws.
     */
    void dismissProgress() {
        if(mProcess != null) {
            try {  mProcess.dismiss(); } catch(Exception ignore){Exceptions.ignore(ignore);} finally { mProcess = null; }
        }
    }
    

    @Override
    public String doInBackground(Void... params) {
        // Only a t=update field is sent; no other arguments are needed.
        try {
            mReq = Request.create()
                    .putReq("t", "update");
            mResp = Session.post(mReq);
        } catch (IOException e) {
            mResp = null;
            mException = e;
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
        // When cancelled, no listener method is called from here.
        if(!isCancelled()) {
            handleResult(result);
        }
    }


    private void handleResult(String result) {
        if(mException != null) {
            mListener.onException(mException);
        } else {
            // A missing exception means a response must be present.
            Contract.invariant(mResp != null, "resp == null");
            RespHandler handler = new RespHandler(mCtx, mResp);
            // If RespHandler handles the response itself, onSuccess is not called.
            if(handler.handle()) {
                return;
            }
            // The text handed to onSuccess as info is the response's error-reason value.
            String reason = mResp.getErrReason();
            mListener.onSuccess(reason);
        }
    }


    public static interface Listener {
        public void onSuccess(String info);
        public void onException(Exception e);
        public void onCancelled();
    }

}
