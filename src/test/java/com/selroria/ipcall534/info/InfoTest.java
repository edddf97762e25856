package com.selroria.ipcall534.info;

import android.app.AlertDialog;

import com.selroria.ipcall534.activity.MainActivity;
import com.selroria.ipcall534.host.AppTest;

import org.robolectric.android.controller.ActivityController;

/** The info screens' tests: the "more" tab and the rows that act on a touch's release. */
abstract class InfoTest extends AppTest {

	/** Starts the app on its tabs and shows the "more" tab. */
	static ActivityController<MainActivity> moreTab() {
		ActivityController<MainActivity> main = startApp();
		main.get().getTabHost().setCurrentTab(3);
		await(() -> true);
		return main;
	}

	/** Presses the dialog's yes button; the dialog hands the press on through the looper. */
	static void yes(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> true);
	}
}
