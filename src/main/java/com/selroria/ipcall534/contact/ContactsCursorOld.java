/*
 * Gives ContactLoader its id-and-name contact cursor from the older People provider.
 */
package com.selroria.ipcall534.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.Contacts;

import com.selroria.ipcall534.util.Exceptions;

public class ContactsCursorOld extends ContactsCursor {

	public ContactsCursorOld(Context context) {
		super(context);
	}

	@Override
	protected Cursor onGetContacts() {
		Cursor cursor = null;
		try {
			String[] fields = new String[2];

			fields[0] = Contacts.People._ID;
			fields[1] = Contacts.People.NAME;

			ContentResolver resolver = context.getContentResolver();
			
			cursor = resolver.query(
	                 			  Contacts.People.CONTENT_URI, 
	                 			  fields,
	                 			  null, 
	                 			  null,
	                 			  "name COLLATE LOCALIZED asc");
		} catch(Exception e) {
			Exceptions.ignore(e);
		}
		return cursor;
	}

}
