package com.selroria.ipcall534.util;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.activity.BaseDialog;
import com.selroria.ipcall534.setting.UserSetting;

/**
 * Asks for the user's own number, the one a call-back rings, and stores it as the caller.
 */
public class CallerNumberSetter {
	public interface Listener {
		void onOk(String number);

		void onInputError();

		void onCancel();
	}

	public void show(final Context context, final Listener listener) {
		final EditText input = new EditText(context);
		input.setInputType(InputType.TYPE_CLASS_PHONE);
		input.setHint(R.string.caller_setter_hint);
		input.setText(UserSetting.getCaller());
		new BaseDialog.Builder(context).setTitle(context.getString(R.string.caller_setter_title))
				.addView(input).setYesListener(new BaseDialog.YesListener() {
					@Override
					public void doYes() {
						String number = input.getText().toString().trim();
						// The caller is a phone number: digits only, at least 4 of them.
						if (number.matches("[0-9]{4,}")) {
							UserSetting.putCaller(number);
							listener.onOk(number);
						} else {
							ToastUtils.showShort(context, R.string.caller_setter_error);
							listener.onInputError();
						}
					}
				}).setCancelListener(new BaseDialog.CancelListener() {
					@Override
					public void doCancel() {
						listener.onCancel();
					}
				}).show();
	}
}
