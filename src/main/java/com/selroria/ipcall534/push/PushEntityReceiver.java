/*
 * Receives callbacks from the push agent library and forwards them inside the app as broadcasts
 * limited to this package. A new token goes out with the HANDLE action under the token extra. A
 * pushed message is turned into a String with the platform default charset and sent with the
 * HANDLEMSG action under push_content. PushHandlerReceiver listens for both actions and reads the
 * same keys.
 */
package com.selroria.ipcall534.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.huawei.android.pushagent.PushReceiver;

public class PushEntityReceiver extends PushReceiver {
	@Override
	public void onPushMsg(final Context gctx, final byte[] content, final String token) {
		Log.d("PushTest", "msg content:" + new String(content) + "token:" + token);
		sendToDisrtbute(gctx, content);
	}
	
	@Override
	public void onToken(final Context gctx, final String token) {
		Log.d("PushTest", "token:" + token);
		saveToken(gctx, token);
	}
	
	@Override
	public void onPushState(final Context context, final boolean state) {
		Log.d("PushTest", "onPushState:" + state);
		super.onPushState(context, state);
	}
	
	private void saveToken(final Context gctx,final String token) {
		final Intent intent = new Intent("com.huawei.android.push.intent.HANDLE");
		intent.setPackage(gctx.getPackageName());
		intent.putExtra("token", token);
		gctx.sendBroadcast(intent);
	}
	
	private void sendToDisrtbute(final Context gctx,final byte[] content) {
		final Intent intentmsg = new Intent("com.huawei.android.push.intent.HANDLEMSG");
		intentmsg.setPackage(gctx.getPackageName());
		intentmsg.putExtra("push_content",new String(content));
		gctx.sendBroadcast(intentmsg);
	}
	
	
}
