/*
 * Sends a friend-list request to the server and uses the reply to mark stored contacts as friends.
 * The execute methods set some of the request fields (numbers to add and delete, md5, method) and
 * start the task. doInBackground posts them and leaves either mResp or mException set, which
 * handleResult then reads. When the reply's "toupdate" flag is not true, a new thread takes over:
 * in update mode it first writes the add-list into contacts, then flags the reply's numbers as
 * friends, reloads ContactLoader and broadcasts friendataloadok.
 */
package com.selroria.ipcall534.task;

import android.content.Context;
import android.content.Intent;

import com.selroria.ipcall534.contact.ContactEntity;
import com.selroria.ipcall534.contact.ContactLoader;
import com.selroria.ipcall534.db.DbContact;
import com.selroria.ipcall534.proto.Request;
import com.selroria.ipcall534.proto.RespHandler;
import com.selroria.ipcall534.proto.Response;
import com.selroria.ipcall534.proto.Session;
import com.selroria.ipcall534.util.Contract;
import com.selroria.ipcall534.util.LogUtil;
import com.selroria.ipcall534.util.UserTask;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitFriendTask extends UserTask<Void, Void, String> {

	public interface Listener {
		void onSuccess();
		void onException(Exception e);
		void onCancelled();
	}

	Context mCtx;

	Request mReq;
	Response mResp;

	Exception mException;

	Listener mListener;
	/**
	 * No-op listener used when a caller passes null, so later callbacks need no null check.
	 */
	Listener defaultListener = new Listener() {
		public void onSuccess() {
		}

		public void onException(Exception e) {
		}

		public void onCancelled() {
		}
	};

	/**
	 * On success, copies the add-list numbers into contacts and then flags the numbers in mResp as
	 * friends. It reads mResp, so it only works once a response has been stored.
	 */
	Listener updateListener = new Listener() {
		public void onSuccess() {
			initaddtoContact();
			initFriendList(mCtx, getResp(mResp.getResp().toString()));
		}

		public void onException(Exception e) {
		}

		public void onCancelled() {
		}
	};


	//号码列表
	String[] addphones = {""};
	//需要删除的号码列表
	String[] delPhones = {""};
	//md5
	String md5 = "";

	/**
	 * Request mode sent as "method": "syn", "check" or "update", set by the matching execute
	 * method. execute(String[], Listener) leaves it as it was, which is null on a new instance.
	 */
	String method;

	public InitFriendTask(Context ctx) {
		Contract.require((ctx != null), "context == null");
		mCtx = ctx;
	}

	/**
	 * Sends the given numbers as "add"; md5 and delPhones keep their initial values.
	 */
	public InitFriendTask execute(String[] phones, Listener listener) {
		if (listener == null) listener = defaultListener;
		Contract.require(listener != null, "listener == null");
		Contract.require(phones != null, "id == null");
		addphones = phones;
		mListener = listener;
		super.execute();
		return this;
	}

	/**
	 * syn mode sends md5 with the add and delete arrays left at their initial values.
	 */
	public InitFriendTask executesyn(String md5s,Listener listener) {
		if (listener == null) listener = defaultListener;
		Contract.require(listener != null, "listener == null");
		mListener = listener;
		method = "syn";
		md5 = md5s;
		super.execute();
		return this;
	}

	public InitFriendTask executecheck(Listener listener) {
		if (listener == null) listener = defaultListener;
		Contract.require(listener != null, "listener == null");
		mListener = listener;
		method = "check";
		super.execute();
		return this;
	}

	/**
	 * In update mode the background step also writes the add-list into contacts before it flags
	 * friends.
	 */
	public InitFriendTask executeupdate(String md5s,String[] addnumbers,String[] deletenumbers ,Listener listener) {
		if (listener == null) listener = defaultListener;
		Contract.require(listener != null, "listener == null");
		mListener = listener;
		addphones = addnumbers;
		delPhones=deletenumbers;
		method = "update";
		md5 = md5s;
		super.execute();
		return this;
	}

	public void onCancelled() {
		super.onCancelled();
	}

	/////////////////////////////////////////

	public String doInBackground(Void... args) {
		// Only IOException and HttpCodeException are caught; in those cases mResp is null and
		// mException holds the error. The return value is always null, so onPostExecute's result
		// carries nothing.
		try {
			mReq = Request.create()
					.putReq("t", "friend")
					.putReq("md5", md5)
					.putReq("method", method)
					.putReq("add",addphones)
					.putReq("delete", delPhones);
			LogUtil.out("mReq" + mReq);
			mResp = Session.post( mReq ); //发送请求
			

		} 
		catch(IOException e){
			mResp = null;
			mException = e;
		}  catch (Session.HttpCodeException e) {
			e.printStackTrace();
			mResp = null;
			mException = e;
		}
		return null;
	}

	public void onPostExecute(String result) {
		// A cancelled task gets no listener callback at all.
		if (!isCancelled()) handleResult(result);
	}

	public void handleResult(String result) {
		if (mException != null) {
			mListener.onException(mException );
		}
		else {
			// If neither field is set, doInBackground ended with neither a response nor a caught
			// exception; Contract.invariant(false) reports that.
			if (mResp == null)
				Contract.invariant(false, "exception and resp all null");
			RespHandler hdl = new RespHandler(mCtx, mResp);
			// The success path runs only when RespHandler.handle() returns false.
			if (!hdl.handle()) {
	            //解析到jsonobj
	            final JSONObject jsonObj =getResp(mResp.getResp().toString());
				// If the reply's "toupdate" is true, the listener is told and no contact data is
				// written. Otherwise onSuccess fires first and the database work then runs on its
				// own thread, so the friend flags are stored after the callback. A missing
				// "toupdate" key counts as false.
				if (isupdateContact(jsonObj))
				{
					mListener.onSuccess();
				}
				else
				{
					mListener.onSuccess();
					doinbackground(jsonObj);
				}
			}
		}
	}

	private void doinbackground(final JSONObject respjosn)
	{
		// Each call starts a fresh thread; the class lock makes handlers from different tasks run
		// one after another.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// FriendContactActivity's add step writes the same rows: one writer at a time, so a
				// friend flag is set on a stored row and not overwritten.
				synchronized (InitFriendTask.class) {
					handlerRespData(respjosn);
				}
			}
		}).start();
	}
	/*
				获取到数据处理
				 */
	synchronized private void handlerRespData(JSONObject respjosn)
	{
		LogUtil.out("handler  ++ "+Thread.currentThread().getName());
		// Contacts from the add-list are stored before the friend flags are set. The loader then
		// reloads, and only after that does the broadcast announce the data.
		if("update".equals(method))
		{
			initaddtoContact();
		}

		initFriendList(mCtx, respjosn);

		ContactLoader.getInstance().updateList(mCtx);

		sendBroadcastafterinsertDB();
	}

	private void sendBroadcastafterinsertDB()
	{
		// Receivers for the action "friendataloadok" learn that the friend flags and the contact
		// list were refreshed.
		Intent intent = new Intent("friendataloadok");
		mCtx.sendBroadcast(intent);
	}

	private JSONObject getResp(String result)
	{
		LogUtil.out("xwx", result);
		JSONObject resoobj=null;

		try
		{
			// Returns null when the text is not a JSON object; the parse error is only printed.
			resoobj = new JSONObject(result);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return resoobj;
	}

	private boolean isupdateContact(JSONObject jsonobj)
	{
		boolean toupdate=false;
		try{

			// getBoolean throws if the key is absent or not boolean-like, and the catch leaves
			// toupdate false.
			toupdate = jsonobj.getBoolean("toupdate");

		}catch (JSONException e)
		{
			e.printStackTrace();
		}
		return toupdate;
	}

	private void initFriendList(Context context,JSONObject jsonobj)
	{
			try
			{
				// A missing "numbers" array ends the method with nothing written. An error partway
				// through keeps the rows already updated.
				JSONArray array = jsonobj.getJSONArray("numbers");
				for(int i = 0;i<array.length();i++)
				{
					String numbers = array.getString(i);
					// Each entry is wrapped in brackets before the update, so entry 123 becomes
					// the string [123].
					numbers = "["+numbers+"]";
					DbContact db = new DbContact(context);
					boolean issusecss=db.updateFriend(true,numbers);
					LogUtil.out("issusecss "+issusecss);
				}

			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

	private void initaddtoContact()
	{
		ContactLoader cl = ContactLoader.getInstance();
		DbContact db= new DbContact(mCtx);
		// Takes the first n entries of getaddData, where n is the length of getaddArray; an array
		// of 3 gives entries 0 to 2. subList throws IndexOutOfBoundsException if the list is
		// shorter than n.
		List<String> list=cl.getaddData(mCtx).subList(0, cl.getaddArray(mCtx).length);
		for (ContactEntity contact :cl.getContacts())
		{
			// Every loaded contact is passed, together with the same number list, to
			// addOnlyOnenumber.
			db.addOnlyOnenumber(contact, list);
		}
	}
	
}
