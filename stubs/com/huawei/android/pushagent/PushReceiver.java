/*
 * Stand-in for the Huawei Push SDK's PushReceiver: the push service is not rebuilt here. getToken
 * hands this installation's token to the app's receiver, and the receiver passes push intents on to
 * onToken, onPushMsg and onPushState.
 */
package com.huawei.android.pushagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public abstract class PushReceiver extends BroadcastReceiver {

	public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
	public static final String ACTION_PUSH_MSG = "com.huawei.android.push.intent.RECEIVE";
	public static final String ACTION_PUSH_STATE = "com.huawei.intent.action.PUSH_STATE";
	public static final String EXTRA_TOKEN = "device_token";
	public static final String EXTRA_MSG = "msg_data";
	public static final String EXTRA_STATE = "push_state";

	/**
	 * The token is made once per installation and kept; it reaches the app's receiver as an
	 * ACTION_TOKEN broadcast.
	 */
	public static void getToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("pushagent", Context.MODE_PRIVATE);
		String token = prefs.getString(EXTRA_TOKEN, null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(EXTRA_TOKEN, token).commit();
		}
		Intent intent = new Intent(ACTION_TOKEN);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_TOKEN, token.getBytes());
		context.sendBroadcast(intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_TOKEN.equals(action)) {
			onToken(context, new String(intent.getByteArrayExtra(EXTRA_TOKEN)));
		} else if (ACTION_PUSH_MSG.equals(action)) {
			String token = context.getSharedPreferences("pushagent", Context.MODE_PRIVATE)
					.getString(EXTRA_TOKEN, "");
			onPushMsg(context, intent.getByteArrayExtra(EXTRA_MSG), token);
		} else if (ACTION_PUSH_STATE.equals(action)) {
			onPushState(context, intent.getBooleanExtra(EXTRA_STATE, false));
		}
	}

	public void onToken(Context context, String token) {
	}

	public void onPushMsg(Context context, byte[] msg, String token) {
	}

	public void onPushState(Context context, boolean pushState) {
	}
}
