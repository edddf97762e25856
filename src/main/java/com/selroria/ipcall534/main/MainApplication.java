/*
 * Runs once per process before any activity, so the static helpers hold a Context before their
 * first use.
 */
package com.selroria.ipcall534.main;

import android.app.Application;

import com.selroria.ipcall534.setting.MsgSetting;
import com.selroria.ipcall534.setting.UserSetting;
import com.selroria.ipcall534.util.NotificationUtil;

/**
 * Gives Runtimes, Settings and NotificationUtil their Context at start.
 */
public class MainApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		Runtimes.init(this);
		Settings.init(this);
		NotificationUtil.init(this);
		UserSetting.init();
		// The setting stores start after the three Context holders.
		MsgSetting.init(this);
	}
}
