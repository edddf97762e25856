package com.selroria.ipcall534.util;

/**
 * Base64 as the protocol uses it: the RFC 4648 alphabet with '=' padding and no line breaks.
 * Decoding skips whitespace.
 */
public final class Base64 {
	static final String STANDARD = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	static final int[] DECODE = new int[128];
	static {
		for (int i = 0; i < DECODE.length; i++) {
			DECODE[i] = -1;
		}
		for (int i = 0; i < STANDARD.length(); i++) {
			DECODE[STANDARD.charAt(i)] = i;
		}
	}

	Base64() {
	}

	public static byte[] encodeToByte(byte[] data) {
		return encode(data, STANDARD).getBytes();
	}

	/** Encodes the text's bytes with a caller-given 64-character alphabet. */
	public static String encode(String text, String alphabet) {
		Contract.require(text != null, "text == null");
		Contract.require(Strings.length(alphabet) == 64, "alphabet must have 64 characters");
		return encode(text.getBytes(), alphabet);
	}

	static String encode(byte[] data, String alphabet) {
		final char[] out = new char[(data.length + 2) / 3 * 4];
		int o = 0;
		for (int i = 0; i < data.length; i += 3) {
			int bits = (data[i] & 0xff) << 16;
			if (i + 1 < data.length) bits |= (data[i + 1] & 0xff) << 8;
			if (i + 2 < data.length) bits |= data[i + 2] & 0xff;
			out[o++] = alphabet.charAt((bits >> 18) & 63);
			out[o++] = alphabet.charAt((bits >> 12) & 63);
			out[o++] = i + 1 < data.length ? alphabet.charAt((bits >> 6) & 63) : '=';
			out[o++] = i + 2 < data.length ? alphabet.charAt(bits & 63) : '=';
		}
		return new String(out);
	}

	/** Decodes standard Base64; gives null when the input is not Base64. */
	public static byte[] decodeFromByte(byte[] data) {
		if (data == null) {
			return null;
		}
		final byte[] out = new byte[data.length * 3 / 4 + 1];
		int len = 0;
		int bits = 0;
		int count = 0;
		for (byte b : data) {
			final int c = b & 0xff;
			if (c == '=') {
				break;
			}
			if (c == ' ' || c == '\n' || c == '\r' || c == '\t') {
				continue;
			}
			final int v = c < 128 ? DECODE[c] : -1;
			if (v < 0) {
				return null;
			}
			bits = ((bits << 6) | v) & 0xffffff;
			count += 6;
			if (count >= 8) {
				count -= 8;
				out[len++] = (byte) (bits >> count);
			}
		}
		if (count >= 6) {
			return null;
		}
		final byte[] result = new byte[len];
		System.arraycopy(out, 0, result, 0, len);
		return result;
	}
}
