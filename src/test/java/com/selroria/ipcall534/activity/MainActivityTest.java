/*
 * Tests the main screen. On a first start it shows a guide and registers an account, either by
 * itself or through manual registration. After sign-in it shows four tabs with their pages. The
 * tests also cover dial-pad contact matching, the call button, hiding the pad by tapping its tab,
 * and choosing a tab through launch data. startWithAccount signs in before starting, so those
 * tests see no guide layout at all.
 */
package com.selroria.ipcall534.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.contact.ContactLoader;
import com.selroria.ipcall534.host.AppTest;
import com.selroria.ipcall534.host.Contacts;
import com.selroria.ipcall534.setting.UserSetting;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

	MainActivity startWithAccount(Intent intent) {
		signIn("10001", "pw", "13700000000");
		return startApp(intent).get();
	}

	static void pageGuideToEnd(MainActivity main) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.guide_viewpager);
		// Page 0 is already showing, so paging starts at 1. Reaching the last page is what hides
		// the guide and starts the next screen.
		for (int page = 1; page < pager.getAdapter().getCount(); page++) {
			pager.setCurrentItem(page);
		}
	}

	/**
	 * Clicks each key view in the order given; an empty list clicks nothing.
	 */
	static void press(DialActivity dial, int... keys) {
		for (int key : keys) {
			dial.findViewById(key).performClick();
		}
	}

	@Test
	public void firstStartShowsGuideAndItsEndPromptsToRegister() {
		// With manual registration the guide's end starts RegisterManuActivity. Without it, the
		// next test gets RegistedGuideActivity.
		server.manualReg = true;
		MainActivity main = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get();
		View guide = main.findViewById(R.id.guide_layout_id);
		assertEquals(View.VISIBLE, guide.getVisibility());
		// The guide is paged only after registration finishes, so its end sees the final
		// registration state.
		await(() -> !UserSetting.isRegistering());

		pageGuideToEnd(main);
		assertEquals(View.GONE, guide.getVisibility());
		assertEquals(RegisterManuActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void firstStartRegistersItselfAndWelcomes() {
		MainActivity main = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN)).get();
		// Self-registration adds one account to the server, and its key becomes the stored uid.
		await(() -> !server.accounts.isEmpty() && !UserSetting.isRegistering());
		assertEquals(server.accounts.keySet().iterator().next(), UserSetting.getUid());

		pageGuideToEnd(main);
		assertEquals(RegistedGuideActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void laterStartShowsFourTabsAndEachPage() {
		MainActivity main = startWithAccount(new Intent(Intent.ACTION_MAIN));
		assertNull(main.findViewById(R.id.guide_layout_id));
		// Tab labels are joined, each followed by a newline. The dial tab shows "收起" while the pad
		// is open, as the toggle test confirms.
		assertEquals("收起\n联系人\n充值\n更多\n", visibleText(main.getTabWidget()));
		assertTrue(main.getCurrentActivity() instanceof DialActivity);

		// Entries are indexed by tab minus one, because tab 0 is the dial page already checked.
		Class<?>[] pages = { FriendContactActivity.class, ChargeActivity.class, SettingActivity.class };
		String[] shown = { "好友", "支付宝充值", "账户余额" };
		for (int tab = 1; tab <= 3; tab++) {
			main.getTabWidget().getChildAt(tab).performClick();
			assertEquals(pages[tab - 1], main.getCurrentActivity().getClass());
			assertTrue(shown(main.getCurrentActivity()).contains(shown[tab - 1]));
		}
	}

	@Test
	public void typedDigitsListMatchingContacts() throws Exception {
		Contacts.install();
		Contacts.contact(1, "张三", "13800001234", false);
		Contacts.contact(2, "李四", "13900005678", false);
		DialActivity dial = (DialActivity) startWithAccount(new Intent(Intent.ACTION_MAIN)).getCurrentActivity();
		// Keys are pressed only after the contact query completes; otherwise matching would run
		// against an empty list.
		await(() -> ContactLoader.isQueryComplete);

		// Digits 1, 3, 8 match only the prefix of 13800001234. 13900005678 starts with 139, so
		// exactly one row is listed.
		press(dial, R.id.dial_key_1, R.id.dial_key_3, R.id.dial_key_8);
		ListView list = (ListView) dial.findViewById(R.id.dial_match_list);
		ListAdapter matches = list.getAdapter();
		assertEquals(1, matches.getCount());
		View row = matches.getView(0, null, list);
		assertEquals("张三", ((TextView) row.findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void callButtonCallsTypedNumber() {
		MainActivity main = startWithAccount(new Intent(Intent.ACTION_MAIN));
		DialActivity dial = (DialActivity) main.getCurrentActivity();
		// With nothing typed, the call shows a toast and starts no activity.
		press(dial, R.id.dial_call);
		assertEquals("请先输入号码", ShadowToast.getTextOfLatestToast());
		assertNull(started());

		// Keys 1, 0, 0, 8, 6 form "10086", which the call screen receives in its CALLEDNUMBER
		// extra.
		press(dial, R.id.dial_key_1, R.id.dial_key_0, R.id.dial_key_0, R.id.dial_key_8, R.id.dial_key_6, R.id.dial_call);
		Intent call = started();
		assertEquals(SipCallScreenActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("10086", call.getStringExtra(SipCallScreenActivity.CALLEDNUMBER));
	}

	@Test
	public void tappingDialTabHidesThenShowsPad() {
		MainActivity main = startWithAccount(new Intent(Intent.ACTION_MAIN));
		View keys = main.getCurrentActivity().findViewById(R.id.dial_keys);
		View dialTab = main.getTabWidget().getChildAt(0);
		TextView dialTitle = (TextView) dialTab.findViewById(R.id.main_tab_title);

		// Each ACTION_DOWN on the dial tab toggles the pad. The first touch hides it and sets the
		// title to "展开"; the second restores the pad and "收起".
		dialTab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(View.GONE, keys.getVisibility());
		assertEquals("展开", dialTitle.getText().toString());
		dialTab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(View.VISIBLE, keys.getVisibility());
		assertEquals("收起", dialTitle.getText().toString());
	}

	@Test
	public void tabTwoLaunchOpensChargeTab() {
		// Launch data "tab=2" selects tab index 2, the charge page, instead of the dial tab.
		MainActivity main = startWithAccount(new Intent(Intent.ACTION_VIEW, Uri.parse("tab=2")));
		assertTrue(main.getCurrentActivity() instanceof ChargeActivity);
	}
}
