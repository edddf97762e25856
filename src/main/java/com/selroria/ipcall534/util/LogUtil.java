package com.selroria.ipcall534.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes to android.util.Log and keeps the latest lines in memory, so that they can be shown
 * later (getText) or dropped (clear).
 */
public final class LogUtil {
	static final String TAG = "ipcall";
	static final int MAX_CHARS = 64 * 1024;

	static final StringBuilder sBuffer = new StringBuilder();

	LogUtil() {
	}

	/** Writes the current time. */
	public static void t() {
		w(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}

	public static void w(String msg) {
		Log.w(TAG, String.valueOf(msg));
		keep(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
		keep(tag, msg);
	}

	public static void out(String msg) {
		out(TAG, msg);
	}

	public static void out(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
		keep(tag, msg);
	}

	public static synchronized String getText() {
		return sBuffer.toString();
	}

	public static synchronized void clear() {
		sBuffer.setLength(0);
	}

	static synchronized void keep(String tag, String msg) {
		sBuffer.append(tag).append(": ").append(msg).append('\n');
		if (sBuffer.length() > MAX_CHARS) {
			sBuffer.delete(0, sBuffer.length() - MAX_CHARS);
		}
	}
}
