package com.selroria.ipcall534.util;

public final class IOUtils {

	IOUtils() {
	}

	/** Turns "\r\n" and "\r" line ends into "\n". */
	public static String toUnixString(String text) {
		if (text == null) {
			return null;
		}
		return text.replace("\r\n", "\n").replace('\r', '\n');
	}
}
