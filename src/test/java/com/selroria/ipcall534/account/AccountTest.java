/*
 * Helpers for the account screen tests: typing into a field, tapping a view, and pressing a button
 * of the latest alert dialog.
 */
package com.selroria.ipcall534.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.selroria.ipcall534.host.AppTest;

import org.robolectric.shadows.ShadowAlertDialog;

/** What the account screens' tests share: the started app, the next screen, dialogs, taps. */
abstract class AccountTest extends AppTest {

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Idling the main looper runs the work that the tap posted, so a test sees its result
		// right afterwards.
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
