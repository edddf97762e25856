package com.selroria.ipcall534.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.activity.MainActivity;
import com.selroria.ipcall534.activity.RecommedTipActivity;
import com.selroria.ipcall534.activity.RecommendActivity;
import com.selroria.ipcall534.activity.RecommendListActivity;
import com.selroria.ipcall534.activity.ShareListActivity;
import com.selroria.ipcall534.activity.SmsSendActivity;
import com.selroria.ipcall534.db.DbSms;
import com.selroria.ipcall534.host.Contacts;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SocialScreensTest extends SocialTest {

	/** Starts the app and taps a card of the "more" tab. */
	static void tapMore(int card) {
		MainActivity main = startApp().get();
		main.getTabHost().setCurrentTab(3);
		// The card must be found on the page of the tab just selected, so the switch has to come
		// before the touch.
		touch(main.getCurrentActivity(), card);
	}

	@Test
	public void recommendTextsThePickedContacts() throws Exception {
		// The "msg" value is what the recommend SMS carries (checked below), not the "t" title.
		server.shareInfo = new JSONObject().put("t", "推荐有奖").put("url", "http://a.example").put("msg", "一起来用");
		server.shareVer = "2";
		// The picker lists these two contacts as rows 0 and 1 for the pick below.
		Contacts.contact(1, "张三", "13800000002", false);
		Contacts.contact(2, "李四", "13700000009", false);
		MainActivity main = startApp().get();
		// Opening the contact tab raises a dialog; friendsTab answers it with the positive button
		// to upload contacts, while this test declines with the negative one.
		main.getTabHost().setCurrentTab(1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		main.getCurrentActivity().findViewById(R.id.contact_friend_recommend_button).performClick();
		// The app only records the intent, so the screen is built by hand from it before its
		// buttons can be used.
		RecommendActivity recommend = launch(RecommendActivity.class, awaitStarted(RecommendActivity.class)).get();
		recommend.findViewById(R.id.recommend_pick).performClick();
		Intent request = awaitStarted(RecommendListActivity.class);
		// The picker's result reaches the recommend screen under request code 1, as if the picker
		// had returned normally.
		deliver(recommend, request, pick(request, 0, 1));
		String shown = shown(recommend);
		assertTrue(shown, shown.contains("张三<13800000002>") && shown.contains("李四<13700000009>"));
		recommend.findViewById(R.id.recommend_send).performClick();
		// Two picked contacts give two entries in server.smses here, where the SMS screen below
		// sends one entry listing both receivers.
		await(() -> server.smses.size() == 2 && recommend.isFinishing());
		assertEquals("一起来用", server.smses.get(0).getString("content"));
		assertEquals(recommend.getString(R.string.recommend_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recommendTipShowsTheServersTextAndLeadsToRecommend() throws Exception {
		// The tip screen shows the server's "t" text as given.
		server.shareInfo = new JSONObject().put("t", "推荐好友，双方各得话费").put("url", "u").put("msg", "m");
		server.shareVer = "2";
		tapMore(R.id.make_money_recommend_layout);
		RecommedTipActivity tip = launch(RecommedTipActivity.class, awaitStarted(RecommedTipActivity.class)).get();
		assertTrue(shown(tip).contains("推荐好友，双方各得话费"));
		tip.findViewById(R.id.recommed_tip_ok).performClick();
		awaitStarted(RecommendActivity.class);
	}

	/** The contact tab's popup for the friend 张三: message. */
	SmsSendActivity openSms() {
		// 张三's number, 13800000002, also gets a server account, uid 10002.
		server.addAccount("10002", "222222", "13800000002");
		Contacts.contact(1, "张三", "13800000002", false);
		Contacts.contact(2, "李四", "13700000009", false);
		// Row 0 is 张三, so the SMS screen opens with him as the first receiver.
		rowPopup(0, R.id.contact_item_img_popup_message);
		return launch(SmsSendActivity.class, awaitStarted(SmsSendActivity.class)).get();
	}

	@Test
	public void smsGoesToTheContactAndThePickedOnes() throws Exception {
		SmsSendActivity sms = openSms();
		assertTrue(shown(sms).contains("张三<13800000002>"));
		sms.findViewById(R.id.sms_send_add).performClick();
		Intent request = awaitStarted(RecommendListActivity.class);
		deliver(sms, request, pick(request, 0));
		((EditText) sms.findViewById(R.id.sms_send_content)).setText("晚上见");
		sms.findViewById(R.id.sms_send_ok).performClick();
		await(() -> sms.isFinishing());
		JSONObject sent = server.smses.get(0);
		assertEquals("晚上见", sent.getString("content"));
		// The sign wraps the caller number that SocialTest's setup stores, 13900000001, in
		// parentheses: "(13900000001)".
		assertEquals("(13900000001)", sent.getString("sign"));
		String[] receivers = { sent.getJSONArray("receiver").getString(0), sent.getJSONArray("receiver").getString(1) };
		// Sorting makes the check independent of the order in which the app lists the receivers.
		Arrays.sort(receivers);
		assertEquals(Arrays.asList("13700000009", "13800000002"), Arrays.asList(receivers));
		Cursor stored = new DbSms(sms).getCursor();
		// One row is stored for the message even though it went to two receivers.
		assertEquals(1, stored.getCount());
		stored.close();
	}

	@Test
	public void emptySmsIsRefused() throws Exception {
		SmsSendActivity sms = openSms();
		sms.findViewById(R.id.sms_send_ok).performClick();
		assertEquals(sms.getString(R.string.sms_send_empty), ShadowToast.getTextOfLatestToast());
		// This wait gives any send that had been started time to reach the server before the check
		// that nothing arrived.
		Thread.sleep(300);
		await(() -> true);
		assertTrue(server.smses.isEmpty());
	}

	@Test
	public void shareShowsTheServersAnswer() {
		tapMore(R.id.make_money_share_layout);
		ShareListActivity share = launch(ShareListActivity.class, awaitStarted(ShareListActivity.class)).get();
		((ListView) share.findViewById(R.id.share_list_list)).performItemClick(null, 1, 1);
		// me is the account SocialTest signed in, so the share lands in its list.
		await(() -> me.shares.size() == 1 && ShadowDialog.getLatestDialog() != null);
		assertEquals("2", me.shares.get(0));
		// The dialog shows the server's answer after this first share of the account.
		assertTrue(visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("分享成功（1）"));
	}
}
