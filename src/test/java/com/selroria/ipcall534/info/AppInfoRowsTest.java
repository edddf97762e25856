/*
 * Opens the app-info page from the more tab and touches its rows, checking what each starts. These
 * are a call to the service number, information screens with their texts, web pages loaded with
 * the uid appended and a browser link. A tip is also hidden once its row is tapped. opens() is the
 * shared check: touch the row, build the started screen, look for the texts, then press back and
 * expect the screen to finish.
 */
package com.selroria.ipcall534.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.activity.AboutUsActivity;
import com.selroria.ipcall534.activity.AppStoreActivity;
import com.selroria.ipcall534.activity.ApplicationActivity;
import com.selroria.ipcall534.activity.FeedBackActivity;
import com.selroria.ipcall534.activity.HelpActivity;
import com.selroria.ipcall534.activity.HelpSimpleActivity;
import com.selroria.ipcall534.activity.MainActivity;
import com.selroria.ipcall534.main.BuildConfig;
import com.selroria.ipcall534.setting.AppSetting;
import com.selroria.ipcall534.setting.MsgSetting;
import com.selroria.ipcall534.setting.UserSetting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;

/** The app-info page ("more" tab, then its more button) and the screens its rows open. */
public class AppInfoRowsTest extends InfoTest {

	/** The row opens the screen, which shows its texts and closes on back. */
	static void opens(ApplicationActivity app, int row, Class<? extends Activity> cls, String... texts) {
		// A press and release, since these rows act on the release.
		touch(app, row);
		Activity screen = startedScreen(cls);
		String shown = shown(screen);
		for (String text : texts) {
			// On failure, the message is everything the screen shows.
			assertTrue(shown, shown.contains(text));
		}
		screen.findViewById(R.id.info_page_back).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void serviceCallAndInformationScreens() {
		MainActivity main = moreTab().get();
		// The more button on the tab's page opens ApplicationActivity, which the rest of the test
		// uses.
		main.getCurrentActivity().findViewById(R.id.setting_more).performClick();
		ApplicationActivity app = startedScreen(ApplicationActivity.class);

		// Set after the page is open, yet the call uses it: the number is taken when the row is
		// touched.
		AppSetting.putServiceCall("4006001234");
		touch(app, R.id.setting_consulting_service_layout);
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4006001234", call.getDataString());

		opens(app, R.id.setting_feedback_layout, FeedBackActivity.class, "用户反馈", "客服热线");
		opens(app, R.id.setting_help_info_layout, HelpActivity.class, "帮助信息", "回拨电话");
		// On model C8500 the same help row opens HelpSimpleActivity instead of HelpActivity.
		ShadowBuild.setModel("C8500");
		opens(app, R.id.setting_help_info_layout, HelpSimpleActivity.class, "帮助信息", "回拨电话");
		// The about screen shows the version that BuildConfig reports.
		opens(app, R.id.setting_about_us_layout, AboutUsActivity.class, "关于我们", BuildConfig.getAppVer());
	}

	@Test
	public void webRowsAndUmengTip() {
		// Set before the page is built. Each web row's URL then ends in 10001, e.g. the
		// app_store_url string plus "10001".
		UserSetting.putUid("10001");
		ApplicationActivity app = Robolectric.buildActivity(ApplicationActivity.class).setup().get();
		int[] rows = { R.id.app_wap_shop_info_layout, R.id.app_group_buy_layout, R.id.app_game_layout,
				R.id.app_read_layout, R.id.app_stars_layout };
		int[] urls = { R.string.app_store_url, R.string.app_buy_url, R.string.app_game_url, R.string.app_read_url,
				R.string.app_stars_url };
		// rows[i] pairs with urls[i]. Each touch starts a fresh AppStoreActivity, whose WebView
		// loaded that URL.
		for (int i = 0; i < rows.length; i++) {
			touch(app, rows[i]);
			AppStoreActivity store = startedScreen(AppStoreActivity.class);
			WebView web = (WebView) store.findViewById(R.id.app_store_webview);
			assertEquals(app.getString(urls[i]) + "10001", shadowOf(web).getLastLoadedUrl());
		}

		touch(app, R.id.app_ps_layout);
		Intent ps = started();
		assertEquals(Intent.ACTION_VIEW, ps.getAction());
		assertEquals(app.getString(R.string.app_ps_url) + "10001", ps.getDataString());

		View tip = app.findViewById(R.id.app_hot_umeng_new);
		// The tip shows on a fresh page. Touching its row hides it and clears the new-umeng flag.
		assertEquals(View.VISIBLE, tip.getVisibility());
		touch(app, R.id.app_hot_umeng_layout);
		assertEquals(View.GONE, tip.getVisibility());
		assertFalse(MsgSetting.isNewUmeng());
	}
}
