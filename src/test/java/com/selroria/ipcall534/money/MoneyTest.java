package com.selroria.ipcall534.money;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.selroria.ipcall534.activity.MainActivity;
import com.selroria.ipcall534.host.AppTest;

import org.robolectric.android.controller.ActivityController;

import server.Account;

/**
 * What the money tests share: a logged-in account on the stand-in server, the app on its tabs, and
 * taps on the tab pages' touch rows.
 */
public abstract class MoneyTest extends AppTest {
	protected Account account;
	protected ActivityController<MainActivity> main;

	protected void login() {
		account = signIn("20001", "123456", "13800000001");
	}

	/** Starts the app on tab N (0 dial, 1 contact, 2 charge, 3 more) and gives that tab page. */
	protected Activity tab(int n) {
		main = startApp();
		main.get().getTabHost().setCurrentTab(n);
		return main.get().getCurrentActivity();
	}

	/** Starts the app as a link "tab=N" does. */
	protected void startWithTab(int n) {
		main = startApp(new Intent(Intent.ACTION_VIEW, Uri.parse("tab=" + n)));
	}
}
