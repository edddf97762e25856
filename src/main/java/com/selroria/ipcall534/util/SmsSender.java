/*
 * Checks its inputs with Contract, which throws IllegalArgumentException for a null context or an
 * empty number or text, before it hands the message to SmsManager.
 */
package com.selroria.ipcall534.util;

import android.content.Context;
import android.telephony.SmsManager;

/**
 * Sends a text message from the phone's own SIM.
 */
public final class SmsSender {
	final Context mCtx;

	public SmsSender(Context ctx) {
		Contract.require(ctx != null, "ctx == null");
		mCtx = ctx;
	}

	public void sendSMS(String num, String text) {
		Contract.require(Strings.notEmpty(num), "num is empty");
		Contract.require(Strings.notEmpty(text), "text is empty");

		SmsManager.getDefault().sendTextMessage(num, null, text, null, null);
	}
}
