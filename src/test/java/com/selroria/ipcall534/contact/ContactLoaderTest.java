package com.selroria.ipcall534.contact;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.selroria.ipcall534.host.AppTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ContactLoaderTest extends AppTest {

	/** The phone's address book: contacts and their numbers. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			boolean phones = uri.getPath().startsWith("/data/phones");
			for (Object[] row : phones ? new Object[][] { { "1", "13800001111" }, { "2", "13900002222" },
					{ "1", "010-62345678" }, { "3", "+8613700003333" }, { "4", "18600004444" } }
					: new Object[][] { { 1L, "张三" }, { 2L, "李四" }, { 3L, "Anna Bell" }, { 4L, "王小明" } }) {
				c.addRow(row);
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void loadsSortsAndMatchesByInitialsPinyinAndNumber() {
		Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
		ContactLoader.instance = null; // a new start of the app: no load left over from another test
		ContactLoader loader = ContactLoader.getInstance();
		boolean[] loaded = { false };
		loader.startLoad(RuntimeEnvironment.getApplication());
		loader.setListener(() -> loaded[0] = true);
		await(() -> loaded[0]);

		List<String> names = new ArrayList<String>();
		for (ContactEntity c : loader.getContacts()) {
			names.add(c.getName() + " " + c.getPinYin() + " " + c.getMapingPinYin() + " " + c.getPhones());
		}
		assertEquals(Arrays.asList("Anna Bell annabell 26622355 [+8613700003333]", "李四 lisi 5474 [13900002222]",
				"王小明 wangxiaoming 926494266464 [18600004444]", "张三 zhangsan 94264726 [13800001111, 010-62345678]"),
				names);
		assertEquals(Arrays.asList("A", "L", "W", "Z"), loader.getSortkeys());

		ContactEntity wang = loader.matcher("996").get(0);
		assertEquals("王小明 3", wang.getName() + " " + wang.getMatcherTpye());
		ContactEntity zhang = loader.matcher("726").get(0);
		assertEquals("张三 2 1", zhang.getName() + " " + zhang.getMatcherTpye() + " " + zhang.getNameStart());
		zhang = loader.matcher("6234").get(0);
		assertEquals("张三 1 1", zhang.getName() + " " + zhang.getMatcherTpye() + " " + zhang.getMatcherPhonePosition());
	}
}
