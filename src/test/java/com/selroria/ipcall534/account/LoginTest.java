/*
 * Drives the login and manual registration screens against the server and checks what they store
 * in UserSetting and what they show. prompted starts a phone the server won't register and waits
 * for the register prompt. The prompt's positive button leads to login and its negative button to
 * manual registration.
 */
package com.selroria.ipcall534.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.activity.LoginActivity;
import com.selroria.ipcall534.activity.MainActivity;
import com.selroria.ipcall534.activity.RegistedGuideActivity;
import com.selroria.ipcall534.activity.RegisterManuActivity;
import com.selroria.ipcall534.setting.AppSetting;
import com.selroria.ipcall534.setting.UserSetting;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Account;

public class LoginTest extends AccountTest {

	/** A phone the server won't register by itself: the register prompt's two ways. */
	ActivityController<MainActivity> prompted() {
		// With manualReg set, the server does not register the phone, so the app asks the user to
		// register instead.
		server.manualReg = true;
		ActivityController<MainActivity> main = startApp();
		await(AppSetting::isManuReg);
		assertEquals(main.get().getString(R.string.register_first_tip), dialogMessage());
		return main;
	}

	@Test
	public void loginStoresAccountAndIsWelcomed() {
		// The account has uid 20001, password 123456 and number 13900001111; the login below uses
		// the number, not the uid.
		server.addAccount("20001", "123456", "13900001111").sipId = "sip20001";
		ActivityController<MainActivity> main = prompted();
		press(AlertDialog.BUTTON_POSITIVE);
		LoginActivity login = startedScreen(LoginActivity.class);
		type(login, R.id.login_account_input, "13900001111");
		type(login, R.id.login_pwd_input, "123456");
		click(login, R.id.login_btn_ok);
		await(login::isFinishing);
		assertEquals("20001", UserSetting.getUid());
		assertEquals("123456", UserSetting.getPwd());
		assertEquals("sip20001", UserSetting.getSipid());
		// isLogin is "1" right after login; resuming MainActivity shows the welcome toast and
		// resets it to "0".
		assertEquals("1", UserSetting.isLogin());
		main.pause().resume();
		assertEquals(login.getString(R.string.common_welcome), ShadowToast.getTextOfLatestToast());
		assertEquals("0", UserSetting.isLogin());
	}

	@Test
	public void manualRegistrationStoresAccountAndShowsNewUserGuide() {
		ActivityController<MainActivity> main = prompted();
		press(AlertDialog.BUTTON_NEGATIVE);
		RegisterManuActivity reg = startedScreen(RegisterManuActivity.class);
		type(reg, R.id.register_manu_number_input, "13800001234");
		click(reg, R.id.register_manu_btn_ok);
		await(reg::isFinishing);
		Account a = server.accounts.get(UserSetting.getUid());
		assertEquals("13800001234", a.number);
		// The password the app stored is the one the server created for the new account.
		assertEquals(a.pwd, UserSetting.getPwd());
		main.pause().resume();
		startedScreen(RegistedGuideActivity.class);
	}

	@Test
	public void wrongPasswordShowsServersReasonAndKeepsAccount() {
		// The user is already signed in as 20001 and then tries to log in as 20002 with 20001's
		// password.
		signIn("20001", "123456", "");
		server.addAccount("20002", "222222", "");
		MainActivity main = startApp().get();
		// Tab 3 holds the account button that opens LoginActivity.
		main.getTabHost().setCurrentTab(3);
		click(main.getCurrentActivity(), R.id.setting_account_btn);
		LoginActivity login = startedScreen(LoginActivity.class);
		type(login, R.id.login_account_input, "20002");
		type(login, R.id.login_pwd_input, "123456");
		click(login, R.id.login_btn_ok);
		// The dialog shows the server's own reason text, and the failed login keeps the screen
		// open and the old uid.
		await(() -> "密码错误".equals(dialogMessage()));
		assertFalse(login.isFinishing());
		assertEquals("20001", UserSetting.getUid());
	}

	@Test
	public void emptyFieldIsRefusedBeforeAnyRequest() {
		LoginActivity login = launch(LoginActivity.class, null).get();
		for (String[] fields : new String[][] { { "", "123456" }, { "20001", "" } }) {
			type(login, R.id.login_account_input, fields[0]);
			type(login, R.id.login_pwd_input, fields[1]);
			click(login, R.id.login_btn_ok);
			assertEquals(login.getString(R.string.login_input_empty), dialogMessage());
		}
		// No progress dialog at all means the empty-field check stopped the login before any
		// request started.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof ProgressDialog);
		}
	}
}
