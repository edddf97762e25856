/*
 * Reads the contact id from the legacy Contacts.People _ID column of the current row.
 * getColumnIndexOrThrow throws IllegalArgumentException when that column is absent.
 */
package com.selroria.ipcall534.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.Contacts;

@SuppressWarnings("deprecation")
class IdColumnOld extends IdColumn {
	IdColumnOld(Context ctx) {
		super(ctx);
	}

	@Override
	protected long onQuery(Cursor cursor) {
		return cursor.getLong(cursor.getColumnIndexOrThrow(Contacts.People._ID));
	}
}
