/*
 * Parses a pushed JSON message into its version, id, sip text and optional pull and notify parts,
 * and describes the PushID table for the Db layer. A failed lookup is logged and leaves a default:
 * an empty string for text, null for objects. So pull and notify stay null unless their sections
 * are present. If the text is not JSON at all, every field keeps its initial value.
 */
package com.selroria.ipcall534.push;

import com.selroria.ipcall534.db.Db;
import com.selroria.ipcall534.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage implements Db.DbEntity {
	private JSONObject mJson;



	public String mVersion;
	public String mId;
	
	public JSONObject mPullJson = null;
	public JSONObject mNotifyJson = null;
	public String mSip = null;
	

	public long _id;

	public Pull pull = null;
	public Notify notify = null;
	
	/**
	 * The no-argument form gives a Pull with the default delay, retry and wait; notify stays null.
	 */
	public PushMessage(){
		this.pull = new Pull();
	}
	public PushMessage(final String msg) {
		if (initJSONObject(msg)) {
			mVersion = getString("v");
			mId = getString("pushid");
			
			mPullJson = getJSONObject("pull");
			mNotifyJson = getJSONObject("notify");
			 mSip = getString("sip");
			 
			 if(mPullJson != null)
			 	pull = new Pull(mPullJson);
			 if(mNotifyJson != null)
				 notify = new Notify(mNotifyJson);
			 
			// getString returns an empty string, not null, for a missing sip, so this logs
			// whenever the JSON parsed.
			if(mSip != null){
				LogUtil.out("siptest ======> "+mSip);
			}
		}
	}
	
	private boolean initJSONObject(final String msg) {
		try {
			mJson = new JSONObject(msg);
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	private String getString(final String key) {
		String result = "";
		try {
			result = mJson.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	private JSONObject getJSONObject(final String key) {
		JSONObject json = null;
		try {
			json = mJson.getJSONObject(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public String toString() {
		return "PushMessage [json=" + mJson + "]"+"pull" + pull +mId;
	}

	@Override
	public String getTableName() {
		return "PushID";
	}

	/**
	 * 返回PushID表的字段
	 * @return 字段名和类型
	 */
	@Override
	public String[][] getSql() {
		// Pairs of column name and SQL type; _id is the integer primary key.
		String[][] strs = {{"_id","INTEGER PRIMARY KEY"},{"PushId","String"},{"delay","int"},{"wait","int"},{"retry","int"}};
		return strs;
	}
	
	/**
	 * Pull timing: delay and wait arrive in seconds and are stored multiplied by 1000, so delay 3
	 * becomes 3000. Without a pull section the defaults are delay 0, 3 retries and a wait of
	 * 10000.
	 */
	class Pull{
		private JSONObject json;
		private int delay = 0;
		private int retry = 3;
		private int wait = 10000;
		/**
		 * 空参数构造
		 */
		private Pull(){
			
		}
		public Pull(final JSONObject pull){
			try {
				this.json = pull;
				// Fields are read in order and the first failure stops the rest. A missing retry
				// leaves delay converted but retry and wait at their defaults.
				this.delay = json.getInt("delay")*1000;
				this.retry = json.getInt("retry");
				this.wait = json.getInt("wait")*1000;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		public int getDelay() {
			return delay;
		}
		public int getRetry() {
			return retry;
		}
		public int getWait() {
			return wait;
		}
		public void setDelay(final int delay) {
			this.delay = delay;
		}
		public void setRetry(final int retry) {
			this.retry = retry;
		}
		public void setWait(final int wait) {
			this.wait = wait;
		}
		@Override
		public String toString() {
			return "Pull [json=" + json + ", delay=" + delay + ", retry="
					+ retry + ", wait=" + wait + "]";
		}
	}
}
