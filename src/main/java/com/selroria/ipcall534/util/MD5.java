/*
 * Hashes a byte array with MD5 and writes the 16-byte digest as hex.
 */
package com.selroria.ipcall534.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5 {

	MD5() {
	}

	/** The MD5 digest of data as 32 lower-case hex digits. */
	public static String getMD5(byte[] data) {
		try {
			final byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			final StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Masking with 0xf drops the sign bits that a negative byte brings, so the byte
				// 0xAB gives 'a' and then 'b'.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw Exceptions.toRuntime(e);
		}
	}
}
