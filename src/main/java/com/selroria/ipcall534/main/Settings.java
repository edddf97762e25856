/*
 * A static wrapper over one private SharedPreferences file. init must run first, or every call
 * throws NullPointerException. Each put commits synchronously, so the value is written when the
 * call returns.
 */
package com.selroria.ipcall534.main;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value store, over one SharedPreferences file.
 */
public class Settings {
	static final String PREFS_NAME = "ipcall_settings";
	static SharedPreferences prefs;

	Settings() {
	}

	public static void init(Context ctx) {
		prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defValue) {
		// The getters return defValue only for a missing key. A key stored with another type
		// throws ClassCastException.
		return prefs.getString(key, defValue);
	}

	public static void putString(String key, String value) {
		// Each put opens its own editor, so two puts make two separate writes.
		prefs.edit().putString(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public static int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public static void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public static long getLong(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	public static void putLong(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}
}
