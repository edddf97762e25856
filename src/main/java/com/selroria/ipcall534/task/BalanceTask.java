/*
 * Fetches the account balance from the server, caches its parts in UserSetting and may post a
 * reminder when gift credit is close to expiry. Constructing the task may also request a push id,
 * which uses up one of a stored number of attempts. The caller calls execute(listener) and may
 * call showProcess for a cancellable spinner. doInBackground posts the request and leaves either
 * mResp or mException set; onPostExecute closes the spinner and, unless the task was cancelled,
 * passes those fields to handleResult. A pull task is started for every result handleResult
 * receives, before the outcome is examined.
 */
package com.selroria.ipcall534.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.DateUtils;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.activity.MainActivity;
import com.selroria.ipcall534.proto.Request;
import com.selroria.ipcall534.proto.RespHandler;
import com.selroria.ipcall534.proto.Response;
import com.selroria.ipcall534.proto.Session;
import com.selroria.ipcall534.push.PullTask;
import com.selroria.ipcall534.push.PushIdControl;
import com.selroria.ipcall534.setting.UserSetting;
import com.selroria.ipcall534.util.Contract;
import com.selroria.ipcall534.util.Exceptions;
import com.selroria.ipcall534.util.Notifications;
import com.selroria.ipcall534.util.Strings;
import com.selroria.ipcall534.util.UserTask;
import com.selroria.ipcall534.vo.Balance;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

public class BalanceTask extends UserTask<Void, Void, String> {

    Context mCtx;

    /**
     * Starts as "false"; handleResult sets it to "true" when any returned package's getV equals
     * "true", then writes "1" or "0" to the new-gift setting from it.
     */
    String mGift="false";

    Listener mListener;
    ProgressDialog mProcess;

    Request mReq;
    Response mResp;

    /**
     * Set by doInBackground when the post fails with an I/O or HTTP-code error; handleResult
     * checks it before looking at mResp.
     */
    private Exception mException;

    public BalanceTask(Context context) {
        Contract.require(context != null, "context == null");
        mCtx = context;
        // Runs at construction, so creating the task can trigger a push id request even if execute
        // is never called.
        getTmid(mCtx);
    }

    public BalanceTask execute(Listener listener) {
        Contract.require(listener != null, "listener == null");
        mListener = listener;
        execute();
        return this;
    }

    public void showProcess() {
        mProcess = new ProgressDialog(mCtx);
        mProcess.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProcess.setMessage(mCtx.getString(R.string.setting_get_amount));
        mProcess.setCancelable(true);
        mProcess.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog notifies the listener first and then cancels the task if
                // it is still running; with no listener set, cancelling only closes the dialog.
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

    @Override
    public void onCancelled() {
        super.onCancelled();
        dismissProgress();
    }

    /**
     * Can be called more than once: the field is cleared in finally, so a later call sees null and
     * does nothing, and a failing dismiss is swallowed.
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
    public String doInBackground(Void... params) {
        try {
            mReq = Request.create().putReq("t", "balance");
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

    @Override
    public void onPostExecute(String result) {
        // The spinner closes on every completion, but a cancelled task gives no success or
        // exception callback.
        dismissProgress();
        if (!isCancelled()) {
            handleResult(result);
        }
    }

    public void handleResult(String result) {
        // Started before the error check, so a pull runs whether the balance request failed or
        // succeeded.
        startPullTask();
        if (mException != null) {
            mListener.onException(mException);
        } else {
            if (mResp == null) {
                Contract.invariant(false, "exception and resp all null");
            }

            RespHandler h = new RespHandler(mCtx, mResp);
            // The balance is parsed only when RespHandler did not handle the response. If it did,
            // no listener method is called; if parsing throws JSONException, onException is.
            if (!h.handle()) {
                try {
                    Balance r = Balance.createFromResponse(mResp);
                    String resps = r.toString();
                    String baseValue = r.getBaseValue();
                    String giftValue = r.getGiftValue();
					String scoreValue = r.getScore();
                    Balance.BasePackage[] packages = r.getBasePackage();
					// Scans every package; one "true" is enough, and later packages cannot turn
					// the flag back.
					for(int i = 0; i < packages.length; i++)
					{
						String newGift =packages[i].getV();
						if(Strings.equals("true", newGift))
						{
							mGift = "true";
						}
					}
					if(Strings.equals("true", mGift))
					UserSetting.setNewGift("1");
					else if(Strings.equals("false", mGift))
					{
					    UserSetting.setNewGift("0");
					}
                    // Stores the whole balance as its string form; showGiftlimt re-parses this
                    // stored copy, so it must be written before showGiftlimt runs.
                    UserSetting.putBalance(resps);
                    UserSetting.putCapitalValue(baseValue);
                    UserSetting.putGiftValue(giftValue);
					UserSetting.putScoreValue(scoreValue);
                    // Clears the flag marking a balance refresh as needed, then reports success
                    // before gift expiry is checked.
                    UserSetting.markisNeedBalance(false);
                    mListener.onSuccess();
					showGiftlimt();
                    return;
                } catch (JSONException e) {
                    mListener.onException(e);
                }
            }
        }
    }

	private void getTmid(Context context){
		// A push id is requested only while no token is stored and attempts remain; each request
		// lowers the stored count by one, e.g. 3 becomes 2, and at 0 no more requests are made.
		int times = UserSetting.getTmidTimes();
		if (Strings.isEmpty(UserSetting.gettoken()) && times > 0) {
			PushIdControl.getTmid(context);
			times--;
			UserSetting.putTmidTime(times);
		}
	}
	private void startPullTask() {
        PullTask task = new PullTask(mCtx.getApplicationContext());
        task.execute("", null);
    }
	private static int LIMITDAY = 7;//时限7天
	/**
	 * Reads an expiry from the second column of each gift-detail row of the stored balance and
	 * shows at most one reminder per call, because the gift-notify flag is set false after the
	 * first; the flag is set true again only when the last reminder falls outside isSameday's
	 * window.
	 */
	public void showGiftlimt()
	{
		try{
			   Balance	r = null;
	           r = Balance.createFromJsonString(UserSetting.getBalance());
			   String[][] giftDetail = r.getGiftDetail();
			if(giftDetail != null)
			{
			   Date nowTime = new Date();
			   if(!isSameday(nowTime))//是否为同一天
			   {
				   UserSetting.putGiftNotify(true);//不是同一天则允许提醒
			   }
			   for(int i = 0; i < giftDetail.length; i++)
			   {
			       Date expiry = getTime(giftDetail[i][1]);//获取当前赠送话费到期时间
			       if(isOutofDate(nowTime, expiry, LIMITDAY))//赠送话费在7天内到期
			       {
			           if(UserSetting.getGiftNotify())//当天未提醒过
			           {
					       Intent intent = new Intent();
					       intent.setClass(mCtx, MainActivity.class);
						   Notifications.show(mCtx, "到期提醒", "您的部分赠送话费将在7天后到期清零", intent, 100000);
						   UserSetting.putGiftNotify(false);//今天已提醒
					       UserSetting.putGiftNotifyToday(nowTime.getTime());//记录今天的日期
			           }
			       }
			   }
	        }

		}		
		catch (IllegalArgumentException e) {
            e.printStackTrace();
           } catch (JSONException e) {
            e.printStackTrace();
           }
 	}
	private boolean isSameday(Date today)//判断前后两次提醒是否为同一天
	{
        long last = UserSetting.getGiftNotifyToday();
        // The last reminder counts as the same day when it lies between zero and DAY_IN_MILLIS
        // before now: 10 hours ago gives true, 30 hours ago gives false, and a stored time in the
        // future also gives false.
        if (today.getTime()-last<=DateUtils.DAY_IN_MILLIS&&today.getTime()-last>=0) return true;
		else return false;
	}
	private static Date getTime(String time)//将"yyyy-MM-dd格式的时间转换成标准的Date格式"
	{
	   // Keeps only digits, hyphens and slashes, then turns slashes into hyphens so
	   // slash-separated dates fit the yyyy-MM-dd pattern; an empty result or a parse failure
	   // returns null.
	   time  = time.replaceAll("[^\\d\\-\\/]","").replace("/","-");

       Date date = null;
	   SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	   if (!Strings.isEmpty(time)) {
           try {
           date = sdf.parse(time);
           } catch (ParseException e) {
           e.printStackTrace();
           }
       }
	   return date;
	}
	private boolean isOutofDate(Date first, Date expiry, int day)//判断first至expiry的间隔是否小于day天
	{
		// Null dates, such as an expiry that could not be parsed, and expiries already past both
		// count as not near.
		if (first == null || expiry == null) return false; 
		long gap = expiry.getTime() - first.getTime();
		if(gap < 0) 
		{
			return false;
		}
        // Whole days by integer division: a gap of 6.9 days gives 6, below 7, so true; a gap of
        // 7.2 days gives 7, so false.
        long days = gap / DateUtils.DAY_IN_MILLIS;
        return (days < day);
	}

    public interface Listener {
        void onCancelled();
        void onException(Exception e);

        void onSuccess();
    }
}
