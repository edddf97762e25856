/*
 * Tests password recovery by SMS and password change, including the change screen's refusals. The
 * @Before method signs in 20001 with password 123456 and number 13900001111, and the tests check
 * those values on the server. modifyScreen opens the change screen from the ApplicationActivity
 * row, and modify fills its three fields and confirms.
 */
package com.selroria.ipcall534.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.activity.ApplicationActivity;
import com.selroria.ipcall534.activity.GetPwdActivity;
import com.selroria.ipcall534.activity.ModifyPwdActivity;
import com.selroria.ipcall534.setting.UserSetting;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import server.Account;

public class PasswordTest extends AccountTest {
	Account account;

	@Before
	public void signIn() {
		// The third argument is the number that the recovery test types and expects as the SMS
		// receiver.
		account = signIn("20001", "123456", "13900001111");
	}

	static ModifyPwdActivity modifyScreen() {
		ApplicationActivity app = launch(ApplicationActivity.class, null).get();
		touch(app.findViewById(R.id.setting_modify_password_layout));
		return startedScreen(ModifyPwdActivity.class);
	}

	static void modify(ModifyPwdActivity m, String old, String pwd, String again) {
		type(m, R.id.modify_pwd_old_pwd_input, old);
		type(m, R.id.modify_pwd_new_pwd_input, pwd);
		type(m, R.id.modify_pwd_new_pwd_input_again, again);
		click(m, R.id.modify_pwd_btn_ok);
	}

	@Test
	public void lostPasswordIsSentBySms() throws Exception {
		ApplicationActivity app = launch(ApplicationActivity.class, null).get();
		touch(app.findViewById(R.id.setting_getback_password_layout));
		GetPwdActivity get = startedScreen(GetPwdActivity.class);
		type(get, R.id.get_pwd_number_input, "13900001111");
		click(get, R.id.get_pwd_btn_ok);
		String sent = get.getString(R.string.get_pwd_sent, "13900001111");
		await(() -> sent.equals(dialogMessage()));
		// The fake server stores each sent SMS as JSON with a receiver array and content; only one
		// is expected here.
		JSONObject sms = server.smses.get(0);
		assertEquals("13900001111", sms.getJSONArray("receiver").getString(0));
		// The SMS carries the current password set at sign-in.
		assertTrue(sms.getString("content").contains("123456"));
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(get.isFinishing());
	}

	@Test
	public void changedPasswordIsStoredAndShown() {
		ModifyPwdActivity m = modifyScreen();
		modify(m, "123456", "654321", "654321");
		// The expected dialog text is the modify_new_password string followed directly by the new
		// password.
		String shown = m.getString(R.string.modify_new_password) + "654321";
		await(() -> shown.equals(dialogMessage()));
		assertEquals("654321", account.pwd);
		// The new password must reach both the server record and the local setting.
		assertEquals("654321", UserSetting.getPwd());
	}

	@Test
	public void eachPasswordRuleRefusesItsCase() {
		// Each case is old, new and repeated new, paired by index with a reason. A wrong old value
		// "12345a" pairs with modify_password_point, and new equal to old with modify_input_err. A
		// mismatched repeat "654322" pairs with modify_input_pwd_err, and a four-digit new
		// password with modify_password_length_error.
		String[][] cases = { { "12345a", "654321", "654321" }, { "123456", "123456", "123456" },
				{ "123456", "654321", "654322" }, { "123456", "6543", "6543" } };
		int[] reasons = { R.string.modify_password_point, R.string.modify_input_err, R.string.modify_input_pwd_err,
				R.string.modify_password_length_error };
		// One screen serves all four cases, so each refusal must leave it open for the next.
		ModifyPwdActivity m = modifyScreen();
		for (int i = 0; i < cases.length; i++) {
			modify(m, cases[i][0], cases[i][1], cases[i][2]);
			assertEquals(m.getString(reasons[i]), dialogMessage());
		}
		// After every refusal the server still holds the sign-in password.
		assertEquals("123456", account.pwd);
	}
}
