package com.selroria.ipcall534.main;

import android.content.pm.PackageManager;

/**
 * Build-time facts: version, channel and the account server's address.
 * The server address is a setting ("url_base", "second_url_base"), so a run points it at its own server.
 */
public class BuildConfig {
	public static final String URL_BASE_KEY = "url_base";
	public static final String SECOND_URL_BASE_KEY = "second_url_base";
	static final String DEFAULT_URL_BASE = "localhost:8080";
	static final String CHAN = "1001";
	static final String URL_PATH = "dosql";
	static final String BASE64_FOR_SMS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

	BuildConfig() {
	}

	public static String getAppVer() {
		try {
			return Runtimes.getContext().getPackageManager()
					.getPackageInfo(Runtimes.getContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "1.0";
		}
	}

	public static String getChan() {
		return CHAN;
	}

	public static String getUrlBase() {
		return Settings.getString(URL_BASE_KEY, DEFAULT_URL_BASE);
	}

	public static String getSecondUrlBase() {
		return Settings.getString(SECOND_URL_BASE_KEY, getUrlBase());
	}

	public static String getUrlPath() {
		return URL_PATH;
	}

	public static String getBase64ForSms() {
		return BASE64_FOR_SMS;
	}
}
