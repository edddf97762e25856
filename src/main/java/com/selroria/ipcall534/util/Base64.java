package com.selroria.ipcall534.util;

/**
 * Base64 as the protocol uses it: the RFC 4648 alphabet with '=' padding and no line breaks.
 */
public final class Base64 {
	static final String STANDARD = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	Base64() {
	}

	public static byte[] encodeToByte(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}

	/** Encodes the text's bytes with a caller-given 64-character alphabet. */
	public static String encode(String text, String alphabet) {
		Contract.require(text != null, "text == null");
		Contract.require(Strings.length(alphabet) == 64, "alphabet must have 64 characters");
		char[] out = new String(encodeToByte(text.getBytes())).toCharArray();
		for (int i = 0; i < out.length; i++) {
			int index = STANDARD.indexOf(out[i]);
			if (index >= 0) {
				out[i] = alphabet.charAt(index);
			}
		}
		return new String(out);
	}

	/** Decodes standard Base64; gives null when the input is not Base64. */
	public static byte[] decodeFromByte(byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
