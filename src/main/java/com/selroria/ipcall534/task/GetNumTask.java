/*
 * Tries to obtain the device's bound phone number, either by sending an SMS that carries the user
 * guid or by calling a configured URL, then polls the server until it reports a number.
 * execute(Listener) first decides whether any work is needed from the bound number, the need-num
 * flag and an attempt counter in AppSetting; when it skips the task it notifies the listener at
 * once. doInBackground picks the method from the stored priority, and each method can fall back to
 * the other. handleResp stores credentials and the number from a reply and may rewrite the
 * priority, SMS target and URL for later attempts.
 */
package com.selroria.ipcall534.task;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selroria.ipcall534.main.BuildConfig;
import com.selroria.ipcall534.main.Debugs;
import com.selroria.ipcall534.main.Runtimes;
import com.selroria.ipcall534.proto.ErrCode;
import com.selroria.ipcall534.proto.Request;
import com.selroria.ipcall534.proto.Response;
import com.selroria.ipcall534.proto.Session;
import com.selroria.ipcall534.setting.AppSetting;
import com.selroria.ipcall534.setting.UserSetting;
import com.selroria.ipcall534.util.ArrayUtils;
import com.selroria.ipcall534.util.Base64;
import com.selroria.ipcall534.util.Contract;
import com.selroria.ipcall534.util.Exceptions;
import com.selroria.ipcall534.util.HttpExecutor;
import com.selroria.ipcall534.util.SmsSender;
import com.selroria.ipcall534.util.Strings;
import com.selroria.ipcall534.util.UserTask;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class GetNumTask extends UserTask<Void, Void, String> {
	public static final String GET_NUM_NONE = "0";
	public static final String GET_NUM_SMS = "1";
	public static final String GET_NUM_URL = "2";
	
	public interface Listener {
		void onGetNumFinish();
	}
	
	Context mCtx;
	
	public GetNumTask(Context context) {
		Contract.require(context != null, "context == null");
		
		mCtx = context;
	}

	Listener mListener;
	public void execute(Listener listener) {
		Contract.require(listener != null, "listener == null");
		
		mListener = listener;
		
		// Debugs.getNum() bypasses every check below and runs the task.
		if (Debugs.getNum()) {
			execute();
		} else {
			// A number already bound means nothing is needed; the need-num flag is cleared so
			// later calls also take a short path.
			if (Strings.notEmpty(UserSetting.getBindnum())) {
				if (AppSetting.isNeedNum()) {
					AppSetting.markNeedNum(false);
				}
				
				notifyListener();
			} else if (!AppSetting.isNeedNum()) {
				notifyListener();
			} else {
				// The counter is shared with getNumBySms and getNumByUrl, which each raise it by
				// one per attempt. Example: after four attempts times is 4, 4 > 3, so the need-num
				// flag is cleared and the task does not run.
				int times = AppSetting.getNumTimes();
				if (times > 3) {
					AppSetting.markNeedNum(false);
					notifyListener();
				} else {
					execute();
				}
			}
		}
	}
	
	void notifyListener() {
		if (mListener != null) {
			mListener.onGetNumFinish();
		}
	}
	
	@Override
	public String doInBackground(Void ...params) {
		String prio = AppSetting.getNumPrio();
		
		// An empty or unknown priority does no work; onPostExecute still notifies the listener.
		if (Strings.equals(GET_NUM_NONE, prio)) {
			// number lookup disabled
		} else if (Strings.equals(GET_NUM_SMS, prio)) {
			getNumBySms();
		} else if (Strings.equals(GET_NUM_URL, prio)) {
			getNumByUrl();
		}
		
		return null;
	}

	final static String base64Table = "";
	
	void getNumBySms() {
		int times = AppSetting.getNumTimes();
		if (times > 3) {
			AppSetting.markNeedNum(false);
		} else {
			// The attempt is counted before sending, so a failed send still uses one of the
			// attempts; counts 0 through 3 proceed.
			times++;
			AppSetting.setNumTimes(times);
			
			Log.i("", "start sms");
			
			String smsnum = AppSetting.getNumSms();
			if (!Strings.isEmpty(smsnum)) {
				
				// Dots are removed from the version, so "2.1.0" becomes "210", appended right
				// after the channel with no separator.
				String ver = BuildConfig.getAppVer().replace(".", "");
				String msg = ""
						+UserSetting.getGuid()+"&"
						+BuildConfig.getChan()+""+ver
						;
				String baseMsg = Base64.encode(msg, BuildConfig.getBase64ForSms());
				
				try {
					new SmsSender(mCtx).sendSMS(smsnum, baseMsg);
					
					// The SMS counter only goes from 0 to 1 on a successful send and stays there
					// afterwards.
					int smsTimes = UserSetting.getSmsTime(); 
					if (smsTimes < 1) {
						smsTimes++;
						UserSetting.putSmsTime(smsTimes);
					}
					
				} catch (Exception e) {
					Exceptions.ignore(e);
					
					// If sending throws, no polling and no URL fallback happen in this attempt.
					return;
				}
				
				// Polls up to four times with 7-second sleeps, so this can block for about 28
				// seconds; a true from handleResp ends the whole method, while network errors just
				// move on to the next round.
				for (int checkRegResp=0; checkRegResp<4; checkRegResp++) {
					try {
						Thread.sleep(7000);
					} catch (Exception e) {
						Exceptions.ignore(e);
					}
					
					Request req = Request.create()
								.putReq("t", "regsms")
								.putReq("uuid", UserSetting.getGuid())
								.putReq("token", "");
					try {
						Response smsresp = Session.post(req);
						
						if (handleResp(smsresp)) {
							return;
						}
					} catch (IOException e) {
						Exceptions.ignore(e);
					} catch (Session.HttpCodeException e) {
						Exceptions.ignore(e);
					}
				}
				
				// The priority is read again because handleResp may have replaced it with the
				// server's "prio"; only a switch to URL triggers the fallback, and the shared
				// counter bounds how often the two methods call each other.
				final String prio = AppSetting.getNumPrio();
				if (Strings.notEmpty(prio)) {
					if (Strings.equals(GET_NUM_URL, prio)) {
						
						int numTimes = AppSetting.getNumTimes();
						if (numTimes > 3) {
							AppSetting.markNeedNum(false);
						} else {
							getNumByUrl();
						}
					}
				}
			} else {
				if (Strings.isEmpty(AppSetting.getNumSms())) {
					AppSetting.markNeedNum(false);
				}
			}
		}
	}
	
	/**
	 * Returns true only when the reply carries a number or a priority of "0"; a non-normal error
	 * code changes nothing and returns false. uid and pwd are stored only as a pair; without them,
	 * "manu" equal to "true" marks manual registration, which later stops getNumByUrl from falling
	 * back to SMS.
	 */
	boolean handleResp(Response resp) {
		boolean handled = false;
		
		final String err = resp.getErrCode();
		if (ErrCode.isNormal(err)) {
			
			final String uid = resp.getResp("uid");
			final String pwd = resp.getResp("pwd");
			final String bindnum = resp.getResp("num");
			
			if (Strings.notEmpty(uid) && Strings.notEmpty(pwd)) {
				
				UserSetting.putUid(uid);
				UserSetting.putPwd(pwd);
				
				if (Strings.notEmpty(bindnum)) {
					UserSetting.putBindnum(bindnum);
					UserSetting.putCaller(bindnum);
				}
				
				AppSetting.markManuReg(false);
			} else {
				String manu = resp.getResp("manu");
				if (Strings.equals(manu, "true")) {
					AppSetting.markManuReg(true);
				}
			}
			
			// If present, the number becomes both bind number and caller, ends the lookup and
			// triggers two broadcasts so other components can refresh.
			String num = resp.getResp("num");
			if (Strings.notEmpty(num)) {
				UserSetting.putBindnum(num);
				UserSetting.putCaller(num);
				
				AppSetting.markNeedNum(false);
				
				mCtx.sendBroadcast(new Intent("setting.refresh.info"));
				mCtx.sendBroadcast(new Intent("com.sqt.getting.sipres"));
				handled = true;
				
			} else {
				
				String prio = resp.getResp("prio");
				// The server's priority is stored as given, which also steers the fallback check
				// in the calling method.
				AppSetting.setNumPrio(prio);
				
				if (Strings.equals(GET_NUM_NONE, prio)) {
					AppSetting.markNeedNum(false);
					handled = true;
				} else {
					// Otherwise the server's SMS target and URL replace the stored ones for the
					// next attempt.
					String numSms = resp.getResp("sms");
					String numUrl = resp.getResp("url");
					
					AppSetting.setNumSms(numSms);
					AppSetting.setNumUrl(numUrl);
				}
			}
		}
		
		return handled;
	}
	
	void getNumByUrl() {
		int times = AppSetting.getNumTimes();
		if (times > 3) {
			AppSetting.markNeedNum(false);
		} else {
			
			times++;
			AppSetting.setNumTimes(times);
			
			Log.i("", "start url");
			
			String numUrl = AppSetting.getNumUrl();
			if (!Strings.isEmpty(numUrl)) {
				
				URL mUrl = null;
				try {
					mUrl = new URL(numUrl);
				} catch (MalformedURLException e) {
					Exceptions.ignore(e);
					
					AppSetting.setNumPrio(GET_NUM_SMS);
					
					return;
				}
				
				// The host and any non-default port form the host URL: a URL on port 8080 gives
				// "host:8080", while port 80 or no port gives the host alone.
				String hostUrl = mUrl.getHost(); 
				int port = mUrl.getPort();
				if (port != -1 && port != 80) {
					hostUrl = hostUrl + ":" + port;
				}
				Contract.ensure(Strings.notEmpty(hostUrl), "host url is empty");
				
				// The file part (path plus query) without its leading slash becomes dosql; when it
				// splits into exactly one name and value, the value is URL-encoded. Example:
				// "/reg=a b" becomes "reg=a+b", while a text with two "=" stays as it is.
				String dosql = mUrl.getFile();
				Contract.ensure(Strings.length(dosql) > 1, "dosql is empty");
				dosql = dosql.substring(1);
				
				if (dosql.indexOf("=") > 0) {
					String[] params = dosql.split("=");
					if (params != null && params.length == 2) {
						if (Strings.length(params[0]) > 0
							&& Strings.length(params[1]) > 0 ) 
						{
							dosql = params[0] + "=" + URLEncoder.encode(params[1]);
						}
					}
				}
				
				Request req = Request.create()
						.putReq("t", "regwap")
						.putReq("token", "");
				
				try {
					// The request is serialised into the query as request=...; a null result or
					// empty body ends this attempt without polling.
					String urlMsg = Session.createRequest(req);
					
					HttpExecutor.Result result = new HttpExecutor.Builder(Runtimes.getContext())
												.setTryTimes(1)
												.setHostUrl(hostUrl)
												.setDosqlUrl(dosql + "?request=" + urlMsg)
												.create().get();
					
					if (result == null) {
						return;
					}
					
					byte[] data = result.response;
					if (ArrayUtils.isEmpty(data)) {
						return;
					}
				} catch (IOException e) {
					Exceptions.ignore(e);
					return;
				}
				
				// The same four-round, 7-second polling as the SMS path, using a "regwap" check;
				// on success the wap counter only goes from 0 to 1.
				for (int checkRegResp=0; checkRegResp<4; checkRegResp++) {
					try {
						Thread.sleep(7000);
					} catch (Exception e) {
						Exceptions.ignore(e);
					}
					
					Request checkReq = Request.create()
								.putReq("t", "regwap")
								.putReq("token", "");
					
					try {
						Response wapresp = Session.post(checkReq);
						
						if (handleResp(wapresp)) {
							int wapTimes = UserSetting.getWapTime();
							if (wapTimes < 1) {
								wapTimes++;
								UserSetting.putWapTime(wapTimes);
							}
							
							return;
						}
					} catch (IOException e) {
						Exceptions.ignore(e);
					} catch (Session.HttpCodeException e) {
						Exceptions.ignore(e);
					}
				}
				
				// The SMS fallback is skipped when handleResp has marked manual registration.
				final boolean manuReg = AppSetting.isManuReg();
				if (!manuReg) {
					final String prio = AppSetting.getNumPrio();
					if (Strings.notEmpty(prio)) {
						if (Strings.equals(GET_NUM_SMS, prio)) {
							
							int numTimes = AppSetting.getNumTimes();
							if (numTimes > 3) {
								AppSetting.markNeedNum(false);
							} else {
								getNumBySms();
							}
						}
					}
				}
			} else {
				if (Strings.isEmpty(AppSetting.getNumSms())) {
					AppSetting.markNeedNum(false);
				}
			}
		}
	}
	
	/**
	 * The listener is notified whatever the outcome, so callers learn only that the lookup step
	 * has ended.
	 */
	@Override
	public void onPostExecute(String result) {
		if (!isCancelled()) {
			notifyListener();
		}
	}
}
