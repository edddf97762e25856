/*
 * Tests the call-settings screens, each reached from its row on the "more" tab. They cover call
 * mode, the answer number, takeover of calls dialled in the system dialler, and the show-number
 * state. fromMore starts the app, switches to tab 3, touches the given row and returns the next
 * started screen of the given class. The signed-in account and SIP state come from CallTest's
 * setup.
 */
package com.selroria.ipcall534.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.activity.AnswerNumberActivity;
import com.selroria.ipcall534.activity.CallHandleActivity;
import com.selroria.ipcall534.activity.CallModeActivity;
import com.selroria.ipcall534.activity.MainActivity;
import com.selroria.ipcall534.activity.ShowNumberActivity;
import com.selroria.ipcall534.setting.AppSetting;
import com.selroria.ipcall534.setting.UserSetting;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The call settings, each opened from its row on the "more" tab. */
public class CallSettingsTest extends CallTest {

	<T extends Activity> T fromMore(int row, Class<T> screen) {
		// Each call starts a fresh app, so one test opens only one settings screen.
		MainActivity main = startApp().get();
		main.getTabHost().setCurrentTab(3);
		touch(main.getCurrentActivity().findViewById(row));
		return next(screen);
	}

	@Test
	public void callModeChoosesNetModeAndAutoSwitch() {
		CallModeActivity mode = fromMore(R.id.setting_sip_call_layout, CallModeActivity.class);
		// Touching the wifi row stores mode "wifi" and checks its radio button.
		touch(mode.findViewById(R.id.call_mode_wifi_layout));
		assertEquals("wifi", UserSetting.getCallMode());
		assertTrue(((RadioButton) mode.findViewById(R.id.call_mode_wifi_radio)).isChecked());
		((CheckBox) mode.findViewById(R.id.call_mode_wifi_check)).setChecked(true);
		// Checking the wifi box is expected to leave call type at "0".
		assertEquals("0", UserSetting.getCallTpye());
		// Going back to the normal row stores mode "back" and hides the wifi check row.
		touch(mode.findViewById(R.id.call_mode_normal_layout));
		assertEquals("back", UserSetting.getCallMode());
		assertEquals(View.GONE, mode.findViewById(R.id.call_mode_wifi_check_layout).getVisibility());
	}

	@Test
	public void answerNumberChangesTheCaller() {
		// The caller stored beforehand is what the screen first shows.
		UserSetting.putCaller("13900000001");
		AnswerNumberActivity screen = fromMore(R.id.setting_local_phone_number_layout, AnswerNumberActivity.class);
		assertTrue(shown(screen).contains("接听号码：13900000001"));
		// A two-digit number is refused with the caller_setter_error toast. The eleven-digit
		// number that follows is stored and shown.
		enterCaller(screen, "12");
		assertEquals(app.getString(R.string.caller_setter_error), ShadowToast.getTextOfLatestToast());
		enterCaller(screen, "13700000002");
		assertEquals("13700000002", UserSetting.getCaller());
		assertTrue(shown(screen).contains("接听号码：13700000002"));
	}

	/**
	 * Opens the change dialog, writes into its custom EditText view, presses OK, and waits for the
	 * dialog to close.
	 */
	void enterCaller(Activity screen, String number) {
		screen.findViewById(R.id.answer_number_change).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(number);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> !dialog.isShowing());
	}

	/** Switched off, a call dialled in the system dialler is left to it. */
	@Test
	public void callHandleSwitchesTakeoverOff() {
		// Takeover starts checked, and one click turns AppSetting.isCallBoot off.
		CallHandleActivity screen = fromMore(R.id.setting_call_auto_layout, CallHandleActivity.class);
		CheckBox takeOver = (CheckBox) screen.findViewById(R.id.call_handle_check);
		assertTrue(takeOver.isChecked());
		takeOver.performClick();
		assertFalse(AppSetting.isCallBoot());
		// A system outgoing call to 10086 is broadcast. With takeover off, no service is expected
		// to start for it.
		app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "10086"), null);
		await(() -> true);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void showNumberShowsTheServersBusiness() {
		// The server's business text and a businessSet of "1" are expected to show as that text
		// and the show_number_state_on string.
		account.business = "对方来电将显示您的手机号码";
		account.businessSet = "1";
		ShowNumberActivity screen = fromMore(R.id.setting_call_out_show_number_layout, ShowNumberActivity.class);
		await(() -> shown(screen).contains("对方来电将显示您的手机号码"));
		assertTrue(shown(screen).contains(app.getString(R.string.show_number_state_on)));
	}
}
