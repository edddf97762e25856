/*
 * Reads and writes whole files as strings and reports whether external storage is mounted.
 * readFileToString drains the stream through readBytes and closes it in finally, so the file is
 * closed even when a read throws; both text methods use the platform's default charset.
 */
package com.selroria.ipcall534.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {

	FileUtils() {
	}

	public static boolean isSDCardReady() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String readFileToString(File file) throws IOException {
		final InputStream in = new FileInputStream(file);
		try {
			return new String(readBytes(in));
		} finally {
			in.close();
		}
	}

	static byte[] readBytes(InputStream in) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] buf = new byte[4096];
		int n;
		// read returns -1 only at end of stream, and each chunk is copied with its real length n,
		// not the full 4096.
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	public static void writeStringToFile(File file, String text) throws IOException {
		final OutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes());
		} finally {
			out.close();
		}
	}
}
