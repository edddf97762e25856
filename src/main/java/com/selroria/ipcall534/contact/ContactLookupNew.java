/*
 * Phone lookup built on ContactsContract phone data rows.
 */
package com.selroria.ipcall534.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

public class ContactLookupNew extends ContactLookup {

	/**
	 * The cursor's columns follow this order, with the row _ID first, while NEW_COLUMN lists only
	 * name, number and contact id.
	 */
	static final String[] projection = {
        	ContactsContract.CommonDataKinds.Phone._ID,
        	ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
        	ContactsContract.CommonDataKinds.Phone.NUMBER,
        	ContactsContract.CommonDataKinds.Phone.CONTACT_ID
        };
	
	static final String[] NEW_COLUMN = {
		ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
		ContactsContract.CommonDataKinds.Phone.NUMBER,
		ContactsContract.CommonDataKinds.Phone.CONTACT_ID
	};

	ContactLookupNew(Context context) {
		super(context);
	}

	@Override
	protected Cursor onGetContacts(String num) {
		return context.getContentResolver()
				.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
		                projection,
		                ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ?",
		                new String[] { "%" + num + "%" },
		                null);// 使用LIKE进行模糊查询
	}

	@Override
	protected String[] onGetColumns() {
		return NEW_COLUMN;
	}

}
