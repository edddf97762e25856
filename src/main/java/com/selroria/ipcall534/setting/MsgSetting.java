/*
 * Keeps message, favour, share and tip values in the persistent Settings store, with each pair of
 * static methods writing and reading one key with a fixed default. The class holds no state of its
 * own: every call goes straight to Settings, so the default applies until the first put. init does
 * nothing, and the package-private constructor leaves only the static methods for callers.
 */
package com.selroria.ipcall534.setting;

import android.content.Context;

import com.selroria.ipcall534.main.Settings;
import com.selroria.ipcall534.util.IOUtils;

import java.util.Date;

public final class MsgSetting {
	// version
	static final String verkey = "msg_ver";
	// message version
	static final String mverkey = "msg_ver_new";
	// message key
	static final String msgkey = "msg";
	// new message tip
	static final String newMsgkey = "new_msg";
	
	/**
	 * Key for the flag behind setNewMsgView and isNewMsgView, kept apart from newMsgkey so the two
	 * flags can be cleared independently.
	 */
	static final String newMsgView = "new_msg_View";
	// favor message
	static final String favourkey = "msg_favor";
	// favor head
	static final String favorhead = "favor_head";
	// new favor
	static final String newfavor = "new_favor";
	// reason 
	static final String reasonkey ="reason_key";
	//next time to the notification
	static final String nextNotificationTime = "nextNotificationTime";
	//page
	static final String pagekey = "page_time";
	//different id
	static final String difverkey = "diffe_val_ver";
	//umeng item
	static final String newUmengItem = "new_umeng_item";
	//toast tips 
	static final String toastTipKey = "toast_tips";
	//the download url of the recommed page
	static final String recomUrlKey = "recommed_url";
	//the text of the recommed page
	static final String recomTextKey = "recommed_text";
	//the text of the shareddlg
	static final String recomShareKey = "recommed_share";
	//the tip of the shareddlg
	static final String shareTipKey = "share_tip";
	//the share day  
	static final String shareDayKey = "share_day";
	//share version
	static final String shareverkey = "share_ver";
	//egg tip
	static final String eggTipKey = "egg_tip";
	
	MsgSetting(){}
	
	/**
	 * Empty; nothing needs setting up because each accessor reads Settings directly.
	 */
	public static void init(Context ctx){
	}
	
	// the version
	public static void putVer(int ver){
		Settings.putInt(verkey, ver);
	}
	
	public static int getVer(){
		// Defaults to 1, not 0, until putVer stores a value.
		return Settings.getInt(verkey, 1);
	}
	
	// message version
	public static void putMver(String mver){
		Settings.putString(mverkey, mver);
	}
	
	public static String getMver(){
		// The default is a three-field string separated by '|'.
		return Settings.getString(mverkey, "0|0|0");
	}

	public static void putShareVer(String shareVer){
		Settings.putString(shareverkey, shareVer);
	}
	
	public static String getShareVer(){
		return Settings.getString(shareverkey, "0");
	}
	
	public static void setNewMsg(boolean newMsg){
		Settings.putBoolean(newMsgkey, newMsg);
	}
	
	public static boolean isNewMsg(){
		// Defaults to true, so the flag reads as set until setNewMsg(false) is stored.
		return Settings.getBoolean(newMsgkey, true);
	}
	
	public static void setNewMsgView(boolean newMsg){
		Settings.putBoolean(newMsgView, newMsg);
	}
	
	public static boolean isNewMsgView(){
		return Settings.getBoolean(newMsgView, true);
	}
	
	//different value of update
	public static void putDifVer(int difver){
		Settings.putInt(difverkey, difver);
	}
	
	public static int getDifVer(){
		return Settings.getInt(difverkey, 0);
	}
	
	//message
	public static String getMsg(String ver ){
		// Each message version has its own key: ver "3" reads "msg3". A missing key yields ""
		// before the IOUtils.toUnixString conversion.
		return IOUtils.toUnixString(Settings.getString(msgkey + ver, ""));
	}
	
	public static void putMsg(String msg, final String ver){
		// Writes under the same msgkey+ver key that getMsg reads, so the ver strings must match
		// exactly.
		Settings.putString(msgkey + ver , msg);
	}

	//reason
	public static String getReason(){
		return Settings.getString(reasonkey, "");
	}
	
	public static void putReason(String reason){
		Settings.putString(reasonkey, reason);
	}

	//favor msg
	public static String getFavour(){
		return Settings.getString(favourkey, "");
	}
	
	public static void putFavour(String favour){
		Settings.putString(favourkey, favour);
	}

	//favor string head
	public static String getFavorHead(){
		return Settings.getString(favorhead, "");
	}
	
	public static void putFavorHead(String favorHead){
		Settings.putString(favorhead, favorHead);
	}

	//new favor
	public static void setNewFavour(Boolean newfavour){
		// Takes a boxed Boolean, unlike the other setters.
		Settings.putBoolean(newfavor, newfavour);
	}
	
	public static boolean isNewFavour(){
		return Settings.getBoolean(newfavor, true);
	}

	//notification time
	public static Date getNextNotificationTime(){
		// The time is stored as epoch milliseconds, with -1 meaning unset, so an unset or cleared
		// value returns null.
		long nTime = Settings.getLong(nextNotificationTime, -1);
		return nTime == -1 ? null : new Date(nTime);
	}
	
	public static void putNextNotificationTime(Date time){
		// Null is written as -1, so putNextNotificationTime(null) followed by
		// getNextNotificationTime() returns null; a Date whose getTime() is exactly -1 also reads
		// back as null.
		Settings.putLong(nextNotificationTime, time == null ? -1 : time.getTime());
	}

	// the page
	public static void putPage(int page){
		Settings.putInt(pagekey, page);
	}
	
	public static int getPage(){
		return Settings.getInt(pagekey, 0);
	}
	
	//umeng
	public static boolean isNewUmeng(){
	    // Defaults to true until finishUmengTip stores false; nothing here sets it back to true.
	    return Settings.getBoolean(newUmengItem , true);
	}
	  
	public static void finishUmengTip(){
		Settings.putBoolean(newUmengItem , false);
	}

	public static String getToastTips(){
		return Settings.getString(toastTipKey, "");
	}

	public static void putToastTips(String toastTips){
		Settings.putString(toastTipKey , toastTips);
	}
	
	public static String getRecomText(){
		return Settings.getString(recomTextKey , "");
	}
	  
	public static void putRecomText(String recomText){
		Settings.putString(recomTextKey, recomText);
	}
	
	public static String getRecomUrl(){
		return Settings.getString(recomUrlKey , "");
	}
	  
	public static void putRecomUrl(String recomUrl){
		Settings.putString(recomUrlKey, recomUrl);
	}
	
	public static String getRecomShare(){
		return Settings.getString(recomShareKey, "");
	}
	  
	public static void putRecomShare(String recomShare){
		Settings.putString(recomShareKey, recomShare);
	}
	
	public static String getShareTip(){
		return Settings.getString(shareTipKey , "");
	}
	  
	public static void putShareTip(String shareTip){
		Settings.putString(shareTipKey, shareTip);
	}

	public static String getShareDay(){
		return Settings.getString(shareDayKey , "");
	}
	  
	public static void putShareDay(String shareDay){
		Settings.putString(shareDayKey, shareDay);
	}
	
	public static void setEggTip(boolean eggTip){
		Settings.putBoolean(eggTipKey, eggTip);
	}
	
	public static boolean isEggTip(){
		// Defaults to true until setEggTip(false) is stored.
		return Settings.getBoolean(eggTipKey, true);
	}
}
