/*
 * Stores PullMessage rows in a local SQLite table reached through the shared Db helper, using the
 * `_pos` column as the lookup key. One instance is created lazily by getDbInstance and reused;
 * handleSuccess also goes through that instance. save looks up the newest row for a pos and then
 * updates or inserts. Two private mappers convert between entities and table columns in both
 * directions. Disk I/O errors on writes are swallowed, and the write methods then return false.
 */
package com.selroria.ipcall534.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;

import com.selroria.ipcall534.db.Db;
import com.selroria.ipcall534.util.Exceptions;
import com.selroria.ipcall534.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DbPullMessage {
	private Db db;
	/**
	 * Shared instance. The constructor is private, so any instance that exists came from
	 * getDbInstance and this field is already set.
	 */
	private static DbPullMessage dbpull;

	private DbPullMessage(Context context) {
		db = Db.getInstance(context);
		
	}

	/**
	 * Only the Context from the first call is used; later calls return the existing instance and
	 * ignore their argument.
	 */
	public static DbPullMessage getDbInstance(Context context) {
		if (dbpull == null) {
			dbpull = new DbPullMessage(context);
			return dbpull;
		} else {
			return dbpull;
		}
	}

	public boolean add(PullMessage entity) {
		LogUtil.out("new====>"+entity);
		boolean result = false;
		try {
			long row = db.getWritableDatabase().insert(entity.getTableName(),
					null, getContentValuesFromEntity(entity));
			// SQLiteDatabase.insert returns -1 on failure, so any non-negative row id counts as
			// success.
			if (row >= 0) {
				result = true;
			}
		} catch (SQLiteDiskIOException ex) {
			Exceptions.ignore(ex);
		}
		return result;
	}

	public void save(PullMessage entity) {
		PullMessage pullmsg = getMessageShow(entity.getPos());
		// getMessageShow returns a blank entity when no row matches, so a null pos here is taken
		// to mean there is no stored row yet, and the entity is inserted.
		if (pullmsg.getPos() != null) {
			update(entity);
		} else {

			add(entity);

		}
	}

	public boolean update(PullMessage msg) {
		int row;
		boolean result = false;
		try {
			// Rewrites every row whose `_pos` matches, not only the newest one. Success means at
			// least one row changed.
			row = db.getWritableDatabase().update(msg.getTableName(),
					getContentValuesFromEntity(msg),
					"_pos=?", new String[] { String.valueOf(msg.getPos()) });
			if (row > 0) {
				result = true;
			}
		} catch (SQLiteDiskIOException ex) {
			Exceptions.ignore(ex);
		}
		return result;
	}



	public PullMessage getMessageShow(String pos) {
		// add can store several rows with the same pos. Sorting by `_id` descending with limit "1"
		// picks the most recently inserted one.
		Cursor cur = db.getReadableDatabase().query(
				new PullMessage().getTableName(), null, "_pos=?",
				new String[] { String.valueOf(pos) },
				null, null, "_id desc", "1");
		PullMessage msg = new PullMessage();
		// If the cursor is empty, the blank entity built above is returned instead of null.
		if (cur.moveToNext()) {
			msg = getEntityFromCursor(cur);
		}
		cur.close();
		return msg;
	}
	
	public List<PullMessage> getAll() {
		Cursor cursor = db.getReadableDatabase().query(
				new PullMessage().getTableName(), null, null, null, null, null,
				null);
		List<PullMessage> re = new ArrayList<PullMessage>();
		// No selection or ordering is given, so every row comes back in whatever order SQLite
		// returns.
		while (cursor.moveToNext()) {
			re.add(getEntityFromCursor(cursor));
		}
		cursor.close();
		return re;
	}

	
	private PullMessage getEntityFromCursor(Cursor cursor) {
		PullMessage entity = new PullMessage();
		entity.setPos(cursor.getString(cursor.getColumnIndex(PullMessage.POS)));
		entity.setBegin(cursor
				.getString(cursor.getColumnIndex(PullMessage.BEGIN)));
		entity.setEnd(cursor.getString(cursor.getColumnIndex(PullMessage.END)));
		entity.setCount(cursor.getInt(cursor.getColumnIndex(PullMessage.COUNT)));
		entity.setDisplay(cursor.getInt(cursor
				.getColumnIndex(PullMessage.DISPLAY)));
		entity.setDisplaycount(cursor.getInt(cursor
				.getColumnIndex(PullMessage.DISPLAYCOUNT)));
		entity.setType(cursor.getInt(cursor.getColumnIndex(PullMessage.TYPE)));
		entity.setFree(cursor.getInt(cursor.getColumnIndex(PullMessage.FREE)));
		entity.setBody(cursor.getString(cursor.getColumnIndex(PullMessage.BODY)));
		// The flag is read back as the text written by getContentValuesFromEntity.
		entity.setHandlerState(cursor.getString(cursor.getColumnIndex(PullMessage.HANDLERSTATE)));
		return entity;
	}

	private ContentValues getContentValuesFromEntity(PullMessage entity) {
		ContentValues cv = new ContentValues();
		cv.put(PullMessage.POS, entity.getPos());
		cv.put(PullMessage.BEGIN, entity.getBegin());
		cv.put(PullMessage.END, entity.getEnd());
		cv.put(PullMessage.COUNT, entity.getCount());
		cv.put(PullMessage.DISPLAY, entity.getDisplay());
		cv.put(PullMessage.DISPLAYCOUNT, entity.getDisplaycount());
		cv.put(PullMessage.TYPE, entity.getType());
		cv.put(PullMessage.FREE, entity.getFree());
		cv.put(PullMessage.BODY, entity.getBody());
		// The boolean state is stored as the text "true" or "false" via String.valueOf.
		cv.put(PullMessage.HANDLERSTATE, String.valueOf(entity.isHandlerState()));
		return cv;
	}
	
	//handlerState设置为true成功
	public void handleSuccess(String pos){
		// Loads the newest row for pos, sets its flag, and writes all of its columns back by pos.
		PullMessage msg = dbpull.getMessageShow(pos);
		msg.setHandlerState(true);
		dbpull.update(msg);
	}
	
}
