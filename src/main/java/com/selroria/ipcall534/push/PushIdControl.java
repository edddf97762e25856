/*
 * Requests a push token and starts pull tasks, keeping normal pulls to at most one per difhour
 * window. The window check saves the current time whenever it passes, so a passing call also opens
 * the next window.
 */
package com.selroria.ipcall534.push;

import android.content.Context;

import com.huawei.android.pushagent.PushReceiver;
import com.selroria.ipcall534.main.Runtimes;
import com.selroria.ipcall534.main.Settings;
import com.selroria.ipcall534.setting.UserSetting;
import com.selroria.ipcall534.util.LogUtil;
import com.selroria.ipcall534.util.Strings;

import java.util.Date;

/**
 * 限制拉取消息的频次
 */
public class PushIdControl {
	
	private static final int difhour = 6;
	
	private static final boolean isNeedUid = true;
	
	public static void getPushTmid(Context ctx) {
		getTmid(ctx);
		// A stored times value of -1 is replaced with 5 after the token request.
		if(UserSetting.getTmidTimes() == -1){
			UserSetting.putTmidTime(5);
		}
	}
	
	public static void getTmid(Context ctx){
		
		if(isNeedUid){
			getTmidHasUid(ctx);
		}else {
			getTmidNoHasUid(ctx);
		}
	}
	public static void getTmidHasUid(Context ctx){
		
		if(Strings.notEmpty(UserSetting.getUid())){
			if(Runtimes.Sdk.isFroyoOrLater()){
				PushReceiver.getToken(ctx);
			}
		}
	}
	public static void getTmidNoHasUid(Context ctx){
		if(Runtimes.Sdk.isFroyoOrLater()){
			PushReceiver.getToken(ctx);
		}
	}

	public static void startRecordPullTask(Context ctx) {
		
		// A record pull runs while the record flag is unset and a token is saved; once the flag is
		// set, or when no token is saved, a timed pull is tried instead.
		if(!Settings.getBoolean(PullTask.RECORDTMIDSUCESS, false) && !Strings.isEmpty(UserSetting.gettoken())){
			new PullTask(ctx).execute(PullTask.RECORDMARK, null);
		}else {
			startPullTask(ctx);
		}
	}
	/**
	 * Pulls messages only if more than difhour hours have passed since the last pull.
	 */
	public static void startPullTask(Context ctx) {
			
			if(isSixhoursLater(difhour)){
				initPullTask(ctx);
			}else {
				LogUtil.out("difhour  small  "+difhour);
			}
	}

	private static void initPullTask(Context ctx) {
		new PullTask(ctx).execute("", null);
	}

	private static boolean isSixhoursLater(int difhour) {
		Date d = new Date();
		// Whole hours since the stored time, truncated toward zero. Example: 7 hours 50 minutes
		// gives 7, which passes with difhour 6, while 6 hours 59 minutes gives 6 and does not. The
		// negative bound also passes when the stored time lies more than difhour hours ahead of
		// now.
		long h = (d.getTime() - UserSetting.gethours()) / (1000 * 60 * 60);
		if (h > difhour || h < difhour * (-1)) {
			UserSetting.puthours(d.getTime());
			return true;
		}
		return false;
	}
}
