package com.selroria.ipcall534.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.selroria.ipcall534.R;

/**
 * A list dialog: choosing an item reports its index and closes the dialog.
 */
public class BaseDialogUtils {
	public interface OnItemClickListen {
		void onClick(int which);
	}

	final AlertDialog.Builder mBuilder;
	boolean mNoYes = false;
	DialogInterface.OnDismissListener mDismissListener;

	public BaseDialogUtils(Context ctx) {
		mBuilder = new AlertDialog.Builder(ctx);
	}

	public BaseDialogUtils setTitle(String title) {
		mBuilder.setTitle(title);
		return this;
	}

	/** true leaves out the Yes button, so only an item or Back closes the dialog. */
	public BaseDialogUtils setNoYes(boolean noYes) {
		mNoYes = noYes;
		return this;
	}

	public BaseDialogUtils setOnDismissListener(DialogInterface.OnDismissListener listener) {
		mDismissListener = listener;
		return this;
	}

	/** Shows the dialog with these items. */
	public AlertDialog setListViewItem(String[] items, final OnItemClickListen listener) {
		mBuilder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onClick(which);
			}
		});
		if (!mNoYes) {
			mBuilder.setPositiveButton(R.string.ok, null);
		}
		AlertDialog dialog = mBuilder.create();
		dialog.setOnDismissListener(mDismissListener);
		dialog.show();
		return dialog;
	}
}
