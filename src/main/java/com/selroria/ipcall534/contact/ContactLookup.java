/*
 * Looks up contacts whose number contains a given string. create picks ContactLookupNew when
 * isEclairOrLater() is true and ContactLookupOld otherwise, and getContacts and getColumns forward
 * to each subclass's hooks.
 */
package com.selroria.ipcall534.contact;

import android.content.Context;
import android.database.Cursor;

import com.selroria.ipcall534.main.Runtimes;

public abstract class ContactLookup {
	protected Context context;

	/**
	 * These indexes are positions in the array that getColumns returns: name, number, then id.
	 */
	public static final int NAME_INDEX = 0;
	public static final int NUMBER_INDEX = 1;
	public static final int ID_INDEX = 2;

	public static class Result {

		public String name;
		public String num;
		public long id;
	}

	public static ContactLookup create(Context context) {
		if (Runtimes.Sdk.isEclairOrLater()) {
			return new ContactLookupNew(context);
		} else {
			return new ContactLookupOld(context);
		}
	}

	public ContactLookup(Context context) {
		this.context = context;
	}

	public Cursor getContacts(String num) {
		return onGetContacts(num);
	}
	
	public String[] getColumns(){
		return onGetColumns();
	}

	abstract protected Cursor onGetContacts(String num);
	abstract protected String[] onGetColumns();

}
