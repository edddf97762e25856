/*
 * Maps the string result codes read from a reply's "err" field to named checks; any other code,
 * null included, matches none.
 */
package com.selroria.ipcall534.proto;

/**
 * 返回码
 * 
 */
public final class ErrCode {
	private ErrCode() {

	}

	public static boolean isNormal(String code) {
		return "0".equals(code);
	}

	public static boolean isAccountNotExist(String code) {
		return "2".equals(code);
	}

	public static boolean isOtherError(String code) {
		return "3".equals(code);
	}
	public static boolean isForceUpdate(String code) {
		return "4".equals(code);
	}
}
