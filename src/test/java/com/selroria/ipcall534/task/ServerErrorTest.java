/*
 * Checks how the app's tasks handle the server's refusals. login runs LoginTask on a live screen
 * and waits until either the listener reports or a dialog appears. It returns the listener's words
 * followed by the dialog's visible text. serverDown instead starts the whole app against a stopped
 * server and checks the toast.
 */
package com.selroria.ipcall534.task;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.host.AppTest;
import com.selroria.ipcall534.setting.UserSetting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The server's refusals as the app's tasks meet them. */
public class ServerErrorTest extends AppTest {

	/** Logs in from a live screen; gives what the listener heard and the dialog showed. */
	String login(String account, String pwd) {
		// A screen that is set up gives the task a window to show its dialogs on.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		StringBuilder heard = new StringBuilder();
		new LoginTask(activity).execute(account, pwd, new LoginTask.Listener() {
			public void onSuccess() {
				heard.append("success\n");
			}

			// Cancelling adds nothing, so only a dialog can end the wait in that case.
			public void onCancelled() {
			}

			public void onException(Exception e) {
				heard.append("exception\n");
			}
		});
		await(() -> heard.length() > 0 || ShadowDialog.getLatestDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// For a wrong password nothing is heard and the dialog gives its title, message and
		// button, each followed by a newline: "温馨提示\n密码错误\n确定\n".
		return heard + (dialog == null ? "" : visibleText(dialog.getWindow().getDecorView()));
	}

	@Test
	public void wrongPasswordIsRefused() {
		server.addAccount("10001", "secret", "13800001111");
		// The phone number works as the login name here.
		assertEquals("温馨提示\n密码错误\n确定\n", login("13800001111", "wrong"));
		assertEquals("", UserSetting.getUid());
	}

	@Test
	public void unknownAccount() {
		// With no such account the dialog's title and message are both 账号不存在.
		assertEquals("账号不存在\n账号不存在\n确定\n", login("99999", "secret"));
	}

	@Test
	public void forcedUpdate() {
		server.addAccount("10001", "secret", "13800001111");
		server.forceUpdate = true;
		// A version above the app's, together with forceUpdate, makes login show the upgrade
		// dialog with the server's message, and no success has been heard by the time it appears.
		server.updateVer = "99.0";
		server.updateMsg = "请升级到99.0";
		server.updateUrl = server.fileUrl("app.apk");
		assertEquals("版本升级\n请升级到99.0\n确定\n", login("10001", "secret"));
	}

	@Test
	public void serverDown() {
		// With the server stopped, registration at start-up fails, a toast reports the network
		// error and no uid is saved.
		server.stop();
		startApp();
		await(() -> !UserSetting.isRegistering());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.net_exception), ShadowToast.getTextOfLatestToast());
		assertEquals("", UserSetting.getUid());
	}
}
