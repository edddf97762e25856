package com.selroria.ipcall534.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.telephony.SmsManager;

import com.selroria.ipcall534.activity.MainActivity;
import com.selroria.ipcall534.activity.RegistedGuideActivity;
import com.selroria.ipcall534.activity.RegisterManuActivity;
import com.selroria.ipcall534.host.AppTest;
import com.selroria.ipcall534.setting.AppSetting;
import com.selroria.ipcall534.setting.UserSetting;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import server.Account;

public class RegisterTest extends AppTest {

	@Test
	public void startRegistersAndBindsTheNumberBySms() throws Exception {
		// Priority "1" makes the app bind the number by an SMS to numSms.
		server.numPrio = "1";
		server.numSms = "10690001";
		ActivityController<MainActivity> main = startApp();
		// Registration runs in the background, so nothing can be checked until isRegistering turns
		// false.
		await(() -> !UserSetting.isRegistering());
		// The uid the app saved keys the server's accounts, so the password it saved must be that
		// account's.
		Account a = server.accounts.get(UserSetting.getUid());
		assertEquals(a.pwd, UserSetting.getPwd());
		// the guid it registered by is kept in the app's own files too, none of it on shared storage
		File copy = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ndipcall-data-user-guid");
		assertEquals(a.guid, new String(Files.readAllBytes(copy.toPath())));
		assertFalse(new File(Environment.getExternalStorageDirectory(), copy.getName()).exists());
		assertTrue(UserSetting.isDoRegister() && UserSetting.isNewUser() && AppSetting.isNeedNum());

		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// The SMS is sent through the default SmsManager in the background, so the test waits
		// until the shadow has recorded it.
		await(() -> sms.getLastSentTextMessageParams() != null);
		assertEquals("10690001", sms.getLastSentTextMessageParams().getDestinationAddress());
		// The server receives the app's own text from 13900001111 and binds that sender to the
		// account; the app then learns the bound number.
		server.receiveSms("13900001111", sms.getLastSentTextMessageParams().getText());
		await(() -> "13900001111".equals(UserSetting.getBindnum()));
		assertEquals("13900001111", a.number);

		// The next resume opens the guide for a newly registered user.
		main.pause().resume();
		assertEquals(RegistedGuideActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void numberByWapLookup() {
		// Priority "2" makes the app fetch numUrl, and the server answers with wapNumber.
		server.numPrio = "2";
		server.numUrl = "http://" + server.host() + "/wap/lookup";
		server.wapNumber = "13900002222";
		startApp();
		await(() -> "13900002222".equals(UserSetting.getBindnum()));
		assertEquals("13900002222", server.accounts.get(UserSetting.getUid()).number);
	}

	@Test
	public void manualRegistrationWhenTheServerSaysSo() {
		server.manualReg = true;
		ActivityController<MainActivity> main = startApp();
		await(() -> !UserSetting.isRegistering());
		assertTrue(AppSetting.isManuReg());
		// With manualReg set, no account is made and the uid stays empty.
		assertEquals("", UserSetting.getUid());
		main.pause().resume();
		AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
		// The hint's negative button leads to the manual registration screen.
		hint.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		await(() -> !hint.isShowing());
		assertEquals(RegisterManuActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
