/*
 * Keeps one SIP account for the app on top of the net.ot24 SIP stack. It creates the manager,
 * registers a profile built from the user settings, and routes incoming calls through a broadcast
 * receiver. openSip creates the SipManager, and its onConnected callback runs tryRegister.
 * tryRegister opens the profile with a PendingIntent for INCOMING_CALL, which the receiver added
 * by regSipCall catches to auto-answer, reject or show the call screen. makeSipCall needs both
 * mManager and mProfile to be set by that sequence first, while the speaker helpers only change
 * AudioManager routing and volume.
 */
package com.selroria.ipcall534.sip;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

import com.selroria.ipcall534.activity.SipCallScreenActivity;
import com.selroria.ipcall534.main.Runtimes;
import com.selroria.ipcall534.setting.UserSetting;
import com.selroria.ipcall534.util.LogUtil;
import com.selroria.ipcall534.util.SpecialMachine;
import com.selroria.ipcall534.util.Strings;

import java.text.ParseException;

import net.ot24.sip.ua.SipAudioCall;
import net.ot24.sip.ua.SipException;
import net.ot24.sip.ua.SipManager;
import net.ot24.sip.ua.SipProfile;
import net.ot24.sip.ua.SipRegistrationListener;

public class SQTSipManger {

	/**
	 * Non-null only between regSipCall and unRegSipCall; unRegSipCall uses it to tell whether
	 * there is anything to unregister.
	 */
	private IncomingCallReceiver mCallReceiver = null;                      //广播接受
	
	static final String SIP_IP="192.168.1.84:5060";
	/**
	 * Replaced on every openSip call and null until the first one, so incoming calls and
	 * makeSipCall depend on openSip having run.
	 */
	private SipManager mManager = null;                                     //sipManger 
	/**
	 * Built by tryRegister and kept for reuse; while the manager still reports its URI as opened,
	 * it is only re-registered, not rebuilt.
	 */
	private SipProfile mProfile = null;										//sip的电话配置文件
	/**
	 * Holds only the outgoing call from makeSipCall; incoming calls are kept in incomingCall
	 * instead.
	 */
	private SipAudioCall mCall = null;                                      //发送sip呼叫  
	private static SQTSipManger sqtsipmanger;                               //创建实例    
	private Context  mContext;
	private static String TAG="SQTSipmanger";
	
	private SipRegistrationListener  sipLisener=null;
	public SipRegistrationListener getSipLisener() {
		return sipLisener;
	}


	public void setSipLisener(SipRegistrationListener sipLisener) {
		this.sipLisener = sipLisener;
	}
	

	/**
	 * When true, the next incoming call is answered with no screen and the flag is cleared. Ending
	 * a call or opening the call screen also clears it.
	 */
	private boolean isAutoCall = false;
	
	
	
	public boolean isAutoCall() {
		return isAutoCall;
	}

	public void setAutoCall(boolean isAutoCall) {
		this.isAutoCall = isAutoCall;
	}


	private SQTSipManger(Context context){
		mContext=context;
	}


	/**
	 * The context from the first call is kept for the life of the process; contexts passed to
	 * later calls are ignored.
	 */
	public static SQTSipManger getInstant(Context context){
		if(sqtsipmanger==null){
			sqtsipmanger=new SQTSipManger(context);
		}
		return sqtsipmanger;
	}

	SipAudioCall incomingCall=null;                                        // 广播接受呼叫
	/**
	 * The receiver filter in regSipCall and the PendingIntent in tryRegister both use this action,
	 * which links the stack's incoming-call broadcast to IncomingCallReceiver.
	 */
	private static final String INCOMING_CALL="com.selroria.testsip.activity.INCOMING_CALL";
	private String mUrl;
	private boolean initRegSipCall;

	public void regSipCall(Context context) {
		// The flag is cleared by unRegSipCall, so the receiver is registered at most once at a
		// time.
		if (!initRegSipCall) {
			initRegSipCall = true;
			IntentFilter filter = new IntentFilter();
			filter.addAction(INCOMING_CALL);
			mCallReceiver = new IncomingCallReceiver();
			context.registerReceiver(mCallReceiver, filter);
		}
	}	
	public void unRegSipCall(Context context) {
		if(mCallReceiver!=null){
			context.unregisterReceiver(mCallReceiver);
			mCallReceiver = null;
			initRegSipCall = false;
		}
	}	



	/**
	 * Handles each incoming-call broadcast by taking the call from the intent and choosing one of
	 * three outcomes.
	 */
	private class IncomingCallReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("see","onReceive=======================>");
			// The same listener answers the call again once it rings and, when the call ends,
			// clears auto-answer and closes the call screen.
			SipAudioCall.Listener listener = new SipAudioCall.Listener() {
				@Override
				public void onRinging(SipAudioCall call, SipProfile caller) {
					try {
						call.answerCall(30);
					} catch (Exception e) {
						Log.i("see","answerCall fail:" + e.toString());
					}
				}
				@Override
				public void onCallEnded(SipAudioCall call) {
					Log.i("see", "Ready");
					isAutoCall = false;
					SipCallScreenActivity.sendBroadcastToendActivity(context);
				}
			};
			try{	
				incomingCall = mManager.takeAudioCall(intent, listener);
				SipProfile peer = incomingCall.getPeerProfile();
				// The display name is preferred and the user name is used only when it is null.
				// For example, a display name of " 8001 " trims to "8001" and is rejected below.
				String called_number = (peer.getDisplayName() != null ? peer.getDisplayName() : peer.getUserName()).trim();
				Log.i("see","called  number  ===>" + called_number);
				
				// Auto-answer takes priority over the 8001 check; a call from 8001 is ended
				// without showing anything.
				if(isAutoCall){      //自动应答
					answer(incomingCall);
					setAutoCall(false);
				}else if(Strings.equals("8001", called_number)){//被呼号码,8001是挂断电话
					Log.i("see","8001挂断了");
					refuse(incomingCall);
				}else{
					// The screen gets only the digits of the display name, or of the user name where there is none.
					openAnswerActivity(context, incomingCall, intent, listener,filterPhoneNum(called_number));
				}
				Log.i("Sip", "answered");
			}
			catch (Exception e) {
				// Any exception, including one from a null mManager, closes the call held in
				// incomingCall so it is not left open.
				if (incomingCall != null) {
					incomingCall.close();
				}
				Log.i("Sip", "onReceive:" + e.toString());
			}
		}
	}
	
	
	/**
	 * The screen's cancel and refuse callbacks both end the call and broadcast to close the
	 * screen. Answer only connects the audio and leaves the screen open.
	 */
	private void openAnswerActivity(final Context context,
			final SipAudioCall incomingCall, Intent intent,
			SipAudioCall.Listener listener, String phonenumber) {
		SipCallScreenActivity.showSipCallScreenActivity(context
				.getApplicationContext(),
				new SipCallScreenActivity.AnswerLisenter() {
					
					@Override
					public void onClickCancel() {
						refuse(incomingCall);    
						SipCallScreenActivity.sendBroadcastToendActivity(context);
						LogUtil.out("xwx", "onClickCancel");
					}
					
					@Override
					public void onClickAnswer() {
						answer(incomingCall);
						LogUtil.out("xwx", "onClickAnswer");
					}
					
					@Override
					public void OnClickrefuse() {
						refuse(incomingCall);
						SipCallScreenActivity.sendBroadcastToendActivity(context);
						LogUtil.out("xwx", "OnClickrefuse");
					}
				}, false, phonenumber);
		// Showing the screen means this call is not being auto-answered, so the flag is cleared.
		isAutoCall = false;
	}
	
	/**
	 * Null gives an empty string, and every non-digit character is removed: "+86 (10) 1234"
	 * becomes "86101234".
	 */
	public static String filterPhoneNum(String commingphone) {
		if (commingphone == null)
			return "";
		return commingphone.replaceAll("[^\\d]", "");
	}
	
	/**
	 * 关闭通话
	 */
	public void closeCall() {
		if(incomingCall!=null){
			try {
				incomingCall.endCall();
			} catch (SipException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * The order matters: the old manager is closed first, then the receiver is added (nothing
	 * happens if it is already there). The listener is set before openSip so that tryRegister
	 * hands it to the new manager on connect.
	 */
	public void reLoginsip(Context context,SipRegistrationListener sipLisener){
		closeSip();
		sqtsipmanger.regSipCall(context);                               //接收sip通话
		sqtsipmanger.setSipLisener(sipLisener);                           
		openSip();        
	}




	/**
	 * Answers the call, starts audio and unmutes it if the stack left it muted; a SipException is
	 * only printed.
	 */
	private void answer(SipAudioCall incomingCall) {
		incomingCall.getPeerProfile();
		try {
			incomingCall.answerCall(30);
			incomingCall.startAudio();
			if (incomingCall.isMuted()) {
				incomingCall.toggleMute();
			}
			Log.i("Sip", "answered");
		} catch (SipException e) {
			e.printStackTrace();
		}
	}

	private void refuse(SipAudioCall incomingCall) {
		try {
			incomingCall.endCall();
		} catch (SipException e) {
			e.printStackTrace();
		}
		Log.i("Sip", "answered");
	}

	

	/**
	 * 开启sip，注册，代理绑定
	 */
	public void openSip(){
		// Registration does not happen here but in onConnected once the stack connects.
		// Disconnects are ignored, and nothing here destroys a previous manager.
		mManager = SipManager.newInstance(mContext, new SipManager.Listener() {
			@Override
			public void onConnected() {
				try {
					tryRegister();	
				} catch (ParseException e) {
					Log.i("Sip", e.toString());
				} catch (SipException e) {
					Log.i("Sip", e.toString());
				}
			}
			@Override
			public void onDisConnected() {
				
			}			
		});
	}	

	/**
	 * 是否开启了sip账号
	 * @return
	 */
	public boolean isOpened(){
		boolean isOpen=false;
		if(!Strings.isEmpty(mUrl)){
			try {
				isOpen=mManager.isOpened(mUrl);
			} catch (SipException e) {
				e.printStackTrace();
			}			
		}
		return isOpen;
	}
	

	void initSpeaker(Context context) {
		AudioManager aduMgr = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		if (aduMgr != null) {
			aduMgr.isSpeakerphoneOn();
		}
	}	
	/**
	 * 获取sipManger
	 * @return
	 */
	public SipManager getSipManager(){
		return mManager;
	}
	
	/**
	 * Reads the server, id and password from UserSetting, returns early if any is empty, and
	 * otherwise opens and registers the profile.
	 */
	private void tryRegister() throws ParseException, SipException {
		String domain = "";
		String username = "";
		String password = "";
		String url="";
		int    port=5060;
		
		String mDomain = UserSetting.getSipurl();
		String mUsername = UserSetting.getSipid();
		String mPassword = UserSetting.getSippwd();
		
		// With "host:5060" the url is "host" and the port is 5060. Without a colon the url is the
		// whole setting and the port stays SIP's default 5060. A non-numeric port makes parseInt
		// throw NumberFormatException, which onConnected does not catch.
		if(mDomain.indexOf(':')!=-1){
			url=mDomain.substring(0, mDomain.indexOf(':'));
			port=Integer.parseInt(mDomain.substring(mDomain.indexOf(':')+1));
		}else{
			url=mDomain;
		}
		
		if (Strings.notEmpty(mDomain)) {
			domain = url;
			// mUrl holds only the host part, which isOpened later passes to the manager.
			mUrl=url;
		}
		if (Strings.notEmpty(mUsername)) {
			username = mUsername;
		}
		if (Strings.notEmpty(mPassword)) {
			password = mPassword;
		}
	 
		LogUtil.out("---------------------------------------------");
		LogUtil.out("xwx",domain+"    xwx");
		LogUtil.out("xwx",username+"    xwx");
		LogUtil.out("xwx",url+"    xwx");
		LogUtil.out("xwx",port+"    xwx");

		// With any setting empty nothing is opened, and mProfile keeps whatever value it had
		// before.
		if (Strings.isEmpty(mPassword) || Strings.isEmpty(mUsername)
				|| Strings.isEmpty(mDomain)) {
			return;
		}
		// An already-opened profile is registered again with 60 as the expiry argument, skipping
		// the rebuild and the second open.
		if (mManager != null) {
			if (mProfile != null) {
				if (mManager.isOpened(mProfile.getUriString())) {
					mManager.register(mProfile, 60, sipLisener);
					return;
				}
			}
		}
	
		
		SipProfile.Builder builder = new SipProfile.Builder(username, domain);
		builder.setPort(port);
		builder.setPassword(password);
	
		mProfile = builder.build();
		Intent intent = new Intent();
		intent.setAction(INCOMING_CALL);
		// This broadcast carries INCOMING_CALL, so the stack's incoming calls reach the receiver,
		// which hands the intent to takeAudioCall.
		PendingIntent pi=PendingIntent.getBroadcast(mContext, 0, intent,Intent.FILL_IN_DATA);
		mManager.open(mProfile, pi,null);   //绑定sip代理

		// The registration listener is attached after open, keyed by the profile URI.
		mManager.setRegistrationListener(mProfile.getUriString(), sipLisener);   //注册设置sip的响应监听器
	}

	
	/**
	 * Closes the outgoing call, then the profile, then destroys the manager. mManager and mProfile
	 * keep their old references afterwards, and failures are only logged.
	 */
	public void closeSip() {
		if (mCall != null) {
			mCall.close();
			mCall = null;
		}
		if (mManager != null) {
			try {
				if (mProfile != null)
					mManager.close(mProfile.getUriString());
				mManager.destroy();
			} catch (Exception ee) {
				Log.d("TestSipActivity/onDestroy",
						"Failed to close local profile.", ee);
			}
		}
	}

	public void makeSipCall(String phonenum)  {
		// The target host is the configured SIP server, the one the profile registers at. For
		// example, "1001" becomes "sip:1001@" followed by that setting.
		String to_sip = "sip:" + phonenum +"@"+UserSetting.getSipurl();
		Log.i("Sip", to_sip);
		
		SipAudioCall.Listener listener = new SipAudioCall.Listener() {
			@Override
			public void onCallEstablished(SipAudioCall call) {
				call.startAudio();
				// toggleMute flips the current state, so it is called only on a muted call: the call
				// always starts unmuted.
				if (call.isMuted()) {
					call.toggleMute();
				}
				Log.i("Sip", "onCallEstablished");
			}

			@Override
			public void onCallEnded(SipAudioCall call) {
				Log.i("Sip", "Ready.");
			}
		};
		try {
			// A null mProfile or mManager throws inside this try, so the catch below handles it
			// like any other failed call.
			mCall = mManager.makeAudioCall(mProfile.getUriString(),to_sip, listener, 30);
		} catch (Exception e) {
			Log.i("WalkieTalkieActivity/InitiateCall",
					"Error when trying to close manager.", e);
			// On failure the profile is closed, so the account must be opened again before the
			// next call.
			if (mProfile != null) {
				try {
					mManager.close(mProfile.getUriString());
				} catch (Exception ee) {
					Log.i("WalkieTalkieActivity/InitiateCall",
							"Error when trying to close manager.", ee);
					ee.printStackTrace();
				}
			}
			if (mCall != null) {
				mCall.close();
			}
		}
	}
	
	
	/**
	 * 判断喇叭是否开启
	 * 
	 * @return
	 */
	public boolean isSpeakerphoneOn() {
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.isSpeakerphoneOn();
	}

	
	/**
	 * 打开，关闭喇叭
	 * 
	 * @param speakerMode
	 */
	public void setSpeakerMode(boolean speakerMode) {
		synchronized (this) {
			AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			String phoneType= Runtimes.getPhoneModel();
			if((phoneType.contains("GN105")||phoneType.contains("HS-U8"))){
				audioManager.setMode(AudioManager.MODE_IN_CALL); //需要设置一下
				if(speakerMode){
					try {
						if(!audioManager.isSpeakerphoneOn()){
							audioManager.setSpeakerphoneOn(true);
							audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
						}
							
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						if(audioManager.isSpeakerphoneOn()){
							audioManager.setBluetoothScoOn(true);
							audioManager.setSpeakerphoneOn(false);
							audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL), 0);
						}
							
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				audioManager.setSpeakerphoneOn(speakerMode);
			}
		}

	}
	
	/**
	 * Special devices and speaker mode both switch to MODE_NORMAL with music volume at its
	 * maximum. Earpiece mode switches to MODE_IN_CALL, turns the speaker off and sets voice-call
	 * volume to its maximum.
	 */
	public void setSpeak(boolean isSpeak){
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		int mode=audioManager.getMode();
		if(SpecialMachine.isCallingSpecial()){                      //特殊机型
			if(mode!=AudioManager.MODE_NORMAL){
				audioManager.setMode(AudioManager.MODE_NORMAL);                   //设置为非通话模式，保证有声音，不管有没有开启听筒和喇叭模式
			}
			int  maxvalue=audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxvalue, 0);
		}else if(isSpeak){       //非特殊机型的喇叭模式
			if(mode!=AudioManager.MODE_NORMAL){          
				audioManager.setMode(AudioManager.MODE_NORMAL);                   //设置为非通话模式，保证有声音，不管有没有开启听筒和喇叭模式
			}
			int  maxvalue=audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxvalue, 0);
		}else {
			LogUtil.out("hcl call mode = " + mode);                           //听筒模式
			if(mode!=AudioManager.MODE_IN_CALL){
				audioManager.setMode(AudioManager.MODE_IN_CALL);
			}
			audioManager.setSpeakerphoneOn(false);                  //使用听筒                                 
			int  maxvalue=audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);   //调到最大音量
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxvalue, 0);
		}
	}
	
	/**
	 * setSpeakerMode(false) runs first and setSpeak(false) second. On special devices the second
	 * call still leaves MODE_NORMAL and maximum music volume.
	 */
	public void closeSpeaker(){
		setSpeakerMode(false);
		setSpeak(false);
	}
}
