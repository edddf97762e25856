package com.selroria.ipcall534.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selroria.ipcall534.activity.MainActivity;
import com.selroria.ipcall534.main.BuildConfig;
import com.selroria.ipcall534.main.Settings;
import com.selroria.ipcall534.setting.AppSetting;
import com.selroria.ipcall534.setting.UserSetting;

import java.lang.reflect.Field;
import java.util.ConcurrentModificationException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.Account;
import server.AccountServer;

/**
 * Base of the app's tests: the stand-in account server on a free loopback port, the app's server setting pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected AccountServer server;

	@Before
	public void startServer() throws Exception {
		server = new AccountServer();
		server.start(0);
		Settings.putString(BuildConfig.URL_BASE_KEY, server.host());
		// the framework keeps one SmsManager for the whole run: forget what an earlier test sent
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	@After
	public void stopServer() throws InterruptedException {
		// The app's tasks outlive the test (GetNumTask polls for up to 28 s): they end on this test's server,
		// so that none of them writes into the next test's settings.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 30000;
		while (pool.getActiveCount() > 0 && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		server.stop();
	}

	/** Runs the main looper (tasks work on real threads) until the condition holds. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (condition.getAsBoolean()) {
					return;
				}
			} catch (ConcurrentModificationException e) {
				// an app thread added to what the condition reads (say, a broadcast): ask again
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out; latest dialog: " + dialogMessage());
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** A signed-in account on the stand-in server: the app keeps its uid and password. */
	protected Account signIn(String uid, String pwd, String number) {
		Account account = server.addAccount(uid, pwd, number);
		UserSetting.putUid(uid);
		UserSetting.putPwd(pwd);
		return account;
	}

	/** null for no network, else ConnectivityManager.TYPE_WIFI or TYPE_MOBILE. */
	public static void network(Integer type) {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
				.setActiveNetworkInfo(type == null ? null
						: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
								NetworkInfo.State.CONNECTED));
	}

	/** Sets a static field, as a new process of the app would find it. */
	public static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Starts the app past its guide, as the launcher does. */
	public static ActivityController<MainActivity> startApp() {
		return startApp(new Intent(Intent.ACTION_MAIN));
	}

	/** Starts the app past its guide (marked as seen) with this intent, such as a link's. */
	public static ActivityController<MainActivity> startApp(Intent intent) {
		AppSetting.putAppVer(BuildConfig.getAppVer());
		return launch(MainActivity.class, intent);
	}

	public static <T extends Activity> ActivityController<T> launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** A press and release, as the rows that act on ACTION_UP take it. */
	public static void touch(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses and releases a touch row of a screen. */
	public static void touch(Activity screen, int id) {
		touch(screen.findViewById(id));
	}

	/** The next screen the app started, or null. */
	public static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The screen the app started last, which must be of this class, built as the system would. */
	public static <T extends Activity> T startedScreen(Class<T> cls) {
		Intent intent = started();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return launch(cls, intent).get();
	}

	/** The next screen started of the given class (others started before it are passed over), or null. */
	public static <T extends Activity> T next(Class<T> cls) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		do {
			started = started();
		} while (started != null && !cls.getName().equals(started.getComponent().getClassName()));
		return started == null ? null : launch(cls, started).get();
	}

	/** The message of the latest dialog, or "". */
	public static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** The texts shown on a screen. */
	public static String shown(Activity activity) {
		return visibleText(activity.getWindow().getDecorView());
	}

	/** The texts of the shown TextViews (buttons too) under a view, one per line. */
	public static String visibleText(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
