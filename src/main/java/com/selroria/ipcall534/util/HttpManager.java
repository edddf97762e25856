package com.selroria.ipcall534.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

public final class HttpManager {

	HttpManager() {
	}

	/**
	 * The mobile network's proxy as host:port, or null when Wi-Fi is connected or there is no
	 * proxy (the same rule HttpExecutor applies).
	 */
	public static String getSystemProxy(Context ctx) {
		final String host = Proxy.getDefaultHost();
		if (host == null || isWifiOn(ctx)) {
			return null;
		}
		int port = Proxy.getDefaultPort();
		if (port == -1) {
			port = 80;
		}
		return host + ":" + port;
	}

	static boolean isWifiOn(Context ctx) {
		final ConnectivityManager conMan = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMan == null) {
			return false;
		}
		final NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi != null && wifi.isConnectedOrConnecting();
	}
}
