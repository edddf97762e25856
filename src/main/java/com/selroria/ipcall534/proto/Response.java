/*
 * Holds one decoded server reply: the raw text plus its "ctx" and "resp" JSON objects. unmarshal
 * is the only way to build one, and it throws IllegalArgumentException unless both objects are
 * present. The getters never throw on a missing or wrongly typed key: string getters return an
 * empty string, and the object and array getters return null.
 */
package com.selroria.ipcall534.proto;

import com.selroria.ipcall534.util.Contract;
import com.selroria.ipcall534.util.Exceptions;
import com.selroria.ipcall534.util.Strings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Response {
	
	String src = "";			// 原始数据
	JSONObject ctx = null;
	JSONObject resp = null;

	private Response(String src) {
		this.src = src;
	}

	public static Response unmarshal(String src) throws IllegalArgumentException {
		Contract.require(Strings.notEmpty(src), "nullOrEmpty(src");

		final Response resp = new Response(src);
		try {
			final JSONObject root = new JSONObject(src);
			resp.ctx = root.getJSONObject("ctx");
			resp.resp = root.getJSONObject("resp");
		} catch (JSONException e) {
			// Malformed JSON and a missing or non-object "ctx" or "resp" all end up here, so
			// callers deal with a single exception type.
			throw new IllegalArgumentException(e);
		}

		Contract.ensure(resp.ctx != null, "resp.ctx == null");
		Contract.ensure(resp.resp != null, "resp.resp == null");
		return resp;
	}
	
	public final String getCtx(String key) {
		String value = "";
		try {
			value = ctx.getString(key);
		}catch (JSONException e) {
			Exceptions.ignore(e);
		}

		return value;
	}
	
	public final JSONObject getCtxJSONObject(String key) {
		JSONObject value = null;
		try {
			value = ctx.getJSONObject(key);
		}catch (JSONException e) {
			Exceptions.ignore(e);
		}
		
		return value;
	}
	
	public final JSONArray getCtxJSONArray(String key) {
		JSONArray value = null;
		try {
			value = ctx.getJSONArray(key);
		}catch (JSONException e) {
			Exceptions.ignore(e);
		}
		
		return value;
	}

	public final String getResp(String key) {
		String value = "";
		try {
			value = resp.getString(key);
		}catch (JSONException e) {
			Exceptions.ignore(e);
		}

		return value;
	}

	/**
	 * Returns the held object itself, so changes to it affect this response.
	 */
	public final JSONObject getResp() {
		return resp;
	}
	
	public final JSONObject getRespJSONObject(String key) {
		JSONObject value = null;
		try {
			value = resp.getJSONObject(key);
		}catch (JSONException e) {
			Exceptions.ignore(e);
		}
		
		return value;
	}
	
	public final JSONArray getRespJSONArray(String key) {
		JSONArray value = null;
		try {
			value = resp.getJSONArray(key);
		}catch (JSONException e) {
			Exceptions.ignore(e);
		}
		
		return value;
	}

	public final String getErrCode() {
		// This is the code that RespHandler tests through ErrCode.
		return getCtx("err");
	}

	public final String getErrReason() {
		return getCtx("reason");
	}

	@Override
	public String toString() {
		// Gives back the decoded JSON text as it was received; Session uses it for logging.
		return src;
	}


}
