/*
 * Reads and writes message rows in a SQLite table through the shared Db instance, mapping each row
 * to a Msg via getEntityFromCursor and back via getContentValuesFromEntity. Rows are keyed by _id,
 * which update and del use in their WHERE clauses. getAllNotLikeType filters by type and re-sorts
 * by day, and isNew checks for unread rows of some types. Write methods swallow disk I/O errors
 * and return false.
 */
package com.selroria.ipcall534.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.util.Log;

import com.selroria.ipcall534.util.Exceptions;
import com.selroria.ipcall534.vo.Msg;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DbMsg {

	private Db db;

	public DbMsg(Context context) {
		db = Db.getInstance(context);
	}

	public boolean add(Msg msg) {
		boolean bl = false;
		try {
			SQLiteDatabase sqlDb = db.getWritableDatabase();
			long row = sqlDb
					.insert(msg.getTableName(), null, getContentValuesFromEntity(msg));
			if (row >= 0)
				bl = true;
		} catch (SQLiteDiskIOException e) {
			Exceptions.ignore(e);
			bl = false;
		}
		return bl;
	}

	public boolean del(long _id) {
		boolean ok = true;
		try {
			SQLiteDatabase sqlDb = db.getWritableDatabase();
			int row = sqlDb.delete(new Msg().getTableName(),
					"_id=" + _id, null);
			if (row < 1) {
				ok = false;
			}
		} catch (SQLiteDiskIOException e) {
			Exceptions.ignore(e);
			ok = false;
		}
		return ok;
	}

	public boolean delAll() {
		boolean ok = true;
		try {
			SQLiteDatabase sqlDb = db.getWritableDatabase();
			int row = sqlDb.delete(new Msg().getTableName(), null,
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

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor getCursor() {
		return db.getReadableDatabase().query(new Msg().getTableName(),
				null, null, null, null, null, null);
	}
	
	public List<Msg> getAll() {
		Cursor cursor = db.getReadableDatabase().query(new Msg().getTableName(),
				null, null, null, null, null, null);
		List<Msg> re = new ArrayList<Msg>();
		while (cursor.moveToNext()) {
			re.add(getEntityFromCursor(cursor));
		}
		cursor.close();
		return re;
	}

	/**
	 * Returns the row with the highest _id for this type, or an empty Msg rather than null when
	 * none exists.
	 */
	public Msg getNew(String type) {
		Cursor cur = db.getReadableDatabase().query(new Msg().getTableName(),
				null, "type=?", new String[] { type }, null, null, "_id desc", "1");
		Msg msg = new Msg();
		if (cur.moveToNext()) {
			msg = getEntityFromCursor(cur);
		}
		cur.close();
		return msg;
	}
	
	public boolean update(Msg msg) {
		boolean bl = false;
		try {
			SQLiteDatabase sqlDb = db.getWritableDatabase();
			int row = sqlDb.update(msg.getTableName(),
					getContentValuesFromEntity(msg), "_id=" + msg.get_id(), null);
			if (row > 0)
				bl = true;
		} catch (SQLiteDiskIOException e) {
			Exceptions.ignore(e);
		}
		return bl;
	}

	private ContentValues getContentValuesFromEntity(Msg msg) {
		ContentValues cv = new ContentValues();
		cv.put("ver", msg.getVer());
		cv.put("head", msg.getHead());
		cv.put("body", msg.getBody());
		cv.put("type", msg.getType());
		cv.put("whenTime", msg.getWhenTime());
		// The boolean is stored as 1 or 0; reading treats only 1 as true.
		cv.put("mNew", msg.ismNew() ? 1 : 0);
		return cv;
	}

	private Msg getEntityFromCursor(Cursor cursor) {
		Msg msg = new Msg();
		msg.set_id(cursor.getLong(cursor.getColumnIndex("_id")));
		msg.setVer(cursor.getString(cursor.getColumnIndex("ver")));
		msg.setHead(cursor.getString(cursor.getColumnIndex("head")));
		msg.setBody(cursor.getString(cursor.getColumnIndex("body")));
		msg.setType(cursor.getString(cursor.getColumnIndex("type")));
		msg.setWhenTime(cursor.getString(cursor.getColumnIndex("whenTime")));
		msg.setmNew(cursor.getInt(cursor.getColumnIndex("mNew")) == 1 ? true
				: false);
		return msg;
	}
	
	/**
	 * Each entry adds one "type not like ?" term joined by "and", bound in order to the same
	 * array, so two entries give "type not like ? and type not like ?".
	 */
	public List<Msg> getAllNotLikeType(String[] type) {
		String types = "";
		for (int i = 0; i < type.length; i++) {
			types += "type not like ?";
			if (i != type.length - 1) {
				types += " and ";
			}
		}
		Cursor cursor = db.getReadableDatabase().query(
				new Msg().getTableName(), null, types, type, null, null, "_id desc");
		List<Msg> re = new ArrayList<Msg>();
		while (cursor.moveToNext()) {
			re.add(getEntityFromCursor(cursor));
		}
		cursor.close();
		// newest date first
		Collections.sort(re, new Comparator<Msg>() {

			// Non-digit runs become dashes so that the yyyy-MM-dd pattern can parse the leading
			// year, month and day; time of day is ignored. Comparing b before a puts later days
			// first.
			public int compare(com.selroria.ipcall534.vo.Msg a,
					com.selroria.ipcall534.vo.Msg b) {
				int re = 0;
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String ad = a.getWhenTime().replaceAll("[^0-9]+", "-");
					String bd = b.getWhenTime().replaceAll("[^0-9]+", "-");
					re = Long.compare(sdf.parse(bd).getTime(), sdf.parse(ad)
							.getTime());
				} catch (Exception e) {
					Exceptions.ignore(e);
					Log.e("DbMsg", "该升级了");
				}
				return re;
			}
		});
		return re;
	}
	
	/**
	 * LIKE without wildcards acts as an equality test here, so any row with mNew = 1 whose type is
	 * neither of the two listed values makes this true.
	 */
	public boolean isNew(){
		Cursor cur = db.getReadableDatabase().query(new Msg().getTableName(),
				null, "type not like '5' and type not like '1' and mNew = 1 ", null, null, null, null, null);
		boolean bnew = false;
		if (cur.moveToNext()) {
			bnew = true;
		}
		cur.close();
		return bnew;
	}
}
