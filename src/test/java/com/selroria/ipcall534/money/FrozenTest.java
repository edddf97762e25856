/*
 * Marks the signed-in account frozen, starts the app on tab 3 and waits until the freeze flag is
 * stored; the freeze dialog's positive button then moves to the charge tab. After a move to tab 0
 * and a pause and resume of the main screen, the app returns to tab 2 with the flag still set.
 */
package com.selroria.ipcall534.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.selroria.ipcall534.setting.AppSetting;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class FrozenTest extends MoneyTest {

	@Test
	public void frozenAccountIsSentToTheChargeTab() {
		login();
		account.frozen = true;
		startWithTab(3);
		await(AppSetting::isFreeze);
		assertEquals("账号已冻结", dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> main.get().getTabHost().getCurrentTab() == 2);

		main.get().getTabHost().setCurrentTab(0);
		// Resuming is where the frozen state sends the main screen back to the charge tab.
		main.pause().resume();
		await(() -> main.get().getTabHost().getCurrentTab() == 2);
		assertTrue(AppSetting.isFreeze());
	}
}
