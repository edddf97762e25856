/*
 * A message added on the server reaches the message centre. It is pulled into DbMsg at start and
 * flagged on the more tab. It is listed by head only until opened, and opening shows the body and
 * marks it read. Deleting it through the long-press menu and a confirming dialog leaves the
 * empty-list text.
 */
package com.selroria.ipcall534.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.activity.MainActivity;
import com.selroria.ipcall534.activity.MessageCenterActivity;
import com.selroria.ipcall534.db.DbMsg;
import com.selroria.ipcall534.setting.MsgSetting;
import com.selroria.ipcall534.setting.UserSetting;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MessageCenterTest extends InfoTest {

	@Test
	public void messagesAreStoredMarkedReadAndDeleted() throws Exception {
		server.addMessage("2", "话费优惠", "本周充值送话费", "2024-05-01 10:00");
		ActivityController<MainActivity> app = moreTab();
		MainActivity main = app.get();
		// Waits for both a uid and a stored message, so the pull has finished before the flag is
		// checked.
		await(() -> !UserSetting.getUid().isEmpty() && !new DbMsg(main).getAll().isEmpty());
		// the user leaves the app and comes back to it
		app.pause().resume();
		View more = main.getCurrentActivity().getWindow().getDecorView();
		// After the resume the more tab shows the new-message mark.
		assertEquals(View.VISIBLE, more.findViewById(R.id.setting_new_msg_remind).getVisibility());

		touch(main.getCurrentActivity(), R.id.setting_message_center_layout);
		MessageCenterActivity centre = startedScreen(MessageCenterActivity.class);
		ListView list = (ListView) centre.findViewById(R.id.msglistView);
		// The list fills through the looper. It has one row for the one message.
		await(() -> list.getChildCount() == 1);
		assertTrue(visibleText(list).contains("话费优惠"));
		// The body stays hidden until the row is clicked.
		assertFalse(visibleText(list).contains("本周充值送话费"));

		// Opening the row shows the body, clears the new-message flag and marks the stored message
		// read.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		await(() -> visibleText(list).contains("本周充值送话费"));
		assertFalse(MsgSetting.isNewMsg());
		assertFalse(new DbMsg(centre).getAll().get(0).ismNew());

		list.getChildAt(0).performLongClick();
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		ListView choices = (ListView) shadowOf(options).getView();
		// Choice 1 of the long-press menu, followed by yes on the next dialog, deletes the
		// message.
		choices.performItemClick(null, 1, 1);
		yes(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(new DbMsg(centre).getAll().isEmpty());
		assertEquals(View.VISIBLE, centre.findViewById(R.id.msg_empty_text).getVisibility());
		assertTrue(shown(centre).contains("暂无消息"));
	}
}
