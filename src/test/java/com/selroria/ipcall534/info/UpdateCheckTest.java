/*
 * The server's update fields decide which dialog the update row shows. A newer version gives
 * "发现新版本" with the server's message. With the fields untouched, the answer is "已是最新版本". A newer
 * version with forceUpdate gives "版本升级". Yes on either newer-version dialog starts a VIEW intent
 * for the update URL. Before each test external storage is marked mounted and the page is built
 * afresh.
 */
package com.selroria.ipcall534.info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.activity.ApplicationActivity;
import com.selroria.ipcall534.activity.BaseDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The update row of the app-info page asks the server (UpdateTask) and answers by dialog. */
public class UpdateCheckTest extends InfoTest {
	ApplicationActivity app;

	@Before
	public void openPage() {
		// Set before the page is built, so every check runs with storage mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = Robolectric.buildActivity(ApplicationActivity.class).setup().get();
	}

	/** Presses the update row and waits for the answer's dialog. */
	AlertDialog check() {
		touch(app, R.id.setting_check_update_layout);
		// Waits for a BaseDialog in particular. Any other dialog shown first does not end the
		// wait.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof BaseDialog);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void newerVersionOpensItsDownload() {
		// Version 99.0 counts as newer than the app's own.
		server.updateVer = "99.0";
		server.updateMsg = "新版本通话更清晰";
		server.updateUrl = server.fileUrl("ipcall.apk");
		AlertDialog dialog = check();
		assertEquals("发现新版本", shadowOf(dialog).getTitle());
		assertEquals("新版本通话更清晰", shadowOf(dialog).getMessage());
		yes(dialog);
		Intent browser = started();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(server.updateUrl, browser.getDataString());
	}

	@Test
	public void currentVersionGetsTheNewestNotice() {
		// With the server's update fields untouched, the answer is the up-to-date notice.
		AlertDialog dialog = check();
		assertEquals("版本检查", shadowOf(dialog).getTitle());
		assertEquals("已是最新版本", shadowOf(dialog).getMessage());
	}

	@Test
	public void forcedUpdateShowsItsDialog() {
		server.updateVer = "99.0";
		server.updateMsg = "旧版本已停用，请升级";
		server.updateUrl = server.fileUrl("ipcall.apk");
		// The same version and URL as the newer case. The force flag alone changes the dialog's
		// title.
		server.forceUpdate = true;
		AlertDialog dialog = check();
		assertEquals("版本升级", shadowOf(dialog).getTitle());
		assertEquals("旧版本已停用，请升级", shadowOf(dialog).getMessage());
		yes(dialog);
		assertEquals(server.updateUrl, started().getDataString());
	}
}
