package com.selroria.ipcall534.info;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.selroria.ipcall534.activity.MainActivity;
import com.selroria.ipcall534.host.AppTest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The info screens' tests: the "more" tab and the rows that act on a touch's release. */
abstract class InfoTest extends AppTest {

	/** Starts the app on its tabs and shows the "more" tab. */
	static MainActivity moreTab() {
		skipGuide();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getTabHost().setCurrentTab(3);
		await(() -> true);
		return main;
	}

	/** Presses and releases a row. */
	static void press(Activity screen, int id) {
		View row = screen.findViewById(id);
		long now = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Presses the dialog's yes button; the dialog hands the press on through the looper. */
	static void yes(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> true);
	}

	static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Builds the screen that the intent starts, as the system would. */
	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
