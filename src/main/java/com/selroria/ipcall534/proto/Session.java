/*
 * Sends a Request to the server and turns the reply into a Response. The request is turned into
 * JSON, compressed with zlib and Base64-encoded, then sent as the form field "request" in one HTTP
 * POST with a single attempt. The reply goes back through the same steps in reverse: Base64
 * decoding, zlib decompression, then JSON parsing. post and pullPost differ only in the base URL
 * they target. Each failure along the way comes out as IOException, except a positive numeric
 * error body, which becomes HttpCodeException.
 */
package com.selroria.ipcall534.proto;

import android.util.Log;

import com.selroria.ipcall534.main.BuildConfig;
import com.selroria.ipcall534.main.Runtimes;
import com.selroria.ipcall534.util.ArrayUtils;
import com.selroria.ipcall534.util.Base64;
import com.selroria.ipcall534.util.Contract;
import com.selroria.ipcall534.util.HttpExecutor;
import com.selroria.ipcall534.util.LogUtil;
import com.selroria.ipcall534.util.Strings;
import com.selroria.ipcall534.util.ZlibUtils;

import java.io.IOException;
import java.util.zip.DataFormatException;

public final class Session {
	static final boolean useZlib = true;


	public static Response post(final Request req) throws IOException, HttpCodeException {
		final String base64Req = createRequest(req);
		final HttpExecutor.Result httpResp = new HttpExecutor.Builder(Runtimes.getContext())
				.setTryTimes(1)// 尝试次数
				.setHostUrl(BuildConfig.getUrlBase())
				.setDosqlUrl(BuildConfig.getUrlPath())// 接口
				.addRequest("request", base64Req).create().post();
		// Request and reply logging runs only for channel "1000", and the request text goes
		// through logText so the password is masked.
		if (Strings.equals("1000", BuildConfig.getChan())) {
			Log.i("xieyi", "my service =======>" + BuildConfig.getUrlBase());
			LogUtil.t();
			LogUtil.w("my service =======>" + BuildConfig.getUrlBase());
			LogUtil.w("请求：===================");
			LogUtil.w(logText(req));
			LogUtil.w("=====================\n");
		}
		final Response rep = parseResponse(httpResp);
		if (Strings.equals("1000", BuildConfig.getChan())) {
			Log.i("xieyi", "rep:---" + rep);
			LogUtil.t();
			LogUtil.w("响应：===================");
			LogUtil.w("" + rep);
			LogUtil.w("=====================\n\n");
		}
		return rep;
	}
	/**
	 * Same as post, but aimed at the second base URL.
	 */
	public static Response pullPost(final Request req) throws IOException, HttpCodeException {
		final String base64Req = createRequest(req);
		final HttpExecutor.Result httpResp = new HttpExecutor.Builder(Runtimes.getContext())
				.setTryTimes(1)// 尝试次数
				.setHostUrl(BuildConfig.getSecondUrlBase())
				.setDosqlUrl(BuildConfig.getUrlPath())// 接口
				.addRequest("request", base64Req).create().post();
		if (Strings.equals("1000", BuildConfig.getChan())) {
			Log.i("xieyi", "my service =======>" + BuildConfig.getSecondUrlBase());
			LogUtil.t();
			LogUtil.w("my service =======>" + BuildConfig.getSecondUrlBase());
			LogUtil.w("请求：===================");
			LogUtil.w(logText(req));
			LogUtil.w("=====================\n");
		}
		final Response rep = parseResponse(httpResp);
		if (Strings.equals("1000", BuildConfig.getChan())) {
			Log.i("xieyi", "rep:---" + rep);
			LogUtil.t();
			LogUtil.w("响应：===================");
			LogUtil.w("" + rep);
			LogUtil.w("=====================\n\n");
		}
		return rep;
	}
	public static Response parseResponse(HttpExecutor.Result httpResp) throws IOException, HttpCodeException {

		if (httpResp == null) {
			throw new IOException("http error:  httpResp is null!!!");
		}

		if (httpResp.success == false) {

			try {
				// On failure the body is read as a number: "404" throws HttpCodeException("404"),
				// while "0", "-1" or any non-numeric text becomes an IOException. The catch sees
				// only parse errors, because the exceptions thrown inside the try are a different
				// type.
				int code = Integer.parseInt(new String(httpResp.response));
				if (code > 0) {
					throw new HttpCodeException("" + code);
				} else {
					throw new IOException("http error:" + new String(httpResp.response));
				}
			} catch (NumberFormatException e) {
				throw new IOException("http error:" + new String(httpResp.response));
			}

		}

		// A successful but empty body is also treated as an I/O failure.
		if (ArrayUtils.isEmpty(httpResp.response)) {
			throw new IOException("No response text");
		}



		byte[] base64Resp = Base64.decodeFromByte(httpResp.response);

		if (ArrayUtils.isEmpty(base64Resp)) {
			throw new IOException("Base64 decode result is null");
		}

		byte[] textRespByte = null;

		// Any decompression failure, not only a bad data format, is rethrown as IOException.
		try {
			textRespByte = ZlibUtils.decompress(base64Resp);
		} catch (DataFormatException e) {
			throw new IOException(e.getMessage()); // 数据格式错误
		} catch (Exception e) {
			throw new IOException(e.toString());
		}

		if (ArrayUtils.isEmpty(textRespByte)) {
			throw new IOException("zib decompress is null");
		}

		// The bytes are decoded with the platform default charset, the same one createRequest uses
		// for getBytes.
		String textResp = new String(textRespByte);

		Response resp = null;
		boolean ok = false;

		try {
			resp = Response.unmarshal(textResp);
			ok = (resp != null);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage());
		}

		Contract.ensure(ok, "resp == null");

		return resp;
	}

	public static String createRequest(final Request req) throws IOException {
		if (Strings.equals("1000", BuildConfig.getChan())) {
			Log.i("xieyi", "req:---" + logText(req));
		}
		final String jsonReq = req.marshalJson();
		Contract.ensure(Strings.notEmpty(jsonReq), "nullOrEmptry(jsonReq");

		final byte[] zlibReq = ZlibUtils.compress(jsonReq.getBytes());

		final String base64Req = new String(Base64.encodeToByte(zlibReq));
		return base64Req;
	}

	// 日志中隐藏密码
	private static String logText(final Request req) {
		// Every occurrence of the password text anywhere in the serialized request is replaced,
		// not only the "pwd" value.
		String text = "" + req;
		if (req != null) {
			String pwd = req.getCtx("pwd");
			if (Strings.notEmpty(pwd)) {
				text = text.replace(pwd, "***");
			}
		}
		return text;
	}




	/**
	 * Carries the positive error code from the body as its message.
	 */
	public static class HttpCodeException extends Exception {

		public HttpCodeException(String msg) {
			super(msg);
		}

	}




}
