package com.selroria.ipcall534.social;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.activity.MainActivity;
import com.selroria.ipcall534.activity.RecommendListActivity;
import com.selroria.ipcall534.host.AppTest;
import com.selroria.ipcall534.host.Contacts;
import com.selroria.ipcall534.setting.UserSetting;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.Account;

/** The contacts provider the social tests fill, a logged-in account with money, and the contact picker. */
public abstract class SocialTest extends AppTest {
	protected Account me;

	@Before
	public void setUpSocial() throws Exception {
		Contacts.install();
		me = signIn("10001", "111111", "13900000001");
		me.base = new java.math.BigDecimal("10");
		UserSetting.putCaller("13900000001");
	}

	/** Starts the app on the contact tab and lets it upload the contacts: the tab's page. */
	static Activity friendsTab() {
		MainActivity main = startApp().get();
		main.getTabHost().setCurrentTab(1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return main.getCurrentActivity();
	}

	/** On the contact tab, taps the icon of a friend's row, then a button of its popup, then the friend's first number. */
	static void rowPopup(int row, int button) {
		ListView list = (ListView) friendsTab().findViewById(R.id.contact_listView);
		await(() -> list.getChildCount() > row);
		list.getChildAt(row).findViewById(R.id.contact_item_img).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
	}

	/** The next screen the app started that is a cls, once it has started one. */
	static Intent awaitStarted(Class<?> cls) {
		Intent[] started = new Intent[1];
		await(() -> (started[0] = started()) != null
				&& started[0].getComponent().getClassName().equals(cls.getName()));
		return started[0];
	}

	/** Opens the picker the screen asked for, ticks the rows at these positions and presses OK: its result. */
	static Intent pick(Intent request, int... positions) {
		RecommendListActivity picker = launch(RecommendListActivity.class, request).get();
		await(() -> ((ListView) picker.findViewById(R.id.contactscreen_list)).getCount() == Contacts.rows.size());
		ListView list = (ListView) picker.findViewById(R.id.contactscreen_list);
		for (int p : positions) {
			list.performItemClick(null, p, p);
		}
		picker.findViewById(R.id.contactscreen_ok).performClick();
		return shadowOf(picker).getResultIntent();
	}

	static void deliver(Activity to, Intent request, Intent result) {
		shadowOf(to).receiveResult(request, 1, result);
	}
}
