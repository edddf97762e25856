/*
 * Builds one-button notices with BaseDialog.Builder. The resource-id overload resolves its message
 * text and passes it to the String overload.
 */
package com.selroria.ipcall534.util;

import android.app.Activity;
import android.content.Context;

import com.selroria.ipcall534.R;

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

	/** The network-error notice, unless the screen is closing. */
	public static void showNetException(Activity activity) {
		// No notice is added to an activity that is already finishing.
		if (!activity.isFinishing()) {
			mAlertDialog(activity, R.string.exception, R.string.net_exception);
		}
	}
}
