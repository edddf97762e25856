/*
 * Answers questions about the device and the network through static methods over one application
 * Context. Any method that reaches a system service throws NullPointerException until init has
 * run. The identifier getters turn a null, or any RuntimeException, into an empty string.
 * getCallMode combines getNetWorkState with the user's chosen call mode.
 */
package com.selroria.ipcall534.main;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.selroria.ipcall534.activity.CallModeActivity;
import com.selroria.ipcall534.activity.SipCallScreenActivity;
import com.selroria.ipcall534.setting.UserSetting;
import com.selroria.ipcall534.util.Exceptions;
import com.selroria.ipcall534.util.NetApnUtils;
import com.selroria.ipcall534.util.Strings;

/**
 * What the app knows of the phone it runs on.
 */
public class Runtimes {
	public static final int NET_NONE = 0;
	public static final int NET_MOBILE = 1;
	public static final int NET_WIFI = 2;

	/**
	 * Null until init, which MainApplication.onCreate calls.
	 */
	static Context context;

	Runtimes() {
	}

	public static void init(Context ctx) {
		// Storing the application context keeps this static field from holding an Activity.
		context = ctx.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}

	public static String getOsName() {
		return "android " + Build.VERSION.RELEASE;
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static String getScreenSize() {
		// Example: a 720 by 1280 portrait display gives "720x1280". The values follow the current
		// orientation.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	public static String getLocalMacAddress() {
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// A null MAC address, or any runtime failure of the service, gives "".
			return orEmpty(wifi.getConnectionInfo().getMacAddress());
		} catch (RuntimeException e) {
			Exceptions.ignore(e);
			return "";
		}
	}

	/**
	 * @return NET_WIFI, NET_MOBILE, or NET_NONE when neither is connected
	 */
	public static int getNetWorkState() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NET_NONE;
		}
		// Other connected types, such as Ethernet, fall through to NET_NONE.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NET_WIFI;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return NET_MOBILE;
		}
		return NET_NONE;
	}

	/**
	 * How a call can go out now: a net call where the user's call mode matches the network
	 * (as SIP registers: "wifi" on Wi-Fi, "3g" on mobile), else call-back.
	 */
	public static int getCallMode() {
		int net = getNetWorkState();
		if (net == NET_NONE) {
			// With no network the user's call mode is never read.
			return SipCallScreenActivity.DIS_CALL;
		}
		String mode = UserSetting.getCallMode();
		// Example: on Wi-Fi with the 3g mode chosen, neither branch matches, so BACK_CALL is
		// returned.
		if (net == NET_WIFI && Strings.equals(CallModeActivity.CALL_MODE_WIFI, mode)) {
			return SipCallScreenActivity.NET_WIFI_CALL;
		}
		if (net == NET_MOBILE && Strings.equals(CallModeActivity.CALL_MODE_3G, mode)) {
			return SipCallScreenActivity.NET_3G_CALL;
		}
		return SipCallScreenActivity.BACK_CALL;
	}

	static TelephonyManager telephony() {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Maps null to "", so the identifier getters never return null.
	 */
	static String orEmpty(String value) {
		return value == null ? "" : value;
	}

	public static class Imei {
		public static String get() {
			try {
				// A SecurityException from a missing permission is a RuntimeException and ends
				// here as "".
				return orEmpty(telephony().getDeviceId());
			} catch (RuntimeException e) {
				Exceptions.ignore(e);
				return "";
			}
		}
	}

	public static class Imsi {
		public static String get() {
			try {
				return orEmpty(telephony().getSubscriberId());
			} catch (RuntimeException e) {
				Exceptions.ignore(e);
				return "";
			}
		}
	}

	public static class SimNum {
		public static String get() {
			try {
				return orEmpty(telephony().getSimSerialNumber());
			} catch (RuntimeException e) {
				Exceptions.ignore(e);
				return "";
			}
		}
	}

	public static class Net {
		public static String get() {
			return NetApnUtils.get();
		}
	}

	public static class Sdk {
		/**
		 * ECLAIR is API level 5 and FROYO is level 8.
		 */
		public static boolean isEclairOrLater() {
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
		}

		public static boolean isFroyoOrLater() {
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
		}
	}
}
