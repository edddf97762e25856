/*
 * Runs one first start of the app under Robolectric and prints what a user would see: the guide's
 * page count, the accounts the server registered, any screen or toast that followed, and then each
 * tab's visible text. It waits for the registration that the start sets off before it pages
 * through the guide and reads the rest.
 */
package com.selroria.ipcall534;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.selroria.ipcall534.activity.MainActivity;
import com.selroria.ipcall534.host.AppTest;
import com.selroria.ipcall534.setting.UserSetting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Account;

/**
 * Starts the app as a user does on a fresh device: the stand-in account server, then MainActivity
 * from the launcher intent under Robolectric, and prints what its screens show.
 * Run: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
public class AppStart extends AppTest {

	static void show(String screen, View view) {
		// Puts the visible text on one line, with each line break shown as " | ".
		System.out.println("== " + screen + "\n" + visibleText(view).trim().replace("\n", " | "));
	}

	@Test
	public void start() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
		MainActivity main = launch(MainActivity.class, launcher).get();
		ViewPager guide = (ViewPager) main.findViewById(R.id.guide_viewpager);
		System.out.println("== First start: the guide, page 1 of " + guide.getAdapter().getCount() + " (pictures)");

		// Registration runs in the background, so the server's accounts are read only after it has
		// ended.
		await(() -> !UserSetting.isRegistering());
		for (Account account : server.accounts.values()) {
			System.out.println("== Registered itself with the account server: uid " + account.uid);
		}
		// Page 0 is already shown, so paging starts at 1.
		for (int page = 1; page < guide.getAdapter().getCount(); page++) {
			guide.setCurrentItem(page);
		}
		System.out.println("== Guide paged through: it is " + (guide.isShown() ? "still shown" : "closed"));
		// Robolectric records the activities the app starts instead of running them; this takes
		// the next one and builds it through create, start and resume.
		Intent next = shadowOf(main.getApplication()).getNextStartedActivity();
		if (next != null) {
			Activity opened = Robolectric.buildActivity(classOf(next), next).setup().get();
			show(next.getComponent().getShortClassName(), opened.getWindow().getDecorView());
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("== Toast: " + ShadowToast.getTextOfLatestToast());
		}
		show("Tabs", main.getTabWidget());
		for (int tab = 0; tab < main.getTabWidget().getChildCount(); tab++) {
			main.getTabHost().setCurrentTab(tab);
			show("Tab " + tab + ": " + main.getCurrentActivity().getClass().getSimpleName(),
					main.getCurrentActivity().getWindow().getDecorView());
		}
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> classOf(Intent intent) {
		try {
			// Loads the started activity's class by its component name so that Robolectric can
			// build it.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
