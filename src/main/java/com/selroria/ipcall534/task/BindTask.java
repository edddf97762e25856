/*
 * Binds a newly registered number by running a RegisterTask in bind mode behind a cancellable
 * spinner and turning its callbacks into calls on this class's listener. execute shows the dialog,
 * then starts registration, and each reporting callback closes the dialog before notifying the
 * listener. Success is reported only once a bind number is stored in UserSetting, either right
 * after registration succeeds or when the number lookup finishes; if it is still missing at that
 * point, failure is reported instead.
 */
package com.selroria.ipcall534.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.push.PullTask;
import com.selroria.ipcall534.push.PushIdControl;
import com.selroria.ipcall534.setting.UserSetting;
import com.selroria.ipcall534.util.Contract;
import com.selroria.ipcall534.util.Exceptions;
import com.selroria.ipcall534.util.LogUtil;
import com.selroria.ipcall534.util.Strings;

/**
 * 绑定新注册的号码
 *
 */

public class BindTask {

    Context mCtx;

    Listener mListener;

    ProgressDialog mProcess;

    /**
     * Kept so that cancelTasks can stop the registration; cancelTasks clears it once stopped.
     */
    RegisterTask mRegister;

    public BindTask(Context context) {
        Contract.require(context != null, "context == null");
        mCtx = context;
    }

    public BindTask execute(Listener listener) {
        Contract.require(listener != null, "listener == null");
        mListener = listener;
        execute();
        return this; // chain
    }

    void execute() {
        showProcess();
        register();
    }


    void register() {
        mRegister = new RegisterTask(mCtx);
		// Switches RegisterTask into bind-number mode; set before execute so the request uses it.
		mRegister.setForBindNum(true);
        mRegister.execute(new RegisterTask.Listener() {

            @Override
            public void onCancelled() {
            }

            @Override
            public void onManuReg() {
                dismissProgress();
                mListener.onManuReg();
            }

            @Override
            public void onSuccess() {
                // With a stored token a pull task is started; without one a push id is requested
                // instead.
                if (!Strings.isEmpty(UserSetting.gettoken())) {
                    PullTask pullTask = new PullTask(mCtx.getApplicationContext());
                    pullTask.execute("", null);
                } else {
                    PushIdControl.getTmid(mCtx);
                }
                LogUtil.out("send msg sucess!");
				// If no bind number is stored yet, nothing is reported here and the dialog stays
				// up until onGetNumFinish or another callback.
				handleBindSuc();
				
            }

			boolean handleBindSuc() {
				String bindNum = UserSetting.getBindnum();
				if (Strings.notEmpty(bindNum)) {
					dismissProgress();
					mListener.onSuccess(bindNum);
					return true;
				}
				return false;
			}

			@Override
			public void onGetNumFinish() {
				// Last check: a bind number that is still empty becomes a failure carrying the
				// bind-fail message.
				if (!handleBindSuc()) {
					dismissProgress();
					mListener.onFail(mCtx.getString(R.string.bindnum_fail_tip));
				}
			}

            @Override
            public void onFail(String reason) {
                dismissProgress();
                mListener.onFail(reason);
            }

            @Override
            public void onException(Exception e) {
                dismissProgress();
                mListener.onException(e);
            }

        });
        // Runs right after the register task's execute is called, not after registration finishes.
        UserSetting.markDoRegister(false);
    }

    void showProcess() {
        mProcess = new ProgressDialog(mCtx);
        mProcess.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProcess.setMessage(mCtx.getString(R.string.bindnum_binding));
        mProcess.setCancelable(true);
        mProcess.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Only notifies the listener; the register task is stopped only through cancel.
                if (mListener != null) {
                    mListener.onCancelled();
                }
            }
        });
        mProcess.show();
    }

    /**
     * The flag is ignored; this closes the dialog and stops the registration if it is still
     * running.
     */
    public void cancel(boolean mayInterruptIfRunning) {
        onCancelled();
    }

    void onCancelled() {
        dismissProgress();
        cancelTasks();
    }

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

    void cancelTasks() {
        if (mRegister != null && mRegister.isRunning()) {
            mRegister.cancel(true);
            mRegister = null;
        }
    }

    public interface Listener {
        /**
         * 用户取消
         */
        void onCancelled();

        /**
         * 处理请求失败
         */
        void onFail(String reason);

        /**
         * 网络通信异常
         */
        void onException(Exception e);

		void onManuReg();

		void onSuccess(String bindnum);
    }
}
