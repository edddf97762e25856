/*
 * Runs a single unfiltered query for every device contact and hands back the open cursor; any
 * failure gives null instead, so callers must check for null and close the cursor.
 */
package com.selroria.ipcall534.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.selroria.ipcall534.util.Exceptions;

/**
 * ContactsContract cursor with _ID at column 0 and DISPLAY_NAME at column 1. ContactLoader sorts
 * the contacts itself.
 */
public class ContactsCursorNew extends ContactsCursor {

	static final String[] projection = {
		ContactsContract.Contacts._ID,
		ContactsContract.Contacts.DISPLAY_NAME
	};

	public ContactsCursorNew(Context context) {
		super(context);
	}

	@Override
	protected Cursor onGetContacts() {
		Cursor cursor = null;
		try {
			// With no selection and no sort order, every contact comes back in the provider's own
			// order.
			cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
					projection, null, null, null);
		} catch (Exception e) {
			// Any exception is swallowed here, so the method returns null rather than throwing.
			Exceptions.ignore(e);
		}
		return cursor;
	}
}
