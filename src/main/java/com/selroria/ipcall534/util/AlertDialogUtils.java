package com.selroria.ipcall534.util;

import android.content.Context;

import com.selroria.ipcall534.activity.BaseDialog;

/**
 * A notice with one button that closes it.
 */
public final class AlertDialogUtils {

	AlertDialogUtils() {
	}

	public static void mAlertDialog(Context ctx, int titleId, int messageId) {
		mAlertDialog(ctx, titleId, ctx.getString(messageId));
	}

	public static void mAlertDialog(Context ctx, int titleId, String message) {
		new BaseDialog.Builder(ctx).setTitle(ctx.getString(titleId)).setMessage(message)
				.setYesListener(null).setNoCancel(true).show();
	}
}
