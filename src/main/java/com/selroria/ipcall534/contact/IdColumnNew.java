/*
 * Reads the id from the "_id" column; getColumnIndexOrThrow throws IllegalArgumentException if the
 * cursor lacks that column.
 */
package com.selroria.ipcall534.contact;

import android.content.Context;
import android.database.Cursor;

class IdColumnNew extends IdColumn {
	IdColumnNew(Context ctx) {
		super(ctx);
	}

	@Override
	protected long onQuery(Cursor cursor) {
		return cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
	}
	
}
