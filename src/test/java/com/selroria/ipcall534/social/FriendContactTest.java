/*
 * Covers the contact tab's friend list and group calls. Uploaded contacts whose numbers belong to
 * registered accounts become friends, listed by pinyin, reached by the quickbar and opening a
 * detail screen whose numbers lead to the call screen. A group call goes from the dial tab's
 * button through the pick screen back to the contact tab, then to the server, which records the
 * call or refuses it with a reason; picks are limited to five.
 */
package com.selroria.ipcall534.social;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.activity.ContactDetailActivity;
import com.selroria.ipcall534.activity.FriendContactActivity;
import com.selroria.ipcall534.activity.MainActivity;
import com.selroria.ipcall534.activity.RecommendListActivity;
import com.selroria.ipcall534.activity.SipCallScreenActivity;
import com.selroria.ipcall534.host.Contacts;
import com.selroria.ipcall534.vo.Sms;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FriendContactTest extends SocialTest {

	@Test
	public void uploadedContactsThatAreUsersBecomeFriends() {
		server.addAccount("10002", "222222", "13800000002");
		server.addAccount("10003", "333333", "13800000003");
		Contacts.contact(1, "张三", "13800000002", true);
		Contacts.contact(2, "李四", "13700000009", false);
		Contacts.contact(3, "王五", "13800000003", false);
		Activity page = friendsTab();
		ListView list = (ListView) page.findViewById(R.id.contact_listView);
		// Two rows: 13700000009 has no account, so that contact is not a friend.
		await(() -> list.getAdapter().getCount() == 2);
		// Both matched numbers are stored as the signed-in user's friends, in any order.
		assertEquals(new HashSet<String>(Arrays.asList("13800000002", "13800000003")), new HashSet<String>(me.friends));
		// The friends, sorted by pinyin (wang, zhang), the first with its photo.
		await(() -> ((BitmapDrawable) list.getAdapter().getView(1, null, list).findViewById(R.id.contact_item_img)
				.getBackground()).getBitmap().getWidth() == 8);
		// Waits for layout, so the visible text includes the rows.
		await(() -> list.getHeight() > 0);
		String shown = visibleText(list);
		assertTrue(shown, shown.contains("王五\n张三"));
		assertFalse(shown.contains("李四"));
		// The quickbar's last key (Z) jumps to 张三's row among the friends.
		View bar = page.findViewById(R.id.contact_quickbar);
		long now = SystemClock.uptimeMillis();
		// A down touch on the bar's last pixel row (height - 1) picks its last key.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, bar.getHeight() - 1, 0));
		assertEquals(1, list.getSelectedItemPosition());

		// Position 1 is the second row, the contact whose id is 1.
		list.performItemClick(null, 1, 1);
		Intent detail = awaitStarted(ContactDetailActivity.class);
		assertEquals("张三", detail.getStringExtra("name"));
		// The detail intent carries the contact's id, its numbers and the friend flag.
		assertEquals(1L, detail.getLongExtra("id", 0));
		assertArrayEquals(new String[] { "13800000002" }, detail.getStringArrayExtra("numbers"));
		assertTrue(detail.getBooleanExtra("friend", false));
	}

	@Test
	public void contactDetailCallsANumberThroughTheCallScreen() {
		ContactDetailActivity detail = launch(ContactDetailActivity.class, new Intent().putExtra("id", 1L)
				.putExtra("name", "张三").putExtra("numbers", new String[] { "13800000002", "02012345678" })
				.putExtra("friend", true)).get();
		String shown = shown(detail);
		// The detail screen lists name, friend label and each number in order.
		assertTrue(shown, shown.contains("张三\n" + detail.getString(R.string.contact_detail_friend) + "\n13800000002\n02012345678"));
		((ListView) detail.findViewById(R.id.contact_detail_numbers)).performItemClick(null, 1, 1);
		// Clicking position 1 calls the second number, not the first.
		assertEquals("02012345678", awaitStarted(SipCallScreenActivity.class).getStringExtra(SipCallScreenActivity.CALLEDNUMBER));
	}

	@Test
	public void rowPopupCallsTheFriend() {
		server.addAccount("10002", "222222", "13800000002");
		Contacts.contact(1, "张三", "13800000002", false);
		// Opens the popup of the first row and taps its phone action.
		rowPopup(0, R.id.contact_item_img_popup_phone);
		assertEquals("13800000002", awaitStarted(SipCallScreenActivity.class).getStringExtra(SipCallScreenActivity.CALLEDNUMBER));
	}

	/** The dial tab's group-call button opens the contact tab's group-call pick. */
	void groupCall(int... picked) {
		Contacts.contact(1, "张三", "13800000002", false);
		Contacts.contact(2, "李四", "13700000009", false);
		MainActivity main = startApp().get();
		main.getCurrentActivity().findViewById(R.id.dial_group_call).performClick();
		Intent request = awaitStarted(RecommendListActivity.class);
		// The picked contacts are handed back to the contact tab's page as the result of the pick
		// request.
		deliver((FriendContactActivity) main.getCurrentActivity(), request, pick(request, picked));
	}

	@Test
	public void groupCallRingsThePickedContacts() throws Exception {
		groupCall(0, 1);
		await(() -> server.groupCalls.size() == 1);
		// The caller sent is the signed-in user's number, and both picked contacts are sent as
		// calleds.
		assertEquals("13900000001", server.groupCalls.get(0).getString("caller"));
		assertEquals(2, server.groupCalls.get(0).getJSONArray("calleds").length());
		await(() -> RuntimeEnvironment.getApplication().getString(R.string.friend_contact_groupcall_success)
				.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void groupCallRefusedShowsTheReason() {
		// With a zero base the server refuses the call and shows its reason.
		me.base = java.math.BigDecimal.ZERO;
		groupCall(1);
		await(() -> ShadowDialog.getLatestDialog() != null
				&& visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("余额不足，请充值"));
		// A refused call is not recorded on the server.
		assertTrue(server.groupCalls.isEmpty());
	}

	@Test
	public void groupCallTakesAtMostFiveContacts() {
		// Six contacts, one more than the pick screen accepts.
		for (int i = 1; i <= 6; i++) {
			Contacts.contact(i, "联系人" + i, "1380000000" + i, false);
		}
		Intent request = new Intent().putExtra(RecommendListActivity.INTENT_TYPE, RecommendListActivity.INTENT_TYPE_GROUPCALL);
		Sms sms = (Sms) pick(request, 0, 1, 2, 3, 4, 5).getSerializableExtra("INTENT_DATA_SMS");
		assertEquals("最多只能添加5个联系人", ShadowToast.getTextOfLatestToast());
		// Picking all six gives a toast, and only five people are kept in the result.
		assertEquals(5, sms.getSmsPeople().length);
	}
}
