/*
 * Sends a share request for a given share type and reports the outcome to a Listener.
 * execute(type, listener) checks and stores its arguments, then starts the task. doInBackground
 * posts a request with t=share and sharetype, and keeps either the response or the caught
 * exception in fields; its returned string is always null. onPostExecute then sends the exception
 * to onException, or lets RespHandler process the response and passes its landing value to
 * onSuccess only when the handler does not claim it.
 */
package com.selroria.ipcall534.task;

import android.app.ProgressDialog;
import android.content.Context;

import com.selroria.ipcall534.proto.Request;
import com.selroria.ipcall534.proto.RespHandler;
import com.selroria.ipcall534.proto.Response;
import com.selroria.ipcall534.proto.Session;
import com.selroria.ipcall534.util.Contract;
import com.selroria.ipcall534.util.Exceptions;
import com.selroria.ipcall534.util.Strings;
import com.selroria.ipcall534.util.UserTask;

import java.io.IOException;

public class ShareTask extends UserTask<Void, Void, String> {
    Listener mListener;
    Request mReq;
    Response mResp;
    Exception mException;
    ProgressDialog mProcess;
    Context mCtx;
    String mShare;

    public ShareTask(Context activity) {
        this.mCtx = activity;
    }
    
    
    /**
     * Stores the listener before starting, because handleResult calls it with no null check.
     */
    public ShareTask execute(String type, Listener listener) {
        // type must be non-empty. It is sent as the "sharetype" request field.
        Contract.require(Strings.notEmpty(type), "mShare == null or empty");
        Contract.require(listener != null, "listener == null");
        mListener = listener;
        mShare = type;
        execute();
        return this;
    }
    
    
    @Override
    public void onPreExecute() {   
        super.onPreExecute();
    }


    @Override
    public void onCancelled() {
        super.onCancelled();
        dismissProgress();
    }


    /**
     * mProcess is cleared in finally so repeated calls do nothing, and any exception from dismiss
     * is swallowed.
     */
    void dismissProgress() {
        if(mProcess != null) {
            try {  mProcess.dismiss(); } catch(Exception ignore){ Exceptions.ignore(ignore); } finally { mProcess = null; }
        }
    }
    

    @Override
    public String doInBackground(Void... params) {
        // Only IOException and Session.HttpCodeException are caught; both clear mResp, so the
        // exception branch is taken in handleResult.
        try {
            mReq = Request.create()
                    .putReq("t", "share")
                    .putReq("sharetype", this.mShare);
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
        // A cancelled task calls no listener method here.
        if(!isCancelled()) {
            handleResult(result);
        }
    }


    private void handleResult(String result) {
        if(mException != null) {
            mListener.onException(mException);
        } else {
            if(mResp == null) {
                Contract.invariant(false, "exception and resp all null");
            }
            RespHandler handler = new RespHandler(mCtx, mResp);
            // When RespHandler handles the response itself, onSuccess is not called.
            if(handler.handle()) {
                return;
            }
            // The response's landing field is what the listener receives as its day argument.
            String day = mResp.getResp("landing");
            mListener.onSuccess(day);
        }
        
    }


    public static interface Listener {
        public void onSuccess(String day);
        public void onException(Exception e);
        public void onCancelled();
    }

}
