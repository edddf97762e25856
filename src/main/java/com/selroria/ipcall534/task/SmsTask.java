/*
 * Sends an SMS to every receiver of an Sms object through the server and reports the result to a
 * Listener. execute(sms, listener) checks its arguments, shows a cancelable spinner and then
 * starts the task. doInBackground builds the request from the Sms, posts it and stores either the
 * response or the caught exception. onPostExecute closes the spinner and, unless the task was
 * cancelled, sends the exception to onException, or lets RespHandler process the response and
 * otherwise passes the response's t field to onSuccess. Cancelling the dialog reports onCancelled
 * and cancels the task, so no result is delivered afterwards.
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
import com.selroria.ipcall534.util.UserTask;
import com.selroria.ipcall534.vo.Sms;
import com.selroria.ipcall534.vo.SmsPeople;

import java.io.IOException;

public class SmsTask extends UserTask<Void, Void, String> {
    Listener mListener;
    Request mReq;
    Response mResp;
    Exception mException;
    ProgressDialog mProcess;
    Context mCtx;
    Sms mSms;
    
    public SmsTask(Context activity) {
        Contract.require(activity != null, "context == null");
        this.mCtx = activity;
    }
    
    
    /**
     * The spinner is shown before the task starts so it covers the whole request; the Sms must
     * stay non-null because doInBackground reads it.
     */
    public SmsTask execute(Sms sms, Listener listener) {
        this.mSms = sms;
        Contract.require(sms != null, "Sms == null");
        Contract.require(listener != null, "listener == null");
        mListener = listener;
        showProcess();
        execute();
        return this;
    }

    
    public void showProcess() {
        mProcess = new ProgressDialog(mCtx);
        mProcess.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProcess.setMessage(mCtx.getString(R.string.connect_info));
        mProcess.setCancelable(true);
        // Back-press or touch-outside cancel tells the listener first, then cancels the task so
        // onPostExecute skips handleResult.
        mProcess.setOnCancelListener(new DialogInterface.OnCancelListener() {          
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.onCancelled();
                    cancel(true);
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
     * Clearing mProcess in finally makes a second call a no-op even if dismiss throws.
     */
    void dismissProgress() {
        if(mProcess != null) {
            try {  mProcess.dismiss(); } catch(Exception ignore){ ignore.printStackTrace(); } finally { mProcess = null; }
        }
    }

    @Override
    public String doInBackground(Void... params) {
        try {
            // One receiver number is taken per SmsPeople, in order: two people give a two-element
            // array, and no people give an empty receiver array.
            SmsPeople[] peoples = mSms.getSmsPeople();
            String[] num = new String[peoples.length];
            for (int i = 0; i < peoples.length; i++) {
                num[i] = peoples[i].getNum();
            }
            // The sign is sent wrapped in parentheses, so a sign of abc goes out as (abc).
            mReq = Request.create()
                    .putReq("t", "sms")
                    .putReq("receiver", num)
                    .putReq("content", mSms.getContent())
                    .putReq("sign", "(" + mSms.getSign() + ")");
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
        dismissProgress();
        if(!isCancelled()) {
            handleResult(result);
        }
    }


    private void handleResult(String result) {
        if(mException != null) {
            mListener.onException(mException);
        } else {
            // doInBackground is expected to leave either an exception or a response.
            if(mResp == null) {
                Contract.invariant(false, "exception and resp all null");
            }
            RespHandler handler = new RespHandler(mCtx, mResp);
            if(handler.handle()) {
                return;
            }
            //获取返回数据
            String sentCount = mResp.getResp("t");
            mListener.onSuccess(sentCount);
        }
    }


    public static interface Listener {
        public void onSuccess(String sentCount);
        public void onException(Exception e);
        public void onCancelled();
    }

}
