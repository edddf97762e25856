/*
 * Builds one protocol request as two JSON objects: a context of client and account fields filled
 * in at creation, and a request body that callers add to. create() is the only way to get an
 * instance, and it always runs initContext first, so every request carries the same context keys.
 * The put methods return this so calls can be chained. marshalJson then wraps both objects under
 * "req" and "ctx" for Session to compress and send.
 */
package com.selroria.ipcall534.proto;

import com.selroria.ipcall534.main.BuildConfig;
import com.selroria.ipcall534.main.Runtimes;
import com.selroria.ipcall534.setting.AppSetting;
import com.selroria.ipcall534.setting.MsgSetting;
import com.selroria.ipcall534.setting.UserSetting;
import com.selroria.ipcall534.util.Contract;
import com.selroria.ipcall534.util.Exceptions;
import com.selroria.ipcall534.util.Randoms;
import com.selroria.ipcall534.util.Strings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Request {
	private JSONObject ctx = null;
	private JSONObject req = null;

	private Request() {
		ctx = new JSONObject();
		req = new JSONObject();
	}

	public static Request create() {
		final Request req = new Request();
		req.initContext();
		return req;
	}

	/**
	 * Fills the context from build, device, user and message settings. "serial" gets a fresh
	 * random string for each request, and "pwd" carries the stored password, which Session masks
	 * before logging.
	 */
	private void initContext() {
		this.putCtx("ver", BuildConfig.getAppVer());
		/**
		 * 手机操作系统名称
		 */
		this.putCtx("os", Runtimes.getOsName());
		this.putCtx("phone", Runtimes.getPhoneModel());
		this.putCtx("screen", Runtimes.getScreenSize());
		this.putCtx("mac", Runtimes.getLocalMacAddress());
		this.putCtx("imei", Runtimes.Imei.get());
		this.putCtx("imsi", UserSetting.getGuid());
		this.putCtx("chan", BuildConfig.getChan());
		this.putCtx("mver", MsgSetting.getMver());
		this.putCtx("serial", Randoms.nextIntString());
		this.putCtx("uid", UserSetting.getUid());
		this.putCtx("pwd", UserSetting.getPwd());
		this.putCtx("net", Runtimes.Net.get());
		this.putCtx("simnum", Runtimes.SimNum.get());
		this.putCtx("safe", AppSetting.getSafe());
		this.putCtx("sharever", MsgSetting.getShareVer());
	}

	public String getCtx(String key) {
		Contract.require(Strings.notEmpty(key), "key is empty");

		// Returns an empty string when the key is absent, so callers cannot tell a missing key
		// from an empty value.
		String value = "";
		try {
			value = ctx.getString(key);
		} catch (JSONException e) {
		}

		return value;
	}

	public Request putCtx(String key, String value) {
		Contract.require(Strings.notEmpty(key), "key is empty");

		try {
			ctx.put(key, value);
		} catch (JSONException e) {
			Exceptions.toRuntime(e);
		}

		return this;
	}

	public Request putCtx(String key, int value) {
		Contract.require(Strings.notEmpty(key), "key is empty");

		// Numbers are stored as strings, e.g. 42 becomes "42", so every context value is a JSON
		// string.
		final String valStr = "" + value;
		try {
			ctx.put(key, valStr);
		} catch (JSONException e) {
			Exceptions.toRuntime(e);
		}

		return this;
	}

	public Request putReq(String key, String value) {
		Contract.require(Strings.notEmpty(key), "key is empty");

		try {
			req.put(key, value);
		} catch (JSONException e) {
			Exceptions.toRuntime(e);
		}

		return this;
	}

	public Request putReq(String key, String[] values) {
		Contract.require(Strings.notEmpty(key), "key is empty");

		JSONArray arr = new JSONArray();
		try {
			// A null array still writes the key, as an empty JSON array.
			if (values != null) {
				for(String str : values) {
					arr.put(str);
				}
			}
			req.put(key, arr);
		} catch (JSONException e) {
			Exceptions.toRuntime(e);
		}

		return this;
	}

	public String marshalJson() {
		Contract.invariant(ctx != null, "ctx == null");
		Contract.invariant(req != null, "req == null");

		final JSONObject root = new JSONObject();
		try {
			root.put("req", req);
			root.put("ctx", ctx);
		} catch (JSONException e) {
			Exceptions.toRuntime(e);
		}

		final String result = root.toString();
		Contract.ensure(Strings.notEmpty(result), "nullOrEmpty(result)");
		return result;
	}

	@Override
	public String toString() {
		return marshalJson();
	}


}
