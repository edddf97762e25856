package com.selroria.ipcall534.contact;

import android.content.Context;
import android.database.Cursor;

import com.selroria.ipcall534.main.Runtimes;

/**
 * All device contacts with the contact id at column 0 and the name at column 1. The factory picks
 * the ContactsContract cursor on Eclair or later and the legacy Contacts cursor otherwise.
 */
public abstract class ContactsCursor {
	protected Context context;

	public static ContactsCursor create(Context context) {
		if (Runtimes.Sdk.isEclairOrLater()) {
			return new ContactsCursorNew(context);
		} else {
			return new ContactsCursorOld(context);
		}
	}

	public ContactsCursor(Context context) {
		this.context = context;
	}

	public Cursor getContacts() {
		return onGetContacts();
	}

	protected abstract Cursor onGetContacts();
}
