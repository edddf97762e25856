/*
 * Handles one push payload when run. The payload is parsed into a PushMessage, and its SIP field
 * picks the path: "1" starts SIP registration when the network suits the call mode, "2" sends the
 * call-screen broadcast, and anything else stores a pull schedule and/or shows a notification.
 * Pull schedules run as a chain on a static Timer shared by all instances. createSinglePullTask
 * takes the first stored row and schedules a PullTask. When that task finishes, the row is deleted
 * on success or its retry count is reduced on failure, and the next step is scheduled, until the
 * table is empty.
 */
package com.selroria.ipcall534.push;

import android.content.Context;
import android.util.Log;

import com.selroria.ipcall534.activity.SipCallScreenActivity;
import com.selroria.ipcall534.main.Runtimes;
import com.selroria.ipcall534.setting.UserSetting;
import com.selroria.ipcall534.sip.SQTSipManger;
import com.selroria.ipcall534.util.LogUtil;
import com.selroria.ipcall534.util.Strings;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.ot24.sip.ua.SipRegistrationListener;

import org.json.JSONObject;

public class DistributeMsg implements Runnable {
	private Context mContext;
	private PushMessage mPushmessage;
	/**
	 * Static, so only one pull chain runs at a time across all instances; null means no chain is
	 * active.
	 */
	private static Timer mTimer;
	private static DbPushMsg db;
	private Notify mNotify;
	private JSONObject mPullJson = null;
	private JSONObject mNotifyJson = null;
	private String mSip;
	private boolean isFirst = true;

	public DistributeMsg(String content, Context context) {
		this.mContext = context;
		mPushmessage = new PushMessage(content);
		this.mPullJson = mPushmessage.mPullJson;
		this.mNotifyJson = mPushmessage.mNotifyJson;
		this.mSip = mPushmessage.mSip;
		// The DbPushMsg is static and built from the first instance's Context only.
		if (db == null) {
			db = new DbPushMsg(mContext);
		}
	}

	@Override
	public void run() {
		if ("1".equals(mSip)) {
			sipInit();
		} else if ("2".equals(mSip)) {
			SipCallScreenActivity.sendBroadcastOnAnser(mContext
					.getApplicationContext());
			Log.i("see", "主叫方收到push提示");
		} else {
			if (mPullJson != null) {
				db.add(mPushmessage);
				// A new chain starts only when none is active. A running chain rereads the table
				// at each step, so it still reaches the row just added.
				if (mTimer == null) {
					createSinglePullTask();
				}
			}
			if (mNotifyJson != null) {
				mNotify = new Notify(mNotifyJson);
				Notify.startNotify(mNotify, mContext);
			}
		}
	}

	private void sipInit() {
		Log.i("see", "被叫收到push提示");
		SQTSipManger sqtsip = SQTSipManger.getInstant(mContext
				.getApplicationContext());
		SipRegistrationListener sipLisener = new SipRegistrationListener() {
			public void onRegistering(String localProfileUri) {
				Log.i("see", "被叫sip登录中");
			}

			public void onRegistrationDone(String localProfileUri,
					long expiryTime) {
				Log.i("see", "被叫sip登录成功");
			}

			public void onRegistrationFailed(String localProfileUri,
					int errorCode, String errorMessage) {
				Log.i("see", "被叫sip登录失败");
			}
		};
		Log.i("see", "my onCallsetSameWithNetState is "
				+ onCallsetSameWithNetState());
		if (onCallsetSameWithNetState()) {
			sqtsip.setSipLisener(sipLisener);
			sqtsip.regSipCall(mContext.getApplicationContext());
			sqtsip.setAutoCall(false);
			sqtsip.openSip();
		}
	}

	private boolean isWifiOr3Gnet() {
		int netState = Runtimes.getNetWorkState();
		if (netState == Runtimes.NET_WIFI) {
			return true;
		} else if (netState == Runtimes.NET_MOBILE) {
			return true;
		}
		return false;
	}

	private boolean isCallbackSet() {
		String callnetset = UserSetting.getCallMode();
		return !Strings.equals("3g", callnetset)
				&& !Strings.equals("wifi", callnetset);
	}

	private boolean onCallsetSameWithNetState() {
		int netState = Runtimes.getNetWorkState();
		String callnetset = UserSetting.getCallMode();
		// On Wi-Fi this is true for any call mode. On mobile data it is true only when the call
		// mode is "3g"; every other network state gives false.
		if (netState == Runtimes.NET_WIFI) {
			return true;
		} else if (netState == Runtimes.NET_MOBILE && Strings.equals("3g", callnetset)) {
			return true;
		}
		return false;
	}

	private void resetmTimer() {
		if (mTimer != null) {
			// Timer.cancel drops any scheduled task. Nulling the field lets run() start a fresh
			// chain later.
			mTimer.cancel();
			mTimer = null;
		}
	}

	private boolean createSinglePullTask() {
		boolean result = false;
		resetmTimer();
		mTimer = new Timer("pullTimer");
		List<PushMessage> list = db.getAll();
		if (list.size() > 0) {
			PushMessage msg = list.get(0);
			TimerTask task = createSinglePullTimeTask(msg);
			// A row needs non-negative delay and wait and at least one retry left. Example: delay
			// 5000, wait 60000, retry 3 runs after 5000 ms. Each failure lowers retry and waits
			// 60000 ms. After the third failure retry is 0, so the row is deleted here.
			if (msg.pull.getDelay() >= 0 && msg.pull.getWait() >= 0
					&& msg.pull.getRetry() > 0) {
				// isFirst is per instance and set by this instance's callbacks: the first attempt
				// uses delay, and a retry after a failure uses wait.
				if (isFirst) {
					mTimer.schedule(task, msg.pull.getDelay());
				} else {
					mTimer.schedule(task, msg.pull.getWait());
				}
			} else {
				db.del(msg.mId);
				// Recurses to the next stored row, one level per invalid row, until a valid row is
				// scheduled or the table is empty.
				createSinglePullTask();
			}
			result = true;
		} else {
			// With no rows left the fresh timer is cancelled and cleared, which ends the chain.
			resetmTimer();
		}
		return result;
	}

	/**
	 * push服务定时pull任务设定(到点启动pull任务)
	 */
	private TimerTask createSinglePullTimeTask(final PushMessage msg) {
		return new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer thread when the scheduled time arrives.
				startSinglePullTask(msg, db);
			}
		};
	}

	/**
	 * 单个pull任务
	 */
	private void startSinglePullTask(final PushMessage push, final DbPushMsg db) {
		new PullTask(mContext).execute(push.mId, new PullTask.Listener() {
			@Override
			public void onSuccess() {
				LogUtil.out("DistributeMsg  onSuccess");
				// On success the row is removed and the next row starts with its own delay.
				db.del(push.mId);
				isFirst = true;
				createSinglePullTask();
			}

			@Override
			public void onException(Exception e) {
				// The lowered retry count is written back so the next pass through
				// createSinglePullTask sees it.
				push.pull.setRetry(push.pull.getRetry() - 1);
				isFirst = false;
				db.update(push);
				createSinglePullTask();
			}

			@Override
			public void onCancelled() {
				LogUtil.out("DistributeMsg  onCancelled");
			}
		});
	}
}
