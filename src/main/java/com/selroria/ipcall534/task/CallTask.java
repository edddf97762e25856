/*
 * Asks the server to place a call between a caller and a called number, passing the network and
 * call-type values through unchanged. execute stores the arguments and starts the task;
 * doInBackground posts one request and leaves either mResp or mException set. onPostExecute hands
 * these to handleResult unless the task was cancelled, and no dialog is shown.
 */
package com.selroria.ipcall534.task;

import android.content.Context;

import com.selroria.ipcall534.proto.ErrCode;
import com.selroria.ipcall534.proto.Request;
import com.selroria.ipcall534.proto.RespHandler;
import com.selroria.ipcall534.proto.Response;
import com.selroria.ipcall534.proto.Session;
import com.selroria.ipcall534.util.Contract;
import com.selroria.ipcall534.util.Strings;
import com.selroria.ipcall534.util.UserTask;

import java.io.IOException;

public class CallTask extends UserTask<Void, Void, String> {

    Context mCtx;
    Listener mListener;
    String mCallerNum;
    String mCalledNum;
    String mNetWork;
    String mCallType;
    /**
     * Defaults that onSuccess receives when the response has no usable callmode or ivr value.
     */
    String mCallMode = "";
    String mIvr = "";

    Request mReq;
    Response mResp;

    private Exception mException;

    public CallTask(Context context) {
        Contract.require(context != null, "context == null");
        mCtx = context;

    }

    public CallTask execute(String strCaller, String strCalled, String strNetWork, String strCallType,
            Listener listener) {
        // A null caller, called number or listener fails the contract; network and call type are
        // not checked.
        Contract.require(strCaller != null, "caller is null or empty");
        Contract.require(strCalled != null, "called is null or empty");
        Contract.require(listener != null, "listener == null");
        mListener = listener;
        mCallerNum = strCaller;
        mCalledNum = strCalled;
        mNetWork = strNetWork;
        mCallType = strCallType;
        execute();
        return this;
    }

    @Override
    public String doInBackground(Void... params) {
        try {
            mReq = Request.create().putReq("t", "call").putReq("caller", mCallerNum).putReq("called", mCalledNum)
                    .putReq("network", mNetWork).putReq("calltype", mCallType);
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
    public void onPostExecute(String dummy) {
        // A cancelled task gives no listener callback at all.
        if (!isCancelled()) {
            handleResult();
        }
    }

    void handleResult() {
        if (mException != null) {
            mListener.onException(mException);
        } else {
            Contract.invariant(mResp != null, "resp == null");
            String errCode = mResp.getErrCode();
            // Codes that ErrCode treats as other errors go straight to onFail with the server's
            // reason and skip RespHandler; other codes go to RespHandler, and onSuccess fires only
            // when it returns false.
            if (ErrCode.isOtherError(errCode)) {
                mListener.onFail(mResp.getErrReason());
            } else {
                RespHandler h = new RespHandler(mCtx, mResp);
                if (!h.handle()) {
                    String ivr = mResp.getResp("ivr");
                    String callMode = mResp.getResp("callmode");
                    // Each value replaces its default only when Strings.notEmpty accepts it, so a
                    // response without callmode gives onSuccess(ivr, "").
                    if (Strings.notEmpty(callMode)) {
                        mCallMode = callMode;
                    }
                    if (Strings.notEmpty(ivr)) {
                        mIvr = ivr;
                    }
                    mListener.onSuccess(mIvr, mCallMode);
                }
            }
        }
    }

    public interface Listener {

        /**
         * 发送请求成功，call
         */
        void onSuccess(String ivr, String callMode);

        /**
         * 发送请求失败，call
         */
        void onFail(String errReason);

        /**
         * 通信异常时，call
         */
        void onException(Exception e);

        void onCancel();
    }

}
