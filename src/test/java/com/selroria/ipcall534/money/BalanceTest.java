/*
 * Drives the balance screen from the more tab's total-amount row against an account whose base,
 * score and one gift package are set on the server side, then claims the package and checks the
 * new gift amount, the emptied package list and the notification posted. The second case stops the
 * server before starting the app on tab 3, so the balance load fails, and checks the three-button
 * error dialog that follows.
 */
package com.selroria.ipcall534.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.activity.BalanceActivity;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.Account;

public class BalanceTest extends MoneyTest {

	@Test
	public void balanceRowShowsTheAccountAndTakesANewGift() {
		login();
		account.base = new BigDecimal("12.50");
		account.score = 40;
		// The package's end date is three days ahead (3 × 86400000 ms added to now), formatted to
		// the day only.
		String soon = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 3 * 86400000L));
		account.packages.add(new Account.GiftPackage("p1", "新手礼包", "5", soon));

		touch(tab(3), R.id.setting_total_amount_layout);
		Activity balance = startedScreen(BalanceActivity.class);
		LinearLayout packages = balance.findViewById(R.id.balance_packages);
		// The package list is filled after the screen opens, so the test waits for its single row
		// before reading any text.
		await(() -> packages.getChildCount() == 1);
		String shown = shown(balance);
		assertTrue(shown, shown.contains("基础账户：12.50元") && shown.contains("赠送账户：0.00元") && shown.contains("积分：40"));

		((Button) packages.getChildAt(0)).performClick();
		// Clicking the package button moves its value of 5 into the gift account, where it shows
		// with two decimals.
		await(() -> shown(balance).contains("赠送账户：5.00元"));
		assertTrue(account.packages.get(0).taken);
		// The claimed package is no longer listed, and its taken flag is set on the server side.
		assertEquals(0, packages.getChildCount());
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only the first posted notification is read, by the title key in its extras.
		assertEquals("到期提醒", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.title"));
	}

	@Test
	public void tabLinkRunsBalanceWithItsErrorDialog() {
		login();
		// With the server down before the app starts, the balance request cannot succeed.
		server.stop();
		startWithTab(3);
		// Waits for a dialog that also has a neutral button, which tells the error dialog apart
		// from any earlier dialog.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL) != null);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		// The tab asked for by the link stays current while the error dialog shows.
		assertEquals(3, main.get().getTabHost().getCurrentTab());
		assertEquals("重试", error.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("取消", error.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals("联系客服", error.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
	}
}
