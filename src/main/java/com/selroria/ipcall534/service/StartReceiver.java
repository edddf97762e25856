/*
 * Handles a broadcast carrying a phone number. Unless call handling is switched off or a system
 * dial was just flagged, it clears the broadcast result and starts MsgDlgService with the number
 * and channel.
 */
package com.selroria.ipcall534.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selroria.ipcall534.setting.AppSetting;
import com.selroria.ipcall534.util.Strings;

public class StartReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		if (!AppSetting.isCallBoot()){
			return;
		}
		
		//use singleton to judge
		if (ServiceFlags.getInstance().isSysCall()) {
			ServiceFlags.getInstance().markSysCall(false);
		}
		else {
			String number = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
			if (number != null && number.length() != 0) {
				//try to get the channel
				int channel = -1;
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					Object obj = bundle.get("android.intent.extra.PHONE_CHANNEL");
					if (obj != null) {
						// -1 is passed as the fallback, matching the service's default for a
						// missing channel.
						channel = Strings.parseInt(obj.toString(), -1);
					}
				}
				
				Intent i = new Intent(context, MsgDlgService.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("number", number);
				i.putExtra("channel", channel);
				// Clears the ordered broadcast's result data, so the number handed on to later
				// receivers is null.
				setResultData(null);
				context.startService(i);
			}
		}
	}
}
