package com.selroria.ipcall534.task;

import com.selroria.ipcall534.setting.UserSetting;
import com.selroria.ipcall534.util.Strings;

/**
 * What the main screen checks to hint about registration once: whether a registration has ended
 * since the last hint, and whether this phone now has an account.
 */
public final class RegverifyTask {

	RegverifyTask() {
	}

	public static boolean isDoRegister() {
		return UserSetting.isDoRegister();
	}

	public static void markDoRegisterFinish() {
		UserSetting.markDoRegister(false);
	}

	public static boolean isRegSuccess() {
		return Strings.notEmpty(UserSetting.getUid()) && Strings.notEmpty(UserSetting.getPwd());
	}
}
