package com.selroria.ipcall534.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selroria.ipcall534.activity.SipCallScreenActivity;
import com.selroria.ipcall534.service.MsgDlgService;
import com.selroria.ipcall534.setting.UserSetting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** A number dialled in the system dialler is held back, and the app asks how to call it. */
public class SystemDialTest extends CallTest {
	String passedOn;

	/** Dials 10086 in the system dialler; gives the number the system would go on to call. */
	String dial() {
		passedOn = "unset";
		app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "10086"),
				null, new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						passedOn = getResultData();
					}
				}, null, Activity.RESULT_OK, "10086", null);
		await(() -> !"unset".equals(passedOn));
		return passedOn;
	}

	void dialAndChoose(int item) {
		assertNull(dial());
		Intent chooser = shadowOf(app).getNextStartedService();
		Robolectric.buildService(MsgDlgService.class, chooser).create().startCommand(0, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void callThroughTheApp() throws Exception {
		UserSetting.putCaller("13900000001");
		dialAndChoose(0);
		next(SipCallScreenActivity.class);
		await(() -> !server.calls.isEmpty());
		assertEquals("10086", server.calls.get(0).get("called"));
	}

	/** The system call goes out, and its own broadcast is let through. */
	@Test
	public void letTheSystemDial() {
		dialAndChoose(1);
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:10086", call.getAction() + " " + call.getData());
		assertEquals("10086", dial());
		assertNull(shadowOf(app).getNextStartedService());
	}
}
