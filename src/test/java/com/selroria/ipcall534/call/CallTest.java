package com.selroria.ipcall534.call;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.selroria.ipcall534.activity.MainActivity;
import com.selroria.ipcall534.host.AppTest;
import com.selroria.ipcall534.sip.SQTSipManger;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import server.Account;

/** The calls' tests: a logged-in account with credit, and the app's SIP singleton made anew for each test's app. */
public abstract class CallTest extends AppTest {
	protected Application app;
	protected Account account;

	@Before
	public void signIn() throws Exception {
		app = RuntimeEnvironment.getApplication();
		set(SQTSipManger.class, "sqtsipmanger", null);
		MainActivity.SIPState = MainActivity.SIPFAILED;
		account = signIn("20001", "pw1234", "13900000001");
		account.base = new BigDecimal("5");
		account.sipUrl = "127.0.0.1:5060";
	}

	/** The call log rows the app wrote. */
	static List<ShadowContentResolver.InsertStatement> callLog() {
		return shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements();
	}
}
