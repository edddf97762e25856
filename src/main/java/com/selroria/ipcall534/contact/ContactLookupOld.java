/*
 * Phone lookup built on the older Contacts.People provider, with the same substring match as
 * ContactLookupNew.
 */
package com.selroria.ipcall534.contact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;

public class ContactLookupOld extends ContactLookup {

	static final Uri contactsUri =  Contacts.People.CONTENT_URI;
	
    static final String[] projection = {
    	Contacts.People._ID,
    	Contacts.People.NAME,
    	Contacts.Phones.NUMBER
    };
    static final String[] OLD_COLUMN = {
		Contacts.Phones.NAME,
		Contacts.Phones.NUMBER,
		Contacts.Phones._ID
	};


	public ContactLookupOld(Context context) {
		super(context);
	}


	@Override
	protected Cursor onGetContacts(String num) {
		return context.getContentResolver()
           		.query(
        				contactsUri, projection, 
        				Contacts.Phones.NUMBER + " LIKE ?", 
        				new String[] { "%" + num + "%" }, null); 	
	}


	@Override
	protected String[] onGetColumns() {
		return OLD_COLUMN;
	}

}
