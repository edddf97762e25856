/*
 * Null-tolerant array helpers: a null array counts as length 0 and as empty.
 */
package com.selroria.ipcall534.util;

public final class ArrayUtils {

	ArrayUtils() {
	}

	public static int getLength(Object[] array) {
		return array == null ? 0 : array.length;
	}

	public static boolean isEmpty(byte[] array) {
		return array == null || array.length == 0;
	}
}
