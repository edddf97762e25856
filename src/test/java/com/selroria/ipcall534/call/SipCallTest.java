package com.selroria.ipcall534.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.ContentValues;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.activity.MainActivity;
import com.selroria.ipcall534.activity.SipCallScreenActivity;
import com.selroria.ipcall534.setting.UserSetting;
import com.selroria.ipcall534.sip.SQTSipManger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

public class SipCallTest extends CallTest {
	static final String PROFILE = "sip:20001@127.0.0.1:5060";

	@Before
	public void wifiNetMode() {
		network(ConnectivityManager.TYPE_WIFI);
		UserSetting.setCallMode("wifi");
		UserSetting.putCaller("13900000001");
	}

	/** Not yet registered: the call screen logs in, registers SIP, and on the first success places the net call. */
	@Test
	public void netCallRegistersFirst() throws Exception {
		SipCallScreenActivity.showSipCallScreenActivity(app, null, "10086", true);
		SipCallScreenActivity screen = next(SipCallScreenActivity.class);
		await(() -> shown(screen).contains("余额5.00元"));
		assertEquals("wifi", server.calls.get(0).get("network"));
		assertTrue(shown(screen).contains(app.getString(R.string.calling_wifi_to_net)));
		assertEquals(MainActivity.SIPSUCCEED, MainActivity.SIPState);

		// the SIP server given as a host alone registers as well
		account.sipUrl = "127.0.0.1";
		MainActivity.SIPState = MainActivity.SIPFAILED;
		SipCallScreenActivity.showSipCallScreenActivity(app, null, "10086", true);
		next(SipCallScreenActivity.class);
		await(() -> server.calls.size() == 2);
		assertEquals("wifi", server.calls.get(1).get("network"));
	}

	/** The SIP server refuses the registration: the call screen says so and places the call by call-back. */
	@Test
	public void failedRegistrationFallsBackToCallBack() throws Exception {
		// no host: the profile gets no domain, and the SIP server refuses it
		account.sipUrl = ":5060";
		SipCallScreenActivity.showSipCallScreenActivity(app, null, "10086", true);
		next(SipCallScreenActivity.class);
		await(() -> !server.calls.isEmpty());
		assertTrue(ShadowToast.showedToast("网络直拨失败"));
		assertEquals("back", server.calls.get(0).get("network"));
	}

	/** The app's own call comes back over SIP and is answered at once; a call from 8001 is the server's hang-up. */
	@Test
	public void placedCallAutoAnsweredAndHungUpRemotely() throws Exception {
		registeredApp();
		SipCallScreenActivity.showSipCallScreenActivity(app, null, "10086", true);
		SipCallScreenActivity screen = next(SipCallScreenActivity.class);
		await(() -> !server.calls.isEmpty());
		SQTSipManger.getInstant(app).getSipManager().receiveCall(PROFILE, "10086");
		assertNull(next(SipCallScreenActivity.class));
		assertFalse(screen.isFinishing());

		SQTSipManger.getInstant(app).getSipManager().receiveCall(PROFILE, "8001");
		await(screen::isFinishing);
		ContentValues log = callLog().get(0).getContentValues();
		assertEquals("10086|2", log.get(CallLog.Calls.NUMBER) + "|" + log.get(CallLog.Calls.TYPE));
	}

	/** Another's call opens the answer screen: answer then end, or refuse; each ends the screen and logs an incoming call. */
	@Test
	public void incomingCallAnswerOrRefuse() throws Exception {
		registeredApp();
		SQTSipManger.getInstant(app).getSipManager().receiveCall(PROFILE, "+86 138 0013 8000");
		SipCallScreenActivity screen = next(SipCallScreenActivity.class);
		assertTrue(shown(screen).contains("8613800138000"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.sipcall_anwser).getVisibility());
		screen.findViewById(R.id.answer_sipcall).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.sipcall_onlyend).getVisibility());
		screen.findViewById(R.id.sipcall_onlyend).performClick();
		await(screen::isFinishing);
		ContentValues log = callLog().get(0).getContentValues();
		assertEquals("8613800138000|1", log.get(CallLog.Calls.NUMBER) + "|" + log.get(CallLog.Calls.TYPE));

		// near the ear the screen goes black, after a pause too; once the screen is gone the phone may sleep and lock again
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(proximity).setMaximumRange(5);
		shadowOf(app.getSystemService(SensorManager.class)).addSensor(proximity);
		SQTSipManger.getInstant(app).getSipManager().receiveCall(PROFILE, "13700000002");
		shadowOf(Looper.getMainLooper()).idle();
		ActivityController<SipCallScreenActivity> ringing = launch(SipCallScreenActivity.class, started());
		SipCallScreenActivity second = ringing.pause().resume().get();
		shadowOf(app.getSystemService(SensorManager.class)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(proximity, new float[] { 0 }).build());
		assertEquals(View.VISIBLE, second.findViewById(R.id.just_black_screen).getVisibility());
		second.findViewById(R.id.refuse_sipcall).performClick();
		await(second::isFinishing);
		assertEquals(2, callLog().size());
		ringing.pause().stop().destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(shadowOf(app.getSystemService(KeyguardManager.class).newKeyguardLock("test")).isEnabled());

		// a caller whose profile has no display name rings with its user name
		SQTSipManger.getInstant(app).getSipManager().receiveCall(PROFILE, "13700000003", null);
		assertTrue(shown(next(SipCallScreenActivity.class)).contains("13700000003"));
	}

	/** The app registers SIP at start, as in net mode on wifi. */
	void registeredApp() {
		UserSetting.putSipurl(account.sipUrl);
		UserSetting.putSipid(account.sipId);
		UserSetting.putSippwd(account.sipPwd);
		startApp();
		await(() -> MainActivity.SIPState == MainActivity.SIPSUCCEED);
	}
}
