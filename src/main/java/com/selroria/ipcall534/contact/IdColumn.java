/*
 * Reads a contact id from the current cursor row; create picks IdColumnNew when isEclairOrLater()
 * is true and IdColumnOld otherwise, and query forwards to onQuery.
 */
package com.selroria.ipcall534.contact;

import android.content.Context;
import android.database.Cursor;

import com.selroria.ipcall534.main.Runtimes;

public abstract class IdColumn {
	
	protected Context ctx;
	
	IdColumn(Context ctx) {
		this.ctx = ctx;
	}

	public static IdColumn create(Context ctx) {
		if (Runtimes.Sdk.isEclairOrLater()) {
			return new IdColumnNew(ctx);
		}
		else {
			return new IdColumnOld(ctx);
		}
	}

	abstract protected long onQuery(Cursor cursor); 

	public long query(Cursor cursor) {
		return onQuery(cursor);
	}
}
