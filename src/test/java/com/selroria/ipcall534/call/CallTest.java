package com.selroria.ipcall534.call;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.selroria.ipcall534.activity.MainActivity;
import com.selroria.ipcall534.host.AppTest;
import com.selroria.ipcall534.setting.UserSetting;
import com.selroria.ipcall534.sip.SQTSipManger;

import java.lang.reflect.Field;
import java.math.BigDecimal;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.Account;

/** The calls' tests: a logged-in account with credit, and the app's SIP singleton made anew for each test's app. */
public abstract class CallTest extends AppTest {
	protected Application app;
	protected Account account;

	@Before
	public void signIn() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Field sip = SQTSipManger.class.getDeclaredField("sqtsipmanger");
		sip.setAccessible(true);
		sip.set(null, null);
		MainActivity.SIPState = MainActivity.SIPFAILED;
		account = server.addAccount("20001", "pw1234", "13900000001");
		account.base = new BigDecimal("5");
		account.sipUrl = "127.0.0.1:5060";
		UserSetting.putUid("20001");
		UserSetting.putPwd("pw1234");
		skipGuide();
	}

	/** null for no network, else ConnectivityManager.TYPE_WIFI or TYPE_MOBILE. */
	protected void network(Integer type) {
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type == null ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
						NetworkInfo.State.CONNECTED));
	}

	protected MainActivity startApp() {
		return launch(MainActivity.class, new Intent(Intent.ACTION_MAIN)).get();
	}

	/** The next screen started of the given class, launched as Android would. */
	protected <T extends Activity> T next(Class<T> cls) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		do {
			started = started();
		} while (started != null && !cls.getName().equals(started.getComponent().getClassName()));
		return started == null ? null : launch(cls, started).get();
	}

	protected static String shown(Activity activity) {
		return visibleText(activity.getWindow().getDecorView());
	}
}
