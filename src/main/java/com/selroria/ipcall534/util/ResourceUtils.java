/*
 * Reads one of the app's raw resources whole and decodes it as UTF-8 text.
 */
package com.selroria.ipcall534.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class ResourceUtils {
	final Context mContext;

	public ResourceUtils(Context ctx) {
		mContext = ctx;
	}

	/** The raw resource as UTF-8 text, or "" if it cannot be read. */
	public String getStringFromRawResource(int rawId) {
		InputStream in = mContext.getResources().openRawResource(rawId);
		try {
			return new String(FileUtils.readBytes(in), "UTF-8");
		} catch (IOException e) {
			Exceptions.ignore(e);
			return "";
		} finally {
			try {
				// Closed in finally, so the stream is released on the normal path and on the ""
				// path alike; a failed close is ignored.
				in.close();
			} catch (IOException e) {
				Exceptions.ignore(e);
			}
		}
	}
}
