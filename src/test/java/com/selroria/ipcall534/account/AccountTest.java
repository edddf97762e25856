package com.selroria.ipcall534.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.selroria.ipcall534.activity.MainActivity;
import com.selroria.ipcall534.host.AppTest;

import org.robolectric.shadows.ShadowAlertDialog;

/** What the account screens' tests share: the started app, the next screen, dialogs, taps. */
abstract class AccountTest extends AppTest {

	static MainActivity main() {
		skipGuide();
		return launch(MainActivity.class, null).get();
	}

	/** The screen the app started last, built as the system would. */
	static <T extends Activity> T next(Class<T> cls) {
		Intent intent = started();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return launch(cls, intent).get();
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(int button) {
		dialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
