/*
 * Tests placing calls from the dial pad, a tel: launch, a matched contact and direct calls to
 * showSipCallScreenActivity, in call-back and net mode. Each test checks what the fake server
 * records, the call-log rows written, and the dialogs shown on refusal or network failure.
 * CallTest's setup gives the account a base of 5 and a SIP address. A waited-for balance text with
 * 5.00 therefore marks a call the server accepted.
 */
package com.selroria.ipcall534.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.activity.MainActivity;
import com.selroria.ipcall534.activity.SipCallScreenActivity;
import com.selroria.ipcall534.contact.ContactLoader;
import com.selroria.ipcall534.host.Contacts;
import com.selroria.ipcall534.setting.UserSetting;

import java.math.BigDecimal;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

public class OutgoingCallTest extends CallTest {

	/** Dial pad, call-back mode: the server records the call, the rates are shown, the phone's call state ends the screen. */
	@Test
	public void dialPadCallBackFollowsThePhone() throws Exception {
		// A stored caller lets the call go out without the caller dialog that the tel: test meets.
		UserSetting.putCaller("13900000001");
		Activity dial = startApp().get().getCurrentActivity();
		for (int id : new int[] { R.id.dial_key_1, R.id.dial_key_0, R.id.dial_key_0, R.id.dial_key_8, R.id.dial_key_6 }) {
			dial.findViewById(id).performClick();
		}
		dial.findViewById(R.id.dial_call).performClick();
		SipCallScreenActivity screen = next(SipCallScreenActivity.class);
		await(() -> shown(screen).contains("余额5.00元"));
		JSONObject call = server.calls.get(0);
		// Caller, called number and network are joined. With no mode set the network is "back",
		// giving "13900000001|10086|back".
		assertEquals("13900000001|10086|back", call.get("caller") + "|" + call.get("called") + "|" + call.get("network"));

		ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
		// The call-back rings the phone: ringing and then offhook keep the screen, and only idle,
		// the end of the phone call, finishes it.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "02000000000");
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "02000000000");
		assertTrue(!screen.isFinishing());
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		assertTrue(screen.isFinishing());
	}

	/** A tel: launch with no caller stored asks for the user's number, calls with it; the end button writes the call log. */
	@Test
	public void telLaunchAsksForCallerAndEndWritesLog() throws Exception {
		// The dash is dropped, so the call goes to 10086, as the log row shows. With no caller
		// stored, the screen asks for one.
		startApp(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:100-86")));
		SipCallScreenActivity screen = next(SipCallScreenActivity.class);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("13700000002");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> shown(screen).contains("余额5.00元"));
		assertEquals("13700000002", server.calls.get(0).get("caller"));
		// The number typed in the dialog is both sent as caller and stored for later calls.
		assertEquals("13700000002", UserSetting.getCaller());

		screen.findViewById(R.id.sipcall_onlyend).performClick();
		assertTrue(screen.isFinishing());
		ContentValues log = callLog().get(0).getContentValues();
		// CallLog type 2 is OUTGOING_TYPE, so one outgoing row for 10086 is written when the end
		// button is pressed.
		assertEquals("10086|2", log.get(CallLog.Calls.NUMBER) + "|" + log.get(CallLog.Calls.TYPE));
	}

	/** A contact matched on the dial pad is called, and the call screen shows its name. */
	@Test
	public void contactFromDialPad() throws Exception {
		Contacts.install();
		Contacts.contact(1, "张三", "13912345678", false);
		UserSetting.putCaller("13900000001");
		Activity dial = startApp().get().getCurrentActivity();
		// The keys are pressed only once the loader matches "139", so the list has the contact's
		// row to click.
		await(() -> !ContactLoader.getInstance().matcher("139").isEmpty());
		for (int id : new int[] { R.id.dial_key_1, R.id.dial_key_3, R.id.dial_key_9 }) {
			dial.findViewById(id).performClick();
		}
		ListView matches = (ListView) dial.findViewById(R.id.dial_match_list);
		// Clicking row 0 calls that contact's number and not the typed digits.
		matches.performItemClick(matches.getChildAt(0), 0, 0);
		SipCallScreenActivity screen = next(SipCallScreenActivity.class);
		await(() -> !server.calls.isEmpty());
		assertEquals("13912345678", server.calls.get(0).get("called"));
		assertTrue(shown(screen).contains("张三"));
	}

	/** A net call the server refuses (err "3") offers call-back; taking it calls again with call type "0". */
	@Test
	public void refusedNetCallOffersCallBack() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		UserSetting.setCallMode("wifi");
		UserSetting.putCaller("13900000001");
		// SIP is marked registered, so the call goes straight to the net call. A base of zero
		// makes the server refuse it with the message checked below.
		MainActivity.SIPState = MainActivity.SIPSUCCEED;
		account.base = BigDecimal.ZERO;
		SipCallScreenActivity.showSipCallScreenActivity(app, null, "10086", true);
		next(SipCallScreenActivity.class);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("余额不足，请充值", dialogMessage());
		assertEquals("转为回拨", offer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// Credit is restored before the call-back is accepted, so the second call succeeds and is
		// recorded with call type "0".
		account.base = new BigDecimal("5");
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> !server.calls.isEmpty());
		assertEquals("0", server.calls.get(0).get("calltype"));
	}

	/** An unreachable server, or no network at all, shows the network dialog, whose OK ends the screen. */
	@Test
	public void failedNetworkShowsDialog() {
		UserSetting.putCaller("13900000001");
		// With the fake server stopped, the call screen's request fails and shows net_exception;
		// that dialog's OK ends the screen.
		server.stop();
		SipCallScreenActivity.showSipCallScreenActivity(app, null, "10086", true);
		SipCallScreenActivity screen = next(SipCallScreenActivity.class);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.net_exception), dialogMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(screen::isFinishing);

		// With no network the same message is checked at once, with no wait, after the screen
		// starts.
		network(null);
		SipCallScreenActivity.showSipCallScreenActivity(app, null, "10086", true);
		next(SipCallScreenActivity.class);
		assertEquals(app.getString(R.string.net_exception),
				dialogMessage());

		// net mode: the login before SIP registration meets the unreachable server
		network(ConnectivityManager.TYPE_WIFI);
		UserSetting.setCallMode("wifi");
		// The earlier dialog is kept so the wait below needs a new one; getLatestAlertDialog would
		// otherwise still return the old dialog.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		SipCallScreenActivity.showSipCallScreenActivity(app, null, "10086", true);
		next(SipCallScreenActivity.class);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		assertEquals(app.getString(R.string.net_exception), dialogMessage());
	}

}
