package com.selroria.ipcall534.social;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.activity.ContactDetailActivity;
import com.selroria.ipcall534.activity.MainActivity;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FriendContactTest extends SocialTest {

	@Test
	public void uploadedContactsThatAreUsersBecomeFriends() {
		server.addAccount("10002", "222222", "13800000002");
		server.addAccount("10003", "333333", "13800000003");
		contact(1, "张三", "13800000002", true);
		contact(2, "李四", "13700000009", false);
		contact(3, "王五", "13800000003", false);
		MainActivity main = startMain();
		main.getTabHost().setCurrentTab(1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Activity page = main.getCurrentActivity();
		ListView list = (ListView) page.findViewById(R.id.contact_listView);
		await(() -> list.getAdapter().getCount() == 2);
		assertEquals(new HashSet<String>(Arrays.asList("13800000002", "13800000003")), new HashSet<String>(me.friends));
		// The friends, sorted by pinyin (wang, zhang), the first with its photo.
		await(() -> ((BitmapDrawable) list.getAdapter().getView(1, null, list).findViewById(R.id.contact_item_img)
				.getBackground()).getBitmap().getWidth() == 8);
		layout(page.getWindow().getDecorView());
		String shown = visibleText(list);
		assertTrue(shown, shown.contains("王五\n张三"));
		assertFalse(shown.contains("李四"));
		// The quickbar's last key (Z) jumps to 张三's row among the friends.
		View bar = page.findViewById(R.id.contact_quickbar);
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, bar.getHeight() - 1, 0));
		assertEquals(1, list.getSelectedItemPosition());

		list.performItemClick(null, 1, 1);
		Intent detail = nextStarted();
		assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("张三", detail.getStringExtra("name"));
		assertEquals(1L, detail.getLongExtra("id", 0));
		assertArrayEquals(new String[] { "13800000002" }, detail.getStringArrayExtra("numbers"));
		assertTrue(detail.getBooleanExtra("friend", false));
	}
}
