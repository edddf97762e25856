/*
 * Tests the rows of the "more" tab for account 20001, which the @Before method signs in with an
 * empty third argument. It covers binding a number by SMS, binding by manual registration, and
 * opening the VIP screen from the uid row. showMoreTab must run before bindBySms or any lookup on
 * `more`, because it fills the `main` and `more` fields they use. The first test also switches to
 * a second account and binds again. It reuses the same `main` and `more`, so their order of calls
 * matters.
 */
package com.selroria.ipcall534.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.activity.LoginActivity;
import com.selroria.ipcall534.activity.MainActivity;
import com.selroria.ipcall534.activity.RegisterManuActivity;
import com.selroria.ipcall534.activity.VipDeclareActivity;
import com.selroria.ipcall534.main.BuildConfig;
import com.selroria.ipcall534.setting.UserSetting;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import server.Account;

/** The "more" tab's rows for a signed-in account: bind row and uid row. */
public class NumberTest extends AccountTest {
	/**
	 * Server-side record of the signed-in account; the tests assert on its number and family
	 * fields after the app acts.
	 */
	Account account;
	/**
	 * Kept so a test can pause and resume the main screen after another activity, as the account
	 * switch does.
	 */
	ActivityController<MainActivity> main;
	Activity more;

	@Before
	public void signIn() {
		account = signIn("20001", "123456", "");
	}

	void showMoreTab() {
		main = startApp();
		// Index 3 is the fourth tab, which MainActivityTest shows to be the settings page.
		main.get().getTabHost().setCurrentTab(3);
		more = main.get().getCurrentActivity();
	}

	/**
	 * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
	 * screen lacks it.
	 */
	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Touches the bind row and confirms; the server receives the registration SMS from this number. */
	void bindBySms(String from) {
		// The last-sent record is cleared first, so the wait below is met only by this bind's SMS
		// and not by one left from an earlier bind in the same test.
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		sms.clearLastSentTextMessageParams();
		touch(more.findViewById(R.id.setting_phone_number_layout));
		press(AlertDialog.BUTTON_POSITIVE);
		await(() -> sms.getLastSentTextMessageParams() != null);
		// The destination must equal the `server.numSms` value the test sets, here 10690000.
		assertEquals("10690000", sms.getLastSentTextMessageParams().getDestinationAddress());
		// Hands the app's SMS text to the fake server as if it came from `from`; this is what
		// binds the number.
		server.receiveSms(from, sms.getLastSentTextMessageParams().getText());
		await(() -> text(more, R.id.setting_phone_number_item).endsWith(from));
	}

	@Test
	public void bindRowBindsNumberBySms() {
		// The server answers the bind request with these values; numSms must match the destination
		// checked in bindBySms.
		server.numPrio = "1";
		server.numSms = "10690000";
		server.smsAlphabet = BuildConfig.getBase64ForSms();
		showMoreTab();
		bindBySms("13900002222");
		assertEquals("13900002222", account.number);
		assertEquals(more.getString(R.string.bindnum_success), ShadowToast.getTextOfLatestToast());
		// a second account signs in on this phone and binds its own number
		Account second = server.addAccount("20002", "654321", "");
		// The account button leads to a LoginActivity, where the second account's credentials are
		// typed.
		click(more, R.id.setting_account_btn);
		LoginActivity login = startedScreen(LoginActivity.class);
		type(login, R.id.login_account_input, "20002");
		type(login, R.id.login_pwd_input, "654321");
		click(login, R.id.login_btn_ok);
		await(login::isFinishing);
		// The main screen is paused and resumed after login finishes, as returning to it would do,
		// before the second bind reuses `more`.
		main.pause().resume();
		bindBySms("13900003333");
		assertEquals("20002", UserSetting.getUid());
		assertEquals("13900003333", second.number);
	}

	@Test
	public void bindAnsweredManuOpensManualRegistration() {
		// With this flag the bind is expected to end in RegisterManuActivity instead of an SMS.
		server.manualBind = true;
		showMoreTab();
		touch(more.findViewById(R.id.setting_phone_number_layout));
		press(AlertDialog.BUTTON_POSITIVE);
		// A one-element array holds the screen because the lambda can only capture an effectively
		// final local; the lambda assigns it as it polls.
		RegisterManuActivity[] reg = new RegisterManuActivity[1];
		await(() -> (reg[0] = next(RegisterManuActivity.class)) != null);
		type(reg[0], R.id.register_manu_number_input, "15907775555");
		click(reg[0], R.id.register_manu_btn_ok);
		await(reg[0]::isFinishing);
		assertEquals("15907775555", account.number);
		// The manual bind sets the number on the signed-in account and does not change the stored
		// uid.
		assertEquals("20001", UserSetting.getUid());
	}

	@Test
	public void uidRowShowsVipLevelAndKeepsFamilyNumbers() {
		account.vip = "2";
		account.family.add("13700000001");
		// the level the account signed in before this one left
		UserSetting.putVipValue("1");
		showMoreTab();
		more.findViewById(R.id.setting_account_ID_layout).performClick();
		VipDeclareActivity vip = startedScreen(VipDeclareActivity.class);
		await(() -> text(vip, R.id.vip_declare_family_1).equals("13700000001"));
		assertEquals(vip.getString(R.string.vip_declare_level, 2), text(vip, R.id.vip_declare_level));
		type(vip, R.id.vip_declare_family_2, "13700000002");
		click(vip, R.id.vip_declare_btn_ok);
		String saved = vip.getString(R.string.vip_declare_saved);
		await(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
		// After saving, the server holds both numbers in field order: the one shown from the
		// server, then the one typed.
		assertEquals(Arrays.asList("13700000001", "13700000002"), account.family);
		assertEquals("13700000002", text(vip, R.id.vip_declare_family_2));
	}
}
