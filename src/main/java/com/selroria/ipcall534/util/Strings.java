package com.selroria.ipcall534.util;

/**
 * Null-safe string helpers.
 */
public final class Strings {

	Strings() {
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean notEmpty(String str) {
		return !isEmpty(str);
	}

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean notEquals(String a, String b) {
		return !equals(a, b);
	}

	public static int length(String str) {
		return str == null ? 0 : str.length();
	}

	/** Parses str as a decimal int, or gives defValue when it is not one. */
	public static int parseInt(String str, int defValue) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return defValue;
		}
	}
}
