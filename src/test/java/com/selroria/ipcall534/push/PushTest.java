/*
 * Exercises the push and pull path: token recording through pull, a broadcast push whose pull
 * retries after a failing host and posts a notification, pull items stored per screen position and
 * prepared by type, sip pushes that register for an incoming call and answer it, and the idle and
 * hang content shown to the user. Each test begins as a fresh process: forgetProcess clears the
 * app's static singletons and timers before sign-in and again after the test. Pull content comes
 * from item(), which builds a show window around the current time, and handled() reads whether an
 * item at a position has been prepared.
 */
package com.selroria.ipcall534.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.huawei.android.pushagent.PushReceiver;
import com.selroria.ipcall534.R;
import com.selroria.ipcall534.activity.MainActivity;
import com.selroria.ipcall534.activity.SipCallScreenActivity;
import com.selroria.ipcall534.host.AppTest;
import com.selroria.ipcall534.main.BuildConfig;
import com.selroria.ipcall534.main.Settings;
import com.selroria.ipcall534.setting.UserSetting;
import com.selroria.ipcall534.sip.SQTSipManger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Timer;

import net.ot24.sip.ua.SipException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import server.AccountServer;

/**
 * The WebView shadow loads URLs for real, so a web item whose file is not served gets an error
 * while the others complete.
 */
@Config(shadows = LoadingWebView.class)
public class PushTest extends AppTest {
	Application app;

	@Before
	public void signIn() throws Exception {
		// Run before sign-in as well, so statics left by an earlier test in the same process are
		// gone.
		forgetProcess();
		app = RuntimeEnvironment.getApplication();
		signIn("10001", "pw", "13700000000");
	}

	/** A new process: the app's singletons and statics start empty, as on a device. */
	@After
	public void forgetProcess() throws Exception {
		// The idle event timer is cancelled before the static fields are reset.
		MainActivity.cancelEventTimer();
		set(MainActivity.class, "isStartIdleTimer", true);
		for (Class<?> c : new Class<?>[] { DbPullMessage.class, PullResourceUtil.class, WebLoad.class,
				DistributeMsg.class, SQTSipManger.class }) {
			for (Field f : c.getDeclaredFields()) {
				// Only static fields holding the class's own instance, a DbPushMsg or a Timer are
				// reset; other statics keep their values.
				if (Modifier.isStatic(f.getModifiers()) && (f.getType() == c || f.getType() == DbPushMsg.class
						|| f.getType() == Timer.class)) {
					f.setAccessible(true);
					// A timer is cancelled before its field is cleared, so its thread stops
					// running scheduled work.
					if (f.get(null) instanceof Timer) {
						((Timer) f.get(null)).cancel();
					}
					f.set(null, null);
				}
			}
		}
	}

	/** Pull content on the server: an item for a screen position, shown for an hour from now. */
	static JSONObject item(String pos, int type, String body, int count, int free) throws Exception {
		// The window begins a minute ago and ends an hour ahead (60000 and 3600000 ms), so the
		// item is live throughout a test.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		JSONObject limit = new JSONObject().put("begin", f.format(new Date(now - 60000)))
				.put("end", f.format(new Date(now + 3600000))).put("count", count).put("free", free).put("display", 1);
		return new JSONObject().put("show", new JSONObject().put("pos", pos).put("limit", limit))
				.put("content", new JSONObject().put("body", body).put("type", type));
	}

	/** The push service delivers a message to the app. */
	void push(String json) throws Exception {
		// Sent as the push receiver's broadcast, limited to the app's package, with the JSON as
		// UTF-8 bytes.
		app.sendBroadcast(new Intent(PushReceiver.ACTION_PUSH_MSG).setPackage(app.getPackageName())
				.putExtra(PushReceiver.EXTRA_MSG, json.getBytes("UTF-8")));
	}

	static boolean handled(String pos) {
		return DbPullMessage.getDbInstance(RuntimeEnvironment.getApplication()).getMessageShow(pos).isHandlerState();
	}

	@Test
	public void startGetsTokenStoresItAndRecordsItByPull() {
		startApp();
		// The flag is set once pull has recorded the token; the server then holds exactly the one
		// token the app stored.
		await(() -> Settings.getBoolean(PullTask.RECORDTMIDSUCESS, false));
		assertEquals(Arrays.asList(UserSetting.gettoken()), server.tmids);
	}

	@Test
	public void pushStoresItsPullWhichRetriesAfterAFailureAndNotifies() throws Exception {
		server.pullVer = "2024-05-01 10:00:00";
		server.pullData.put(item("idle", 1, "特惠", 1, 5));
		// Started on a free port and stopped at once, this server gives a host that no longer
		// answers.
		AccountServer down = new AccountServer();
		down.start(0);
		down.stop();
		Settings.putString(BuildConfig.SECOND_URL_BASE_KEY, down.host());
		// Delay 0 with retry 3: the first pull to the down host fails and leaves retry at 2, while
		// the notify part is posted at once.
		push("{\"v\":\"1\",\"pushid\":\"7\",\"pull\":{\"delay\":0,\"retry\":3,\"wait\":3},"
				+ "\"notify\":{\"title\":\"新活动\",\"content\":\"充值送话费\"}}");
		DbPushMsg stored = new DbPushMsg(app);
		NotificationManager bar = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		await(() -> stored.getAll().size() == 1 && stored.getAll().get(0).pull.getRetry() == 2
				&& shadowOf(bar).getAllNotifications().size() == 1);
		assertEquals("7", stored.getAll().get(0).mId);
		assertEquals("新活动", shadowOf(bar).getAllNotifications().get(0).extras.getString("android.title"));

		// Switching back to the working server lets a later retry succeed; the stored push is then
		// removed and the idle item handled.
		Settings.putString(BuildConfig.SECOND_URL_BASE_KEY, server.host());
		await(() -> stored.getAll().isEmpty() && handled("idle"));
		assertEquals("特惠", DbPullMessage.getDbInstance(app).getMessageShow("idle").getBody());
	}

	@Test
	public void sipPushesRegisterForTheCallAndTellTheCallerItIsAnswered() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		UserSetting.putSipurl("localhost:5060");
		UserSetting.putSipid("10001");
		UserSetting.putSippwd("pw");
		push("{\"sip\":\"1\"}");
		SQTSipManger sip = SQTSipManger.getInstant(app);
		// receiveCall throws NullPointerException or SipException until registration has finished,
		// so it is retried inside await.
		await(() -> {
			try {
				sip.getSipManager().receiveCall("sip:10001@localhost:5060", "13800001111");
				return true;
			} catch (NullPointerException | SipException e) {
				return false;
			}
		});
		Intent[] started = new Intent[1];
		await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		Intent answer = started[0];
		assertEquals(SipCallScreenActivity.class.getName(), answer.getComponent().getClassName());
		assertEquals("13800001111", answer.getStringExtra(SipCallScreenActivity.COMINGCALLNUMBER));

		// Push "2" makes the app broadcast the answer action that the call screen uses.
		push("{\"sip\":\"2\"}");
		await(() -> shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> SipCallScreenActivity.ANSERSIPCALL.equals(i.getAction())));
	}

	@Test
	public void pullStoresEachItemAndPreparesItByType() throws Exception {
		AccountServer pulls = new AccountServer();
		pulls.start(0);
		try {
			Settings.putString(BuildConfig.SECOND_URL_BASE_KEY, pulls.host());
			// Files served by this server, read by the image and web items below; gone.html is not
			// among them.
			pulls.files.put("open.png", new byte[] { 1, 2, 3 });
			pulls.files.put("a.html", "<p>a</p>".getBytes());
			pulls.files.put("b.html", "<p>b</p>".getBytes());
			pulls.pullVer = "2024-05-01 10:00:00";
			pulls.pullData.put(item("hang", 1, "欢迎回来", 3, 0)).put(item("open", 2, pulls.fileUrl("open.png"), 1, 0))
					.put(item("w0", 3, pulls.fileUrl("gone.html"), 1, 0))
					.put(item("w1", 3, pulls.fileUrl("a.html"), 1, 0)).put(item("w2", 3, pulls.fileUrl("b.html"), 1, 0));
			startApp();
			// The text, image and reachable web items are all prepared.
			await(() -> handled("hang") && handled("open") && handled("w1") && handled("w2"));
			// The w0 item stays unhandled because its page cannot be fetched.
			assertFalse(handled("w0"));
			// The pull version the server sent is stored once the items are in.
			assertEquals("2024-05-01 10:00:00", Settings.getString("push_pver", ""));
			// The image item's file is saved under the path built from its position, with the
			// served bytes unchanged.
			String file = new DownLoadResourceTask(app, "", "open").getResourseFilePath(app, "open");
			assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(Paths.get(file)));
		} finally {
			pulls.stop();
		}
	}

	@Test
	public void idleMainScreenShowsIdleContentWhileItsCountLasts() throws Exception {
		server.pullVer = "2024-05-01 10:00:00";
		server.pullData.put(item("idle", 1, "今日充值有礼", 1, 1));
		MainActivity main = startApp().get();
		await(() -> handled("idle"));
		// An ACTION_UP touch on the main screen is what brings up the idle dialog here.
		main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog shown = ShadowDialog.getLatestDialog();
		WebView web = (WebView) shown.findViewById(R.id.pull_resource_web);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("今日充值有礼"));
		// The item's count of 1 drops to 0 once it has been shown.
		assertEquals(0, DbPullMessage.getDbInstance(app).getMessageShow("idle").getCount());

		shown.findViewById(R.id.pull_resource_close).performClick();
		// Waits 1.5 s of real time to check the closed dialog is not shown again nor replaced by a
		// new one.
		long end = System.currentTimeMillis() + 1500;
		await(() -> System.currentTimeMillis() > end);
		assertTrue(shown == ShadowDialog.getLatestDialog() && !shown.isShowing());
	}

	@Test
	public void callBackCallEndingShowsHangContentAsToast() throws Exception {
		server.accounts.get("10001").base = new BigDecimal("5");
		UserSetting.putCaller("13700000000");
		server.pullVer = "2024-05-01 10:00:00";
		server.pullData.put(item("hang", 1, "感谢使用", 2, 0));
		startApp();
		await(() -> handled("hang"));
		// Opens the call screen for a call-back to 10086; it shows the balance of 5 with two
		// decimals.
		SipCallScreenActivity.showSipCallScreenActivity(app, null, "10086", true);
		SipCallScreenActivity screen = next(SipCallScreenActivity.class);
		await(() -> shown(screen).contains("余额5.00元"));
		ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
		// The call states go ringing, off-hook, then idle, which ends the call and shows the hang
		// item as a toast.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "02000000000");
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "02000000000");
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		assertEquals("感谢使用", ShadowToast.getTextOfLatestToast());
		// The hang item's count of 2 drops to 1 after this one showing.
		assertEquals(1, DbPullMessage.getDbInstance(app).getMessageShow("hang").getCount());
	}
}
