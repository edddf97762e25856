/*
 * Sends a list of family member numbers to the server and reports the numbers it returns to a
 * Listener. execute(nums, listener) checks its arguments, shows a cancelable spinner and starts
 * the task. doInBackground posts t=vipnum with the numbers as family and keeps either the response
 * or the caught exception. onPostExecute closes the spinner and, unless the task was cancelled,
 * sends the exception to onException, or lets RespHandler process the response and otherwise
 * converts the response's family array to strings for onSuccess. Cancelling the dialog reports
 * onCancelled and cancels the task.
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

import org.json.JSONArray;
import org.json.JSONException;

public class VipNumTask extends UserTask<Void, Void, String> {

    Listener mListener;
    Request mReq;
    Response mResp;
    Exception mException;
    ProgressDialog mProcess;
    Context mCtx;

    /** 家庭成员号码 */
    String[] mNums;

    public VipNumTask(Context activity) {
        Contract.require(activity != null, "context == null");
        this.mCtx = activity;
    }
    
    
    /**
     * nums must be non-null; it is stored for doInBackground, which sends it as the family field.
     */
    public VipNumTask execute(String[] nums, Listener listener) {
        this.mNums = nums;
        Contract.require(nums != null, "nums == null");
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
        // Dialog cancel notifies the listener, then cancels the task so onPostExecute delivers no
        // result.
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
     * Clearing mProcess in finally makes repeated dismiss calls do nothing.
     */
    void dismissProgress() {
        if(mProcess != null) {
            try {  mProcess.dismiss(); } catch(Exception ignore){Exceptions.ignore(ignore);} finally { mProcess = null; }
        }
    }

    @Override
    public String doInBackground(Void... params) {
        try {
            mReq = Request.create()
                    .putReq("t", "vipnum")
                    .putReq("family", mNums);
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
            // The task expects doInBackground to leave either an exception or a response.
            if(mResp == null) {
                Contract.invariant(false, "exception and resp all null");
            }
            RespHandler handler = new RespHandler(mCtx, mResp);
            if(handler.handle()) {
                return;
            }
            // If family is null, length() throws before the array is made and onSuccess gets null.
            // If element 2 of 5 fails to read as a string, the array is still passed, with slots 2
            // to 4 left null.
            JSONArray family = mResp.getRespJSONArray("family");
            String[] strs = null;
            try {
                strs = new String[family.length()];
                for (int i = 0; i < family.length(); i++) {
                    strs[i] = family.getString(i);
                }
            } catch (NullPointerException ex) {
                Exceptions.ignore(ex);
            } catch (JSONException ex) {
                Exceptions.ignore(ex);
            }
            // Called even when conversion failed, so listeners must accept a null or partly filled
            // array.
            mListener.onSuccess(strs);
        }
        
    }


    public static interface Listener {
        public void onSuccess(String[] numbers);
        public void onException(Exception e);
        public void onCancelled();
    }

}
