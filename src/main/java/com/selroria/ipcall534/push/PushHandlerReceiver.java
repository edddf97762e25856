/*
 * Handles the two in-app broadcasts that carry a push token or a pushed message. For a token, a
 * new thread compares it with the saved one and, only when it differs, saves it and starts pull
 * tasks. For a message, a thread named DistributeMsgThread runs DistributeMsg on the text.
 */
package com.selroria.ipcall534.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selroria.ipcall534.setting.UserSetting;
import com.selroria.ipcall534.util.Strings;

public class PushHandlerReceiver extends BroadcastReceiver {

	public static final String HANDLE = "com.huawei.android.push.intent.HANDLE";
	public static final String HANDLEMSG = "com.huawei.android.push.intent.HANDLEMSG";
	public static final String PUSH_CONTENT = "push_content";
	public static final String TMID = "token";
	
	private void startPullTask(final Context context) {
		new PullTask(context).execute("", null);
	}
	
	private void startPullTaskForRecord(final Context context) {
		new PullTask(context).execute(PullTask.RECORDMARK,null);
	}

	@Override
	public void onReceive(final Context context,final Intent intent) {
		final String action = intent.getAction();
		
		if (action.equals(HANDLE)) {
			final String token = intent.getStringExtra(TMID);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
			
						// With a saved user id, both a normal pull and a record pull start;
						// without one only the record pull runs, because the if covers just the
						// next line.
						if(Strings.notEquals(token,UserSetting.gettoken())){
							UserSetting.puttoken(token);
							if(!Strings.isEmpty(UserSetting.getUid()))
							startPullTask(context);
							startPullTaskForRecord(context);
						}
				}
			}).start();
			
		} else if(action.equals(HANDLEMSG)){
			final String msg = intent.getStringExtra(PUSH_CONTENT);
			if(msg != null){
				new Thread(new DistributeMsg(msg, context),"DistributeMsgThread").start();
			}
		}
	}
}
