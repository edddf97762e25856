/*
 * Asks the server for pending pull messages and stores them on the device. execute(String,
 * Listener) fills the request fields from settings and the saved token, then starts the background
 * run. doInBackground posts the request and keeps either the response or the exception in fields,
 * and onPostExecute hands those fields to handleResult unless the task was cancelled. handleResult
 * parses the reply, saves each message that has a position into DbPullMessage and starts its
 * download, page load or success mark, then tells the listener. Parsing also stores the server's
 * pver so the next pull sends it, or flags the record pull as done.
 */
package com.selroria.ipcall534.push;

import android.content.Context;

import com.selroria.ipcall534.main.Settings;
import com.selroria.ipcall534.proto.Request;
import com.selroria.ipcall534.proto.RespHandler;
import com.selroria.ipcall534.proto.Response;
import com.selroria.ipcall534.proto.Session;
import com.selroria.ipcall534.setting.UserSetting;
import com.selroria.ipcall534.util.Contract;
import com.selroria.ipcall534.util.LogUtil;
import com.selroria.ipcall534.util.Strings;
import com.selroria.ipcall534.util.UserTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PullTask extends UserTask<Void, Void, String> {
	
	Listener mListener;
    /**
     * Set by doInBackground when the post fails; handleResult checks it before looking at mResp.
     */
    Exception mException;
    Request mReq;
    Response mResp;
    Context mCtx;
    
    String mPushId;
	String mPver;
	String mTmid;
	String mPushplat;
	
	/**
	 * Sent as pver for a record pull; when the server echoes this value back, it marks the record
	 * pull as done instead of being stored as the new version.
	 */
	public static final String RECORDPVER = "0001-01-01 01:01:01";
	/**
	 * Settings key of the boolean that is set once a record pull reply carries RECORDPVER.
	 */
	public static final String RECORDTMIDSUCESS = "push_record";
	/**
	 * Pushid value that callers pass to ask for a record pull; execute replaces it with an empty
	 * id.
	 */
	public static final String RECORDMARK = "record";
	 
	/**
	 * Used when a caller passes a null listener, so handleResult can call the listener without
	 * checking for null.
	 */
	Listener defaultListener = new Listener() {
		@Override
		public void onException(final Exception ex) { }
		@Override
		public void onSuccess() { }
		@Override
		public void onCancelled() { }
	};
	
	public PullTask(final Context ctx) {
		Contract.require(ctx != null, "context == null");
		this.mCtx = ctx;
	}
	
	/**
	 * Fields set here are read by doInBackground on the worker thread, so they are all assigned
	 * before execute() below. Example: execute("record", null) sends pushid "" and pver
	 * RECORDPVER, while execute("", l) sends the stored push_pver, or "" if none was saved.
	 */
	public PullTask execute(String pushid, Listener listener){
		if(listener == null) {
			listener = defaultListener;
		}
		Contract.require(listener != null, "listener == null");
		Contract.require(pushid != null, "id == null");
		mPushId = pushid;
		mPver =  Settings.getString("push_pver","");
		if(mPushId.equals(RECORDMARK)){
			mPver = RECORDPVER;
			mPushId = "";
		}
		
		mTmid = UserSetting.gettoken();
		mPushplat = "huawei";
		 mListener = listener;
		 execute();
		 return this;
	}
	 
	@Override
    public void onCancelled() {
        super.onCancelled();
	}
	
	@Override
	public String doInBackground(final Void... params) {
		try {
			mReq = Request.create()
				.putReq("t","pull")
				.putReq("pushid", mPushId)
				.putReq("pver",mPver)
				.putReq("tmid", mTmid)
				.putReq("pushplat", mPushplat);
			mResp = Session.pullPost(mReq);
		} catch (IOException e) {
			mResp = null;
			mException = e;
		} catch (Session.HttpCodeException e) {
			e.printStackTrace();
			mResp = null;
			mException = e;
		}
		return null;
	}
	
	
	 @Override
	public void onPostExecute(final String result) {
		// After cancellation the listener hears nothing from this path.
		if(!isCancelled()) {
			handleResult(result);
		}
	}
	 
	/**
	 * The result argument is not read; only the fields set by doInBackground matter.
	 */
	public void handleResult(final String result) {
		if (mException != null) {
			mListener.onException(mException);
		} else {
			if (mResp == null) {
				// Reached only if doInBackground ended with neither a response nor a caught
				// exception.
				Contract.invariant(false, "exception and resp all null");
			}
			final RespHandler handler = new RespHandler(mCtx, mResp);

			// When RespHandler returns true, the listener gets onException and the reply is not
			// parsed.
			if (handler.handle()) {
				mListener.onException(mException);
			} else {
				ArrayList<PullMessage> mpullmsgs = getPullmsg(mResp.getResp().toString());
				if(mpullmsgs != null)
				for(PullMessage pullmsg : mpullmsgs){
					DbPullMessage db = DbPullMessage.getDbInstance(mCtx);
					// Messages with a null or empty pos are neither saved nor acted on.
					if(!Strings.isEmpty(pullmsg.getPos())){
						db.save(pullmsg);
						downResource(pullmsg);
					}
				}
				
				mListener.onSuccess();
			}
		}
	}
	 
	/**
	 * Returns null only when pver is absent or JSON null. Unparsable text, or a missing data
	 * array, is caught and yields an empty list, and data entries read before a bad entry are
	 * kept.
	 */
	private ArrayList<PullMessage> getPullmsg(String resp) {
		ArrayList<PullMessage> pullmessages = null;
		LogUtil.out("json==>"+resp);
		
		List<JSONObject> Jsons = new ArrayList<JSONObject>();
		JSONObject pushJson = null;
		try {
			pushJson = new JSONObject(resp);
			if (pushJson.isNull("pver")) {
				return pullmessages;
			}
			String pver = pushJson.getString("pver");
			/* 更新本地pver */
			if (!Strings.isEmpty(pver)) {
				// An echoed RECORDPVER only sets the record flag, so the stored push_pver keeps
				// its last real value.
				if (pver.equals(RECORDPVER)) {
					Settings.putBoolean(RECORDTMIDSUCESS, true);
				} else {
					Settings.putString("push_pver", pver);
				}
			}
			
			JSONArray Jsonarray = pushJson.getJSONArray("data");
			for (int i = 0; i < Jsonarray.length(); i++) {
				Jsons.add(Jsonarray.getJSONObject(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		pullmessages = getPullMessageAndSave(Jsons);
		
		System.out.println(pullmessages);
		return pullmessages;
	}
	
	/**
	 * Builds one PullMessage per data entry. A missing show, limit or content part gives null
	 * strings and zero ints through the helper getters. A notify object in an entry starts its
	 * notification at once, before the caller saves anything.
	 */
	private ArrayList<PullMessage> getPullMessageAndSave(List<JSONObject> mJsons) {
		ArrayList<PullMessage> pullMessages = new ArrayList<PullMessage>();
		for(int i = 0; i < mJsons.size(); i++){
			JSONObject json = mJsons.get(i);
			JSONObject showJson = getJsonObject(json, "show");
			String pos = getString(showJson, "pos");
			
			JSONObject limitJson = getJsonObject(showJson, "limit");
			String begin = getString(limitJson, "begin");
			String end = getString(limitJson, "end");
			int count = getInt(limitJson, "count");
			int free = getInt(limitJson, "free");
			int display = getInt(limitJson, "display");
			
			JSONObject contentJson = getJsonObject(json, "content");
			String body = getString(contentJson, "body");
			int type = getInt(contentJson, "type");
			PullMessage mpullmessage = new PullMessage(pos, begin, end, count, display, 0, free, type, body, false);
			pullMessages.add(mpullmessage);
			
			JSONObject notifyJson = getJsonObject(json, "notify");
			if(notifyJson != null){
				Notify mNotify = new Notify(notifyJson);
				SetNotify(mNotify);
			}
		}
		return pullMessages;
	}

	private void SetNotify(Notify mNotify) {
		if(mNotify != null)
			Notify.startNotify(mNotify, mCtx);
	}
	
	/**
	 * 按消息位置和类型下载资源、加载网页或直接标记成功
	 * @param msg
	 */
	private void downResource(PullMessage msg) {
		// The open position always downloads the body, whatever the type. For other positions,
		// type 1 is marked done at once, type 2 downloads, type 3 loads the body as a web page,
		// and any other type does nothing.
		if(msg.getPos().equals("open")){
			new DownLoadResourceTask(mCtx,msg.getBody(),msg.getPos()).execute();
		}else {
			switch (msg.getType()) {
			case 1:
				DbPullMessage.getDbInstance(mCtx).handleSuccess(msg.getPos());
				break;
			case 2:
				new DownLoadResourceTask(mCtx,msg.getBody(),msg.getPos()).execute();
				break;
			case 3:
				WebLoad.getWebLoad(mCtx).sendLoadWebMsg(msg.getBody(),msg.getPos());
				break;
			}
		}
		
	}
	/**
	 * These getters return null, or 0 for getInt, when the parent object is null or the key is
	 * missing or of the wrong type. A missing section therefore passes down as null instead of
	 * throwing.
	 */
	public JSONObject getJsonObject(JSONObject json,String name){
		JSONObject resultjson = null;
		if(json == null)
			return resultjson;
		try {
			resultjson = json.getJSONObject(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultjson;
	}
	
	public JSONArray getJsonArray(JSONObject json,String name){
		JSONArray resultJsonArray = null;
		if(json == null)
			return resultJsonArray;
		try {
			resultJsonArray = json.getJSONArray(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultJsonArray;
	}
	public String getString(JSONObject json, String name){
		String resultString = null;
		if(json == null)
			return resultString;
		try {
			resultString = json.getString(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultString;
	}
	public int getInt(JSONObject json, String name){
		int resultInt = 0;
		if(json == null)
			return resultInt;
		try {
			resultInt = json.getInt(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultInt;
	}
	 /**
	  * Called from handleResult on the main thread; onCancelled is not called anywhere in this
	  * class.
	  */
	 public interface Listener {
			void onSuccess();
			void onCancelled();
			void onException(final Exception ex);
		}
}
