package com.selroria.ipcall534.util;

import android.content.Context;
import android.net.Proxy;

import com.selroria.ipcall534.main.Runtimes;

public final class HttpManager {

	HttpManager() {
	}

	/**
	 * The mobile network's proxy as host:port, or null when Wi-Fi is connected or there is no
	 * proxy (the same rule HttpExecutor applies).
	 */
	public static String getSystemProxy(Context ctx) {
		final String host = Proxy.getDefaultHost();
		if (host == null || Runtimes.getNetWorkState() == Runtimes.NET_WIFI) {
			return null;
		}
		int port = Proxy.getDefaultPort();
		if (port == -1) {
			port = 80;
		}
		return host + ":" + port;
	}
}
