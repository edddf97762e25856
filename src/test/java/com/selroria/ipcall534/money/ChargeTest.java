/*
 * Covers the charge tab's entries: the mobile card path with a server-side success, a wrong
 * password and a local refusal of an empty field, the login screen for a user not signed in, the
 * payment plugin check, the more link, the info web view and the charge explanation screen. Most
 * cases sign in, open tab 2 and tap a row, then read the intent that was started or launch the
 * screen it names. Results are read from toasts, dialog messages or the account object on the
 * server side.
 */
package com.selroria.ipcall534.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.activity.AlipyActivity;
import com.selroria.ipcall534.activity.ChargeDeclareActivity;
import com.selroria.ipcall534.activity.ChargeEntryActivity;
import com.selroria.ipcall534.activity.LoginActivity;
import com.selroria.ipcall534.alipay.MobileSecurePayHelper;
import com.selroria.ipcall534.setting.MsgSetting;
import com.selroria.ipcall534.setting.UserSetting;
import com.selroria.ipcall534.util.Strings;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ChargeTest extends MoneyTest {

	/** Opens the charge tab's mobile card item and gives the entry screen. */
	Activity mobileCardEntry() {
		touch(tab(2), R.id.charge_mobile_layout);
		// Tapping a row only records the started intent, so it is checked here and the screen is
		// launched by hand below.
		Intent intent = started();
		assertEquals(ChargeEntryActivity.class.getName(), intent.getComponent().getClassName());
		// The mobile card row sends charge_type 0; the default of -1 makes a missing extra fail
		// this check.
		assertEquals(0, intent.getIntExtra("charge_type", -1));
		return launch(ChargeEntryActivity.class, intent).get();
	}

	/**
	 * Types the card number and password and presses OK; callers then read either a toast, when
	 * the screen refuses locally, or a dialog, when the request went to the server.
	 */
	static void fill(Activity entry, String num, String pwd) {
		((EditText) entry.findViewById(R.id.charge_entry_card_num)).setText(num);
		((EditText) entry.findViewById(R.id.charge_entry_card_pwd)).setText(pwd);
		entry.findViewById(R.id.charge_entry_ok).performClick();
	}

	@Test
	public void cardChargeShowsTheServersReason() throws Exception {
		login();
		// Registers a card by number and password with a value of 50.
		server.addCard("1111222233334444", "556677", "50");
		Activity entry = mobileCardEntry();
		assertTrue(shown(entry).contains("移动充值卡"));
		((EditText) entry.findViewById(R.id.charge_entry_notify_num)).setText("13900000009");
		fill(entry, "1111222233334444", "556677");
		// The success dialog shows the value with two decimals, and the same 50 is added to the
		// base account.
		await(() -> dialogMessage().contains("充值成功50.00元"));
		assertEquals(0, account.base.compareTo(new BigDecimal(50)));
		// The number typed into the notify field becomes the first receiver of the SMS the server
		// records.
		assertEquals("13900000009", server.smses.get(0).getJSONArray("receiver").get(0));
	}

	@Test
	public void wrongCardIsRefusedByTheServer() {
		login();
		server.addCard("1111222233334444", "556677", "50");
		fill(mobileCardEntry(), "1111222233334444", "000000");
		await(() -> dialogMessage().contains("充值卡号或密码错误"));
		// A signum of 0 means the base account is still zero after the refusal.
		assertEquals(0, account.base.signum());
	}

	@Test
	public void emptyCardFieldIsRefusedBeforeAnyRequest() {
		login();
		// An empty password is enough for the local check: a toast asks for both fields and no
		// dialog is opened at all.
		fill(mobileCardEntry(), "1111222233334444", "");
		assertEquals("请输入充值卡的卡号和密码", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void notLoggedInChargeOpensLogin() {
		server.manualReg = true;
		// No login() here, so tapping a charge row starts the login screen instead of the charge
		// entry.
		touch(tab(2), R.id.charge_union_layout);
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void alipayOpensOnlyWithThePluginAndNeverPays() {
		login();
		Activity charge = tab(2);
		touch(charge, R.id.charge_alipay_layout);
		// Without the plugin package installed, nothing is started and a toast asks for it.
		assertNull(started());
		assertEquals("请先安装支付宝安全支付服务", ShadowToast.getTextOfLatestToast());

		PackageInfo plugin = new PackageInfo();
		plugin.packageName = MobileSecurePayHelper.PLUGIN_PACKAGE;
		// Installing a package under the plugin's name in the shadow package manager is what lets
		// the second tap open the pay screen.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(plugin);
		touch(charge, R.id.charge_alipay_layout);
		Activity alipay = startedScreen(AlipyActivity.class);
		((EditText) alipay.findViewById(R.id.alipy_amount)).setText("100");
		alipay.findViewById(R.id.alipy_pay).performClick();
		// The pay button ends on the unfinished-payment message, and the base account stays at
		// zero.
		assertEquals("支付未完成，账户没有充值。", dialogMessage());
		assertEquals(0, account.base.signum());
	}

	@Test
	public void moreOpensTheChargePage() {
		login();
		touch(tab(2), R.id.charge_more_layout);
		Intent web = started();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The charge page URL carries the uid that login() signed in with.
		assertEquals("http://www.callapp.example/charge?uid=20001", web.getDataString());
		assertTrue(UserSetting.isNeedBalance());
	}

	@Test
	public void infoViewShowsTheServersFavourElseSecretTxt() throws Exception {
		login();
		WebView info = tab(2).findViewById(R.id.charge_new_info);
		// Before the server holds any message, the info view already loads text containing this
		// phrase.
		assertTrue(shadowOf(info).getLastLoadDataWithBaseURL().data.contains("充值越多，送得越多"));

		server.addMessage("1", "本周优惠", "充值100元送20元", "2024-05-01");
		// A tab=3 link delivered to the running main screen leads to the message being stored as
		// the favour text, which the test waits for.
		main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tab=3")));
		await(() -> Strings.notEmpty(MsgSetting.getFavour()));
		main.get().getTabHost().setCurrentTab(2);
		// Back on tab 2, the view's data is exactly the message body and no longer the built-in
		// text.
		assertEquals("充值100元送20元", shadowOf(info).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void chargeDeclareRowShowsTheExplanation() {
		// No sign-in is needed for the explanation row.
		touch(tab(3), R.id.setting_charge_declare_layout);
		Activity declare = startedScreen(ChargeDeclareActivity.class);
		assertTrue(shown(declare).contains("充值卡充值"));
	}
}
