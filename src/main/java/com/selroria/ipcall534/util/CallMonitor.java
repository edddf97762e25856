package com.selroria.ipcall534.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Follows the phone's call state while a call-back is awaited: the server rings the user's phone,
 * the user answers it and later hangs up. Listener calls come on the main thread; after
 * onListenTimeOvered or onCallEnd the monitor stops listening.
 */
public class CallMonitor {
	public interface Listener {
		void onListenTimeOvered();

		void onCallRingWithoutAnswer();

		void onCallAnswered();

		void onCallEnd();
	}

	/** How long the call-back may take to ring. */
	static final long LISTEN_TIMEOUT = 60 * 1000;

	final Context mContext;
	final Handler mHandler = new Handler(Looper.getMainLooper());
	Listener mListener;
	PhoneStateListener mStateListener;
	boolean mRang = false;
	boolean mAnswered = false;

	final Runnable mTimeout = new Runnable() {
		@Override
		public void run() {
			Listener listener = mListener;
			cancel();
			listener.onListenTimeOvered();
		}
	};

	public CallMonitor(Context context) {
		mContext = context;
	}

	/** Call on the main thread, whose looper the call states are delivered on. */
	public void listenAndAnswer(Listener listener) {
		cancel();
		mListener = listener;
		mRang = false;
		mAnswered = false;
		mStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				onState(state);
			}
		};
		telephony().listen(mStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		mHandler.postDelayed(mTimeout, LISTEN_TIMEOUT);
	}

	void onState(int state) {
		Listener listener = mListener;
		if (listener == null) {
			return;
		}
		if (state == TelephonyManager.CALL_STATE_RINGING) {
			mRang = true;
			mHandler.removeCallbacks(mTimeout);
		} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
			if (mRang && !mAnswered) {
				mAnswered = true;
				listener.onCallAnswered();
			}
		} else if (mRang) {
			// Idle after the ring: the call is over, answered or not.
			cancel();
			if (!mAnswered) {
				listener.onCallRingWithoutAnswer();
			}
			listener.onCallEnd();
		}
	}

	public void cancel() {
		mHandler.removeCallbacks(mTimeout);
		if (mStateListener != null) {
			telephony().listen(mStateListener, PhoneStateListener.LISTEN_NONE);
			mStateListener = null;
		}
		mListener = null;
	}

	TelephonyManager telephony() {
		return (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
