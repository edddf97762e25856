package com.selroria.ipcall534.setting;

import com.selroria.ipcall534.main.Settings;

/**
 * Static accessors over Settings, one persisted key per pair. The key strings are the stored
 * names, so renaming one loses its saved value.
 */
public class AppSetting {
	// app first boot page
	static final String firstBootKey = "app_first_boot";
	// app version boot
	static final String appVerKey = "app_ver_boot";
	// app shortcut create
	static final String shortcuts = "shortcuts";
	// app view the guide
	static final String viewGuide = "app_view_guid";
	// version url
	static final String verUrlkey = "ver_url";
	// version msg
	static final String verMsgkey = "ver_msg";
	// version hint
	static final String verHintkey = "ver_hint";
	// call set
	static final String callSetKey = "call_set";
	// service number client
	static final String serviceCallKey = "service_call";
	// safe call
	static final String safeKey = "safe_call";
	// hide the icon name
	static final String hideKey = "hide_item";
	// update apn or not
	static final String updateApnKey = "update_apn";
	// need number
	static final String needNum = "need_num";
	// get num prio
	static final String getNumPrio = "get_num_prio";
	// get num sms
	static final String getNumSms = "get_num_sms";
	// get num url
	static final String getNumUrl = "get_num_url";
	// get num times
	static final String numTimes = "get_num_times";
	// manu call register
	static final String manuReg = "manu_reg";
	// hint register
	static final String hintKey = "hint_register";
	// new info
	static final String newInfoKey = "app_new_info";
	// guide times
	static final String guideTimes = "guide_times";
	// first guide call
	static final String firstGuideCall = "first_guide_call";
	// first group call
	static final String firstGroupCall = "first_group_call";
	// first guide help
	static final String firstGuideHelp = "first_guide_help";
	// group call tip
	static final String GroupCallTip = "group_call_tip";
	// guide page finish
	static final String GuidePage = "guide_page_finish";
	// account freeze
	static final String accountFreezeKey = "account_freeze";

	public AppSetting() {
	}

	// first time boot
	public static boolean isFirstBoot() {
		return Settings.getBoolean(firstBootKey, true);
	}

	public static void finishFirstBoot() {
		Settings.putBoolean(firstBootKey, false);
	}

	// version boot
	public static void putAppVer(String appVer) {
		Settings.putString(appVerKey, appVer);
	}

	public static String getAppVer() {
		return Settings.getString(appVerKey, "");
	}

	// shortcut boot
	public static boolean isShortcutCreated() {
		return Settings.getBoolean(shortcuts, false);
	}

	public static void markShortcutCreated() {
		Settings.putBoolean(shortcuts, true);
	}

	// guide view boot
	public static boolean isGuideViewed() {
		return Settings.getBoolean(viewGuide, false);
	}

	public static void markGuideFinish() {
		Settings.putBoolean(viewGuide, true);
	}

	// version url
	public static void putVerUrl(String verUrl) {
		Settings.putString(verUrlkey, verUrl);
	}

	public static String getVerUrl() {
		return Settings.getString(verUrlkey, "");
	}

	// version msg
	public static void putVerMsg(String verMsg) {
		Settings.putString(verMsgkey, verMsg);
	}

	public static String getVerMsg() {
		return Settings.getString(verMsgkey, "");
	}

	// version hint
	public static void putVerHint(int times) {
		Settings.putInt(verHintkey, times);
	}

	/**
	 * This is an int count that reads 0 when unset.
	 */
	public static int getVerHint() {
		return Settings.getInt(verHintkey, 0);
	}

	// call setting
	public static boolean isCallBoot() {
		return Settings.getBoolean(callSetKey, true);
	}

	public static void setCallBoot(boolean isCallBoot) {
		Settings.putBoolean(callSetKey, isCallBoot);
	}

	// call client
	public static void putServiceCall(String call) {
		Settings.putString(serviceCallKey, call);
	}

	public static String getServiceCall() {
		return Settings.getString(serviceCallKey, "000000000000");
	}

	// safe call
	public static void putSafe(String safe) {
		Settings.putString(safeKey, safe);
	}

	/**
	 * The value is kept as text defaulting to "0", not as a boolean.
	 */
	public static String getSafe() {
		return Settings.getString(safeKey, "0");
	}

	// hide item
	public static boolean hideItem() {
		return Settings.getBoolean(hideKey, false);
	}

	public static void setHide(boolean isHide) {
		Settings.putBoolean(hideKey, isHide);
	}

	// update apn or not
	public static boolean isUpdateApn() {
		return Settings.getBoolean(updateApnKey, false);
	}

	public static void setUpdateApn(boolean isUpdateApn) {
		Settings.putBoolean(updateApnKey, isUpdateApn);
	}

	// need number
	public static void markNeedNum(boolean need) {
		Settings.putBoolean(needNum, need);
	}

	public static boolean isNeedNum() {
		return Settings.getBoolean(needNum, false);
	}

	// get num prio
	public static void setNumPrio(String prio) {
		Settings.putString(getNumPrio, prio);
	}

	public static String getNumPrio() {
		return Settings.getString(getNumPrio, "0");
	}

	// get num sms
	public static void setNumSms(String sms) {
		Settings.putString(getNumSms, sms);
	}

	public static String getNumSms() {
		return Settings.getString(getNumSms, "");
	}

	// get num url
	public static void setNumUrl(String url) {
		Settings.putString(getNumUrl, url);
	}

	public static String getNumUrl() {
		return Settings.getString(getNumUrl, "");
	}

	// get num times
	public static int getNumTimes() {
		return Settings.getInt(numTimes, 0);
	}

	public static void setNumTimes(int value) {
		Settings.putInt(numTimes, value);
	}

	// manu call register
	public static boolean isManuReg() {
		return Settings.getBoolean(manuReg, false);
	}

	public static void markManuReg(boolean val) {
		Settings.putBoolean(manuReg, val);
	}

	// hint register
	public static boolean needHint() {
		return Settings.getBoolean(hintKey, false);
	}

	public static void setHint(boolean setHint) {
		Settings.putBoolean(hintKey, setHint);
	}

	// need new info
	public static boolean needNewInfo() {
		return Settings.getBoolean(newInfoKey, true);
	}

	public static void finishNewInfo() {
		Settings.putBoolean(newInfoKey, false);
	}

	// guide times
	public static int getguideTimes() {
		return Settings.getInt(guideTimes, 0);
	}

	public static void setguideTimes(int value) {
		Settings.putInt(guideTimes, value);
	}

	// first guide call
	public static boolean isFirstCall() {
		return Settings.getBoolean(firstGuideCall, true);
	}

	public static void finishFirstCall() {
		Settings.putBoolean(firstGuideCall, false);
	}

	// first group call
	public static boolean isGroupCall() {
		return Settings.getBoolean(firstGroupCall, true);
	}

	public static void finishGroupCall() {
		Settings.putBoolean(firstGroupCall, false);
	}

	// first guide help
	public static boolean isFirstHelp() {
		return Settings.getBoolean(firstGuideHelp, true);
	}

	public static void finishFirstHelp() {
		Settings.putBoolean(firstGuideHelp, false);
	}

	// group call tip
	public static boolean isGroupTip() {
		return Settings.getBoolean(GroupCallTip, true);
	}

	public static void finishGroupTip() {
		Settings.putBoolean(GroupCallTip, false);
	}

	// guide page finish
	public static boolean isGuidePage() {
		return Settings.getBoolean(GuidePage, false);
	}

	public static void finishGuidePage() {
		Settings.putBoolean(GuidePage, true);
	}

	// account freeze
	public static boolean isFreeze() {
		return Settings.getBoolean(accountFreezeKey, false);
	}

	public static void setFreeze(boolean setFreeze) {
		Settings.putBoolean(accountFreezeKey, setFreeze);
	}
}
