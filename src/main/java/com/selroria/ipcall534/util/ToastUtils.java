/*
 * Shows a short or long toast from text or from a string resource id; Java picks the overload from
 * the argument's static type, int or CharSequence.
 */
package com.selroria.ipcall534.util;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {

	ToastUtils() {
	}

	public static void showShort(Context ctx, CharSequence text) {
		Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
	}

	public static void showShort(Context ctx, int resId) {
		Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showLong(Context ctx, CharSequence text) {
		Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();
	}

	public static void showLong(Context ctx, int resId) {
		Toast.makeText(ctx, resId, Toast.LENGTH_LONG).show();
	}
}
