package com.selroria.ipcall534.social;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.activity.MainActivity;
import com.selroria.ipcall534.activity.RecommendListActivity;
import com.selroria.ipcall534.contact.ContactLoader;
import com.selroria.ipcall534.contact.PhotoCacher;
import com.selroria.ipcall534.host.AppTest;
import com.selroria.ipcall534.setting.UserSetting;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.Account;

/** The contacts provider the social tests fill, a logged-in account with money, and the contact picker. */
public abstract class SocialTest extends AppTest {
	/** Rows {contact id, name, number, photo or null}: one per number. */
	static final List<Object[]> rows = new ArrayList<Object[]>();
	protected Account me;

	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			List<String> path = uri.getPathSegments();
			MatrixCursor cursor = new MatrixCursor(projection);
			Set<Object> seen = new LinkedHashSet<Object>();
			for (Object[] r : rows) {
				boolean photo = path.size() == 3 && "photo".equals(path.get(2));
				if (path.size() == 1 ? !seen.add(r[0])
						: photo ? !path.get(1).equals(r[0].toString()) || r[3] == null || !seen.add(r[0])
								: args != null && !args[0].equals(r[0].toString())) {
					continue;
				}
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					String column = projection[i];
					values[i] = column.endsWith("id") ? r[0] : column.equals("display_name") ? r[1]
							: column.equals("data1") ? r[2] : r[3];
				}
				cursor.addRow(values);
			}
			return cursor;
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

	@Before
	public void setUpSocial() throws Exception {
		// The loader and the photo cache are the app's singletons: each test starts them afresh.
		for (Class<?> c : new Class<?>[] { ContactLoader.class, PhotoCacher.class }) {
			java.lang.reflect.Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		rows.clear();
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		me = server.addAccount("10001", "111111", "13900000001");
		me.base = new java.math.BigDecimal("10");
		UserSetting.putUid("10001");
		UserSetting.putPwd("111111");
		UserSetting.putCaller("13900000001");
		skipGuide();
	}

	static void contact(long id, String name, String number, boolean photo) {
		byte[] png = null;
		if (photo) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			png = out.toByteArray();
		}
		rows.add(new Object[] { id, name, number, png });
	}

	static MainActivity startMain() {
		return launch(MainActivity.class, new Intent()).get();
	}

	/** The next screen the app started that is a cls, once it has started one. */
	static Intent awaitStarted(Class<?> cls) {
		Intent[] started = new Intent[1];
		await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& started[0].getComponent().getClassName().equals(cls.getName()));
		return started[0];
	}

	/** Opens the picker the screen asked for, ticks the rows at these positions and presses OK: its result. */
	static Intent pick(Intent request, int... positions) {
		RecommendListActivity picker = launch(RecommendListActivity.class, request).get();
		await(() -> ((ListView) picker.findViewById(R.id.contactscreen_list)).getCount() == rows.size());
		ListView list = (ListView) picker.findViewById(R.id.contactscreen_list);
		for (int p : positions) {
			list.performItemClick(null, p, p);
		}
		picker.findViewById(R.id.contactscreen_ok).performClick();
		return shadowOf(picker).getResultIntent();
	}

	static void deliver(Activity to, Intent request, Intent result) {
		shadowOf(to).receiveResult(request, 1, result);
	}
}
