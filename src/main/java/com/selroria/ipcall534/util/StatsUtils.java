package com.selroria.ipcall534.util;

import android.os.SystemClock;

/**
 * Times a piece of work: start() before it, log(tag, start) after it.
 */
public final class StatsUtils {

	StatsUtils() {
	}

	public static long start() {
		return SystemClock.elapsedRealtime();
	}

	public static void log(String tag, long start) {
		LogUtil.out(tag, "took " + (SystemClock.elapsedRealtime() - start) + " ms");
	}
}
