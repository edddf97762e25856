package com.selroria.ipcall534.util;

import android.content.Context;

public class CallerNumberSetter {
	public interface Listener {
		void onOk(String number);

		void onInputError();

		void onCancel();
	}

	public void show(Context context, Listener listener) {
	}
}
