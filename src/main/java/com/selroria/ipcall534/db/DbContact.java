/*
 * Stores contacts in a SQLite table reached through the shared Db instance, one row per phone
 * number, with numbers written by addOnlyOnenumber wrapped in square brackets. save and the
 * addOnlyOnenumber overloads choose between insert and update by first looking a number up with
 * getMessageShow. getEntityFromCursor strips the brackets again on the way out, so callers see
 * bare numbers. Write methods catch disk I/O errors and report them as a false return.
 */
package com.selroria.ipcall534.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;

import com.selroria.ipcall534.contact.ContactEntity;
import com.selroria.ipcall534.util.Exceptions;

import java.util.ArrayList;
import java.util.List;

public class DbContact {

	private Db db;

	public DbContact(Context context) {
		db = Db.getInstance(context);
	}
	
	/**
	 * The update path matches rows on the phone number column, so e must carry the number exactly
	 * as it is stored, brackets included.
	 */
	public void save(ContactEntity e) {
		ContactEntity contact = getMessageShow(e.getPhoneNumber());
		if (contact != null) {
			update(e);
		} else {
			add(e);
		}
	}

	/**
	 * Returns false both when no row has this id and on a disk I/O error, so callers cannot tell
	 * the two cases apart.
	 */
	public boolean del(long contactid) {
		boolean ok = true;
		try {
			SQLiteDatabase sqlDb = db.getWritableDatabase();
			int row = sqlDb.delete(new ContactEntity().getTableName(),
					ContactEntity.CONTACTID + "=" + contactid, null);
			if (row < 1) {
				ok = false;
			}
		} catch (SQLiteDiskIOException ex) {
			Exceptions.ignore(ex);
			ok = false;
		}
		return ok;
	}
	
	public boolean del(String key) {
		boolean ok = true;
		try {
			SQLiteDatabase sqlDb = db.getWritableDatabase();
			int row = sqlDb.delete(new ContactEntity().getTableName(),
					ContactEntity.PHONENUMBER_STRING + "=?", new String[] { String.valueOf(key) });
			if (row < 1) {
				ok = false;
			}
		} catch (SQLiteDiskIOException e) {
			Exceptions.ignore(e);
			ok = false;
		}
		return ok;
	}

	/**
	 * An already empty table also yields false, since zero rows were deleted.
	 */
	public boolean delAll() {
		boolean ok = true;
		try {
			SQLiteDatabase sqlDb = db.getWritableDatabase();
			int row = sqlDb.delete(new ContactEntity().getTableName(), null,
					null);
			if (row < 1) {
				ok = false;
			}
		} catch (SQLiteDiskIOException e) {
			Exceptions.ignore(e);
			ok = false;
		}
		return ok;
	}
	
	public boolean add(ContactEntity e) {
		boolean bl = false;
		try {
			SQLiteDatabase sqlDb = db.getWritableDatabase();
			long row = sqlDb.insert(e.getTableName(), null, getContentValuesFromEntity(e));
			if (row >= 0)
				bl = true;
		} catch (SQLiteDiskIOException ex) {
			Exceptions.ignore(ex);
			bl = false;
		}
		return bl;
	}

	public boolean update(ContactEntity e) {
		boolean bl = false;
		// Doubling single quotes keeps the number one SQL string literal in the WHERE clause
		// below; the entity and the stored number keep the number as given.
		String number = e.getPhoneNumber();
		if (number.contains("'")) {
			number = number.replace("'", "''");
		}
		try {
			SQLiteDatabase sqlDb = db.getWritableDatabase();
			int row = sqlDb.update(e.getTableName(), getContentValuesFromEntity(e)
					, ContactEntity.PHONENUMBER_STRING + "=" + "'" + number + "'", null);
			if (row > 0)
				bl = true;
		} catch (SQLiteDiskIOException ex) {
			Exceptions.ignore(ex);
		}
		return bl;
	}
	
	/**
	 * The number read back has had its brackets stripped, so it is wrapped again here so that
	 * update's WHERE clause matches the stored form.
	 */
	public boolean updateFriend(boolean isFriend, String key) {
		boolean f = false;
		ContactEntity msgShow = getMessageShow(key);
		if(msgShow == null){
			return f;
		}
		msgShow.setFriend(isFriend);
		msgShow.setPhoneNumber("[" + msgShow.getPhoneNumber() + "]");
		f = update(msgShow);
		return f;
	}

	/**
	 * Returns the row with the highest _id for this number, or null when none matches; number must
	 * not be null because contains is called on it.
	 */
	public ContactEntity getMessageShow(String number) {
		if (number.contains("'")) {
			number = number.replace("'", "''");
		}
		Cursor cursor = db.getReadableDatabase().query(new ContactEntity().getTableName(), null,
				ContactEntity.PHONENUMBER_STRING + "=" + "'" + number + "'", null, null, null,
				"_id desc", "1");
		ContactEntity msg = null;
		if (cursor.moveToNext()) {
			msg = getEntityFromCursor(cursor);
		}
		cursor.close();
		return msg;
	}
	
	public List<ContactEntity> getAll() {
		Cursor cursor = db.getReadableDatabase().query(new ContactEntity().getTableName(), null,
				null, null, null, null, null);
		List<ContactEntity> re = new ArrayList<ContactEntity>();
		while (cursor.moveToNext()) {
			re.add(getEntityFromCursor(cursor));
		}
		cursor.close();
		return re;
	}
	
	public boolean isFriend(String number){
		ContactEntity msg = getMessageShow(number);
		if(msg != null)
			return msg.isFriend();
		return false;
	}

	private ContactEntity getEntityFromCursor(Cursor cursor) {
		ContactEntity msg = new ContactEntity();
		msg.setPhones(getphones(cursor));
		// The brackets that addOnlyOnenumber adds are removed, so the entity holds the bare
		// number.
		String num = cursor.getString(cursor.getColumnIndex(ContactEntity.PHONENUMBER_STRING)).replace("[", "").replace("]", "");
		msg.setPhoneNumber(num);
		msg.setName(cursor
				.getString(cursor.getColumnIndex(ContactEntity.NAME_STRING)));
		// The flag is stored as the text "true" or "false"; any other text parses as false.
		msg.setFriend(Boolean.parseBoolean(cursor.getString(cursor
				.getColumnIndex(ContactEntity.ISFRIEND))));
		msg.setId(cursor.getLong(cursor.getColumnIndex(ContactEntity.CONTACTID)));
		return msg;
	}

	private ContentValues getContentValuesFromEntity(ContactEntity e) {
		ContentValues cv = new ContentValues();
		cv.put(ContactEntity.PHONENUMBER_STRING, e.getPhoneNumber());
		cv.put(ContactEntity.NAME_STRING, e.getName());
		cv.put(ContactEntity.ISFRIEND, String.valueOf(e.isFriend()));
		cv.put(ContactEntity.CONTACTID, e.getId());
		return cv;
	}
	
	/**
	 * Splits the stored number on commas after removing brackets, e.g. "[123,456]" gives "123" and
	 * "456".
	 */
	private ArrayList<String> getphones(Cursor cursor){
		ArrayList<String> an = new ArrayList<String>();
		String pnum = cursor.getString(cursor.getColumnIndex(ContactEntity.PHONENUMBER_STRING)).replace("[", "").replace("]", "");
		String phones[] = pnum.split("[,]");
		for(String s : phones){
			an.add(s);
		}
		return an;
	}
	
	/**
	 * A single entity is reused and overwritten for each phone; save runs before the next
	 * overwrite, so each number is stored as its own row, e.g. phones 123 and 456 give rows
	 * "[123]" and "[456]".
	 */
	public void addOnlyOnenumber(ContactEntity e){
		ContactEntity en = new ContactEntity();
		for(String s : e.getPhones()) {
			en.setName(e.getName());
			en.setPhoneNumber("[" + s + "]");
			en.setFriend(e.isFriend());
			en.setId(e.getId());
			save(en);
		}
	}
	
	public void addOnlyOnenumber(ContactEntity e, List<String> list){
		ContactEntity en = new ContactEntity();
		for(String s : e.getPhones()){
			en.setName(e.getName());
			en.setPhoneNumber("[" + s +"]");
			en.setFriend(e.isFriend());
			en.setId(e.getId());
			// The list is checked against the bare number, while the saved entity carries the
			// bracketed form.
			if(list.contains(s))
				save(en);
		}
	}
}
