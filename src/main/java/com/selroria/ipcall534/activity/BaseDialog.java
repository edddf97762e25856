package com.selroria.ipcall534.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.selroria.ipcall534.R;

/**
 * The app's dialog: a title, a message or a view, a Yes button and, unless setNoCancel(true), a
 * cancel button. Either button runs its listener and closes the dialog.
 */
public class BaseDialog extends AlertDialog {

	public interface YesListener {
		void doYes();
	}

	public interface CancelListener {
		void doCancel();
	}

	BaseDialog(Context context) {
		super(context);
	}

	public static class Builder {
		final Context mContext;
		final BaseDialog mDialog;
		String mYesText;
		String mCancelText;
		YesListener mYesListener;
		CancelListener mCancelListener;
		boolean mNoCancel = false;

		public Builder(Context context) {
			// A tab page has no window of its own: its dialogs go on the TabActivity.
			while (context instanceof Activity && ((Activity) context).getParent() != null) {
				context = ((Activity) context).getParent();
			}
			mContext = context;
			mDialog = new BaseDialog(context);
			mYesText = context.getString(R.string.ok);
			mCancelText = context.getString(R.string.base_dialog_cancel);
		}

		public Builder setTitle(String title) {
			mDialog.setTitle(title);
			return this;
		}

		public Builder setMessage(String message) {
			mDialog.setMessage(message);
			return this;
		}

		public Builder addView(View view) {
			mDialog.setView(view);
			return this;
		}

		/** true leaves out the cancel button, and Back no longer closes the dialog. */
		public Builder setNoCancel(boolean noCancel) {
			mNoCancel = noCancel;
			return this;
		}

		public Builder setYesListener(YesListener listener) {
			mYesListener = listener;
			return this;
		}

		public Builder setYesListener(String text, YesListener listener) {
			mYesText = text;
			return setYesListener(listener);
		}

		public Builder setCancelListener(CancelListener listener) {
			mCancelListener = listener;
			return this;
		}

		public Builder setCancelListener(String text, CancelListener listener) {
			mCancelText = text;
			return setCancelListener(listener);
		}

		public BaseDialog show() {
			mDialog.setButton(BUTTON_POSITIVE, mYesText, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (mYesListener != null) {
						mYesListener.doYes();
					}
				}
			});
			if (!mNoCancel) {
				mDialog.setButton(BUTTON_NEGATIVE, mCancelText, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				mDialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (mCancelListener != null) {
							mCancelListener.doCancel();
						}
					}
				});
			}
			mDialog.setCancelable(!mNoCancel);
			mDialog.show();
			return mDialog;
		}
	}
}
