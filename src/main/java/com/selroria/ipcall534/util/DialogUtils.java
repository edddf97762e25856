package com.selroria.ipcall534.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * An alert with three buttons. A button does not close the dialog by itself: its listener calls
 * distoryDialog to close it or keepDialog to leave it open.
 */
public class DialogUtils {
	final AlertDialog.Builder mBuilder;

	public DialogUtils(Context ctx) {
		mBuilder = new AlertDialog.Builder(ctx);
	}

	public DialogUtils setCancelable(boolean cancelable) {
		mBuilder.setCancelable(cancelable);
		return this;
	}

	public DialogUtils setTitle(int titleId) {
		mBuilder.setTitle(titleId);
		return this;
	}

	public DialogUtils setMessage(int messageId) {
		mBuilder.setMessage(messageId);
		return this;
	}

	public AlertDialog showButtonDialog(String[] texts, DialogInterface.OnClickListener first,
			DialogInterface.OnClickListener second, DialogInterface.OnClickListener third) {
		AlertDialog dialog = mBuilder.setPositiveButton(texts[0], null)
				.setNeutralButton(texts[1], null)
				.setNegativeButton(texts[2], null).show();
		bindButton(dialog, AlertDialog.BUTTON_POSITIVE, first);
		bindButton(dialog, AlertDialog.BUTTON_NEUTRAL, second);
		bindButton(dialog, AlertDialog.BUTTON_NEGATIVE, third);
		return dialog;
	}

	static void bindButton(final AlertDialog dialog, final int which,
			final DialogInterface.OnClickListener listener) {
		dialog.getButton(which).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(dialog, which);
			}
		});
	}

	/** The buttons leave the dialog open, so keeping it needs nothing more. */
	public static void keepDialog(DialogInterface dialog) {
	}

	public static void distoryDialog(DialogInterface dialog) {
		dialog.dismiss();
	}
}
