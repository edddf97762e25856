package com.selroria.ipcall534.util;

import android.content.Context;

public class CallMonitor {
	public interface Listener {
		void onListenTimeOvered();

		void onCallRingWithoutAnswer();

		void onCallAnswered();

		void onCallEnd();
	}

	final Context mContext;

	public CallMonitor(Context context) {
		mContext = context;
	}

	public void listenAndAnswer(Listener listener) {
	}

	public void cancel() {
	}
}
