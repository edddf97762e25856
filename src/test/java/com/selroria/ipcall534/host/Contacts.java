/*
 * A contacts provider under the "com.android.contacts" authority that serves rows a test adds.
 * install() clears the rows and the app's ContactLoader and PhotoCacher singletons, then registers
 * the provider. contact() appends one row per number. query() picks rows by the URI path. One
 * segment lists each contact once. Three segments ending in "photo" give that contact's photo. Any
 * other path filters by the first argument. Each requested column is filled from the row by its
 * name.
 */
package com.selroria.ipcall534.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.selroria.ipcall534.contact.ContactLoader;
import com.selroria.ipcall534.contact.PhotoCacher;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.Robolectric;

/** The phone's contacts provider, filled by a test: contacts, their numbers and photos. */
public class Contacts extends ContentProvider {
	/** Rows {contact id, name, number, photo or null}: one per number. */
	public static final List<Object[]> rows = new ArrayList<Object[]>();

	/** An empty provider in place, and the app's contact loader and photo cache started afresh. */
	public static void install() throws Exception {
		for (Class<?> c : new Class<?>[] { ContactLoader.class, PhotoCacher.class }) {
			// Both singletons are set to null, as a new process of the app would find them.
			AppTest.set(c, "instance", null);
		}
		rows.clear();
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
	}

	public static void contact(long id, String name, String number, boolean photo) {
		byte[] png = null;
		if (photo) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// A blank 8x8 bitmap compressed to PNG gives photo rows real image bytes.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			png = out.toByteArray();
		}
		rows.add(new Object[] { id, name, number, png });
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		List<String> path = uri.getPathSegments();
		MatrixCursor cursor = new MatrixCursor(projection);
		Set<Object> seen = new LinkedHashSet<Object>();
		// Holds the contact ids already returned, for the paths that list each contact once.
		boolean photo = path.size() == 3 && "photo".equals(path.get(2));
		for (Object[] r : rows) {
			// Example: args ["%6234%"] keeps rows whose number contains 6234. Args ["1"] keeps
			// contact 1's rows. Null args on that path keep every row. The photo path skips other
			// ids, rows without a photo and repeats.
			if (path.size() == 1 ? !seen.add(r[0])
					: photo ? !path.get(1).equals(r[0].toString()) || r[3] == null || !seen.add(r[0])
							: args != null && !(args[0].startsWith("%") // a number "like" lookup, else a contact's numbers
									? ((String) r[2]).contains(args[0].replace("%", "")) : args[0].equals(r[0].toString()))) {
				continue;
			}
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				String column = projection[i];
				// A column ending in "id" gets the contact id. display_name gets the name, and
				// data1 or number gets the number. Any other column gets the photo bytes.
				values[i] = column.endsWith("id") ? r[0] : column.equals("display_name") ? r[1]
						: column.equals("data1") || column.equals("number") ? r[2] : r[3];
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

	/**
	 * Writes change nothing, so the rows stay exactly as the test added them.
	 */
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
