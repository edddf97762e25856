package com.selroria.ipcall534.contact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.ContactsContract;

import com.selroria.ipcall534.main.Runtimes;
import com.selroria.ipcall534.util.Exceptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone numbers of one contact, from ContactsContract on Eclair or later and from the legacy
 * Contacts phones otherwise.
 */
@SuppressWarnings("deprecation")
public class NumberColumn {
	final Context ctx;
	final Uri uri;
	final String numberColumn;
	final String idColumn;

	NumberColumn(Context ctx) {
		this.ctx = ctx;
		if (Runtimes.Sdk.isEclairOrLater()) {
			uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			numberColumn = ContactsContract.CommonDataKinds.Phone.NUMBER;
			idColumn = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
		} else {
			uri = Contacts.Phones.CONTENT_URI;
			numberColumn = Contacts.Phones.NUMBER;
			idColumn = Contacts.Phones.PERSON_ID;
		}
	}

	public static NumberColumn create(Context ctx) {
		return new NumberColumn(ctx);
	}

	/**
	 * Never null: a contact without numbers, or a failed query, gives an empty list.
	 */
	public List<String> query(long contactId) {
		List<String> numbers = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = ctx.getContentResolver().query(uri, new String[] { numberColumn },
					idColumn + "=?", new String[] { String.valueOf(contactId) }, null);
			while (cursor != null && cursor.moveToNext()) {
				numbers.add(cursor.getString(0));
			}
		} catch (Exception e) {
			Exceptions.ignore(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return numbers;
	}
}
