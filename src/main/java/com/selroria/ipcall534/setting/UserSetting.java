/*
 * Keeps user account, call-mode, reward and sharing state as named key/value entries in the
 * Settings store. Each key has a getter and a setter, and the getter returns a fixed default when
 * nothing is stored. The guid is the one value kept in two places, Settings and a file in the
 * app's files directory, so getGuid can fall back to the file when the Settings entry is empty,
 * and putGuid writes both. init() sets up the guid by reusing a stored one or building one from
 * Runtimes.Imsi.get() or Randoms.guid(), writes it to both stores, and then sets the need-balance
 * flag.
 */
package com.selroria.ipcall534.setting;

import com.selroria.ipcall534.main.Runtimes;
import com.selroria.ipcall534.main.Settings;
import com.selroria.ipcall534.util.Exceptions;
import com.selroria.ipcall534.util.FileUtils;
import com.selroria.ipcall534.util.Randoms;
import com.selroria.ipcall534.util.Strings;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * UserSetting 是Settings实现对用户信息设置的简单封装。
 */
public final class UserSetting {
    /**
     * These are the names under which each value is stored in Settings, visible to the whole
     * package. A getter and its setter must use the same constant, so changing a string here
     * leaves values saved under the old name unread.
     */
    static final String uidKey="account_uid";
    static final String pwdKey="account_pwd";
    static final String callerKey="account_caller";
    static final String guidKey="account_guid";
    static final String loginedKey = "account_logined";
    static final String isDoLoginKey="user_beLogin";
    static final String bindnumKey="bindnum";
    static final String businessKey="business_msg";
    static final String capitalKey ="capital";
    static final String giftValueKey="gift_value";
    static final String vipValueKey="vip_value";
    static final String scoreValueKey="score_value";
    static final String newGiftKey = "new_gifts";
    static final String balanceKey="balance";
    static final String isDoRegisterKey="user_isDoRegister";
    static final String isRegisteringKey="user_isRegistering";
    static final String isNewUserKey="user_isNewUser";
    static final String isLoginKey="user_isLogin";
    static final String isNeedBalanceKey="user_isNeedBalance";
    static final String businessSetKey="business_set";
    static final String callHandleKey="call_handle";
    static final String verifyway="verify_way";
    static final String simnum="sim_num";
    static final String token="token";
    static final String TmidTime="GetTmidTime";
    static final String when="when";
    static final String hours="hours";
    static final String wapTimes="wap_times";
    static final String smsTimes="sms_times";
    static final String simnumTimes="simnum_times";
    static final String isShowPwdKey="user_isShowPwd";
    static final String updateAPNKey="update_apn";
    static final String callModeKey="call_mode";
    static final String callModeRefresh="call_mode_refresh";
    static final String sipurlKey="sip_url";
    static final String sipidKey="sip_id";
    static final String sippwdKey="sip_pwd";
    static final String callTpyeKey="call_type";
    static final String GiftNotify = "GiftNotify";
    static final String GiftNotifyToday = "GiftNotifyToday";
    static final String MD5 = "MD5";
    static final String shareSinaKey = "share_sina";
    static final String shareTencentKey = "share_tencent";
    static final String lastPrize = "last_prize";
    static final String redeemType = "redeem_type";
    static final String mScore = "score_now";
    static final String lotterynotify = "lottery_notify";
    static final String oAuthKey = "share_tencent_oAuth";
    /**
     * The package-private constructor stops code outside the package from creating instances;
     * every member of the class is static.
     */
    UserSetting(){}
    /**
     * Name of the file under getFilesDir() that holds the guid copy, read by getGuid and written
     * by putGuid.
     */
    static final String guidFileName="ndipcall-data-user-guid";
    public static void init(){
        // getGuid already falls back to the file, so an empty result here means neither store
        // holds a guid.
        String guid = getGuid();
        if(Strings.isEmpty(guid)){//do create
            guid =Runtimes.Imsi.get();
            // Because matches() tests the whole string, the pattern accepts only 1 to 15 digits.
            // Together with the length check, only exactly 15 digits pass: a 14-digit value fails
            // the length test, and a 15-character value containing a letter fails the pattern.
            Pattern pattern = Pattern.compile("[0-9]{1,15}?$");
            if(Strings.isEmpty(guid)){
                // An empty source value falls back to a generated guid.
                guid= Randoms.guid();
            }else if(!pattern.matcher(guid).matches()||guid.equals("460030911111111")||guid.length()!=15){
                // A value that is not exactly 15 digits, or that equals the one excluded constant,
                // is also replaced by a generated guid.
                guid= Randoms.guid();
            }
            // The newly chosen guid goes to both Settings and the file.
            putGuid(guid);
        }else{
            // Writing an existing guid again keeps both stores in step. A guid recovered only from
            // the file is copied back into Settings, and one found in Settings is written out to
            // the file.
            putGuid(guid);
        }
        // This runs on every init, whether or not a guid was created, so isNeedBalance() reads
        // true afterwards until markisNeedBalance(false) is stored.
        markisNeedBalance(true);
    }
    
    public static String getGuid() {
        // Settings is checked first, and the empty default stands for no stored guid.
        String guid = Settings.getString(guidKey,"");
        //double check 从另一个地方存取用户信息 (the app's own files, which other apps cannot read)
        if(!Strings.notEmpty(guid)){
            // This is the same path putGuid writes, inside the Android context's files directory.
            File temp=new File(Runtimes.getContext().getFilesDir(), guidFileName);
            if(temp.exists()){
                try {
                    guid =FileUtils.readFileToString(temp);
                } catch (IOException ex) {
                    // A read failure is swallowed, so the caller gets the empty Settings value and
                    // init() treats it as having no guid.
                    Exceptions.ignore(ex);
                }
            }
        }
        return guid;
    }

    public static void putGuid(String guid) {
        // Settings is written before the file, so the guid is still kept in Settings even when the
        // file step below fails.
        Settings.putString(guidKey,guid);
        try {
            File temp=new File(Runtimes.getContext().getFilesDir(), guidFileName);
            if(!temp.exists()){
                // The file is created only when absent, before its content is written.
                temp.createNewFile();
            }
            FileUtils.writeStringToFile(temp, guid);
            
            } catch (IOException ex) {
                // Both kinds of file failure are ignored without rethrowing, which leaves only the
                // Settings copy.
                Exceptions.ignore(ex);
            }catch (SecurityException ex) {
                Exceptions.ignore(ex);
            }
    }
    
    public static String getUid() {
        return Settings.getString(uidKey,"");
    }

    public static void putUid(String uid) {
        Settings.putString(uidKey,uid);
    }
    public static String getPwd() {
        return Settings.getString(pwdKey,"");
    }

    public static void putPwd(String pwd) {
        Settings.putString(pwdKey,pwd);
    }
    
    public static String getCaller(){
        return Settings.getString(callerKey,"");
    }

    public static void putCaller(String caller){
        Settings.putString(callerKey,caller);
    }
    public static boolean isLastLogined(){
        // Returns false until markLogined() is called; no method in this class stores false under
        // this key.
        return Settings.getBoolean(loginedKey,false);
    }

    public static void markLogined(){
        Settings.putBoolean(loginedKey,true);
    }

    public static String getBindnum(){
        return Settings.getString(bindnumKey,"");
    }

    public static void putBindnum(String bindnum){
        Settings.putString(bindnumKey,bindnum);
    }

    public static String getBusinessSet(){
        // When nothing is stored, this returns the string "0", not an empty string.
        return Settings.getString(businessSetKey,"0");
    }

    public static void putBusinessSet(String businessSet){
        Settings.putString(businessSetKey,businessSet);
    }
    
    public static String getBusiness(){
        return Settings.getString(businessKey,"");
    }

    public static void putBusiness(String busMsg){
        Settings.putString(businessKey,busMsg);
    }
    
    public static String getCapitalValue(){
        return Settings.getString(capitalKey,"");
    }
    public static void putCapitalValue(String capitalValue){
        Settings.putString(capitalKey,capitalValue);
    }
    public static String getGiftValue(){
        return Settings.getString(giftValueKey,"");
    }
    
    public static void putGiftValue(String giftValue){
        Settings.putString(giftValueKey,giftValue);
    }
    public static String getVipValue(){
        return Settings.getString(vipValueKey,"");
    }
    public static void putVipValue(String vipValue){
        Settings.putString(vipValueKey,vipValue);
    }
    public static String getScoreValue(){
        return Settings.getString(scoreValueKey,"");
    }
    public static void putScoreValue(String scoreValue){
        Settings.putString(scoreValueKey,scoreValue);
    }
    public static String isNewGift(){
        // Despite the is prefix, this returns a String and defaults to "0".
        return Settings.getString(newGiftKey,"0");
    }
    public static void setNewGift(String newGift){
        Settings.putString(newGiftKey,newGift);
    }
    
    public static String getBalance(){
        // The balance is kept as text and defaults to "0".
        return Settings.getString(balanceKey,"0");
    }
    public static void putBalance(String balance){
        Settings.putString(balanceKey,balance);
    }
    public static boolean isDoRegister(){
        // Defaults to true, so it reports true until markDoRegister(false) is stored.
        return Settings.getBoolean(isDoRegisterKey,true);
    }
    public static void markDoRegister(boolean isdo){
        Settings.putBoolean(isDoRegisterKey,isdo);
    }
    public static boolean isRegistering(){
        // Defaults to false; markIsRegistering sets the same key.
        return Settings.getBoolean(isRegisteringKey,false);
        
    }
    public static void markIsRegistering(boolean isReg){
        Settings.putBoolean(isRegisteringKey, isReg);
    }
    public static boolean isNewUser(){
        // Defaults to false until markIsNewUser(true) is stored.
        return Settings.getBoolean(isNewUserKey,false);
    }
    public static void markIsNewUser(boolean isNew){
        Settings.putBoolean(isNewUserKey,isNew);
    }
    public static String isLogin(){
        // Login state is kept as a string defaulting to "0", unlike the boolean flags around it,
        // and markIsLogin must be given a string.
        return Settings.getString(isLoginKey,"0");
    }
    public static void markIsLogin(String isLogin){
        Settings.putString(isLoginKey,isLogin);
    }
    public static boolean isNeedBalance(){
        // Read as false when never written; init() stores true.
        return Settings.getBoolean(isNeedBalanceKey,false);
    }
    public static void markisNeedBalance(boolean isNeed){
        Settings.putBoolean(isNeedBalanceKey,isNeed);
    }
    public static String getCallHandle(){
        // Defaults to "1" when no handling value has been set.
        return Settings.getString(callHandleKey,"1");
    }
    public static void setCallHandle(String value){
        Settings.putString(callHandleKey,value);
    }
    public static String getVerifyWay() {
        return Settings.getString(verifyway,"");
    }
    public static void putVerifyWay(String verifyWay) {
        Settings.putString(verifyway, verifyWay);
    }
    public static String getSimNum(){
        return Settings.getString(simnum,"");
      }
    public static void putSimNum(String simnum){
        // The parameter shadows the key field of the same name, so the key is named through the
        // class; otherwise the value itself would be used as the key.
        Settings.putString(UserSetting.simnum, simnum);
      }
    public static String gettoken(){
        return Settings.getString(token, "");
    }
    public static void puttoken(String tid){
        Settings.putString(token, tid);
      }
    public static int getTmidTimes(){
        // The default of -1 lets a stored 0 be told apart from no stored value.
        return Settings.getInt(TmidTime, -1);
    }
    public static void putTmidTime(int time){
          Settings.putInt(TmidTime, time);
        }
    public static long getwhen(){
        // Returns 0 when no time has been stored.
        return Settings.getLong(when, 0);
    }
    public static void putwhen(long whenNum){
        Settings.putLong(when, whenNum);
    }
    public static long gethours(){
        // Returns 0 when no hours value has been stored.
        return Settings.getLong(hours, 0);
    }
    public static void puthours(Long hour){
        Settings.putLong(hours, hour);
    }
    public static boolean isDoLogin(){
        // Uses the key user_beLogin, which is separate from the account_logined key read by
        // isLastLogined().
        return Settings.getBoolean(isDoLoginKey, false);
    }

    public static void markDoLogin(boolean isDo){
        Settings.putBoolean(isDoLoginKey, isDo);
    }
    public static int getSimnumTime(){
        // These three counters each default to 0 and are stored as int under their own key.
        return Settings.getInt(simnumTimes, 0);
    }
    public static void putSimnumTime(int time){
        Settings.putInt(simnumTimes, time);
    }
    public static int getWapTime() {
        return Settings.getInt(wapTimes, 0);
    }
    public static void putWapTime(int time) {
        Settings.putInt(wapTimes, time);
    }

    public static int getSmsTime() {
        return Settings.getInt(smsTimes, 0);
    }
    public static void putSmsTime(int time) {
        Settings.putInt(smsTimes, time);
    }
    public static boolean isupdateAPN(){
        // Defaults to false until markupdateAPN(true) is stored.
        return Settings.getBoolean(updateAPNKey, false);
    }
    public static void markupdateAPN(boolean isUpdate){
        Settings.putBoolean(updateAPNKey, isUpdate);
    }
    
    /**
     * 网络电话模式选择
     */
    public static String getCallMode(){
        // Returns "back" when no mode has been chosen.
        return Settings.getString(callModeKey,"back");
    }
    public static void setCallMode(String mode){
        Settings.putString(callModeKey,mode);
    }
    public static String getSipurl(){
        // Each of the three SIP values defaults to an empty string and is stored as plain text.
        return Settings.getString(sipurlKey, "");
    }
    public static void putSipurl(String sipurl){
        Settings.putString(sipurlKey, sipurl);
      }
    public static String getSipid(){
        return Settings.getString(sipidKey, "");
    }
    public static void putSipid(String sipid){
        Settings.putString(sipidKey, sipid);
      }
    public static String getSippwd(){
        return Settings.getString(sippwdKey, "");
    }
    public static void putSippwd(String sippwd){
        Settings.putString(sippwdKey, sippwd);
      }
    public static boolean isRefresh(){
        // Uses the call_mode_refresh key and defaults to false.
        return Settings.getBoolean(callModeRefresh, false);
    }
    public static void markRefresh(boolean isRefresh){
        Settings.putBoolean(callModeRefresh, isRefresh);
    }
    public static boolean isShowPwd(){
        return Settings.getBoolean(isShowPwdKey,false);
    }
    public static void markShowPwd(boolean isShow){
        Settings.putBoolean(isShowPwdKey,isShow);
    }
    public static String getCallTpye(){
        // The key string is spelled call_type, and the value defaults to "1".
        return Settings.getString(callTpyeKey,"1");
    }
    public static void setCallTpye(String value){
        Settings.putString(callTpyeKey,value);
    }
    public static boolean getGiftNotify(){
        // Defaults to false, so no gift notification flag is set until putGiftNotify(true) is
        // stored.
        return Settings.getBoolean(GiftNotify, false);
    }
    public static void putGiftNotify(boolean b){
        Settings.putBoolean(GiftNotify,b);
    }
   
    public static long getGiftNotifyToday(){            
        // Stored as a long under GiftNotifyToday, defaulting to 0 when never written.
        return Settings.getLong(GiftNotifyToday, 0);
    }
    public static void putGiftNotifyToday(long time){
        Settings.putLong(GiftNotifyToday,time);
    }
    
    public static String getMD5(){            
        // Returns an empty string until putMD5 stores a value.
        return Settings.getString(MD5,"");
    }
    public static void putMD5(String md5String){
        Settings.putString(MD5,md5String);
    }
    public static boolean isShareSina(){      
        // Each share flag defaults to false and has its own key.
        return Settings.getBoolean(shareSinaKey,false);
    }
    public static void setShareSina(boolean shareSina){
        Settings.putBoolean(shareSinaKey, shareSina);
    }
    public static boolean isShareTencent(){      
        return Settings.getBoolean(shareTencentKey,false);
    }
    public static void setShareTencent(boolean shareTencent){
        Settings.putBoolean(shareTencentKey, shareTencent);
    }

    public static String getoAuth(){
        // Stored under share_tencent_oAuth, separate from the share_tencent boolean flag.
        return Settings.getString(oAuthKey, "");
    }
    public static void putoAuth(String oAuth){
        Settings.putString(oAuthKey, oAuth);
      }
    public static String getlastPrize(){      
        // Defaults to an empty string; pulastPrize writes the same last_prize key.
        return Settings.getString(lastPrize,"");
    }
    public static void pulastPrize(String Prize){
        Settings.putString(lastPrize, Prize);
    }
    
    public static String getRedeemType(){      
        // Returns an empty string when no redeem type has been stored.
        return Settings.getString(redeemType,"");
    }
    public static void putRedeemType(String redeem){
        Settings.putString(redeemType, redeem);
    }
    
    public static String getmScore() {
        // Uses the key score_now, distinct from score_value read by getScoreValue().
        return Settings.getString(mScore, "");
    }

    public static void putmScore(String score){
        Settings.putString(mScore,score);
    }
    
    public static boolean getlotterynotify(){      
        // Defaults to true, unlike getGiftNotify(), which defaults to false, so lottery
        // notification reads on until false is stored.
        return Settings.getBoolean(lotterynotify,true);
    }
    public static void putlotterynotify(boolean isNotify){
        Settings.putBoolean(lotterynotify, isNotify);
    }
}
