/*
 * Persists pending pull schedules for PushMessage entities in a SQLite table keyed by `PushId`,
 * with `delay`, `wait` and `retry` columns. add, update and del return whether a row was affected;
 * disk I/O errors are swallowed and reported as false. getAll rebuilds entities from the table,
 * and DistributeMsg treats its first element as the next pull to run. Only the id and the three
 * pull timings are stored, so other fields of a restored entity keep the values a fresh
 * PushMessage gets.
 */
package com.selroria.ipcall534.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;

import com.selroria.ipcall534.db.Db;
import com.selroria.ipcall534.util.Exceptions;

import java.util.ArrayList;
import java.util.List;

public class DbPushMsg {
	private Db db;

	public DbPushMsg(Context context) {
		db = Db.getInstance(context);
	}

	public boolean add(PushMessage entity) {
		boolean result = false;
		try {
			long row = db.getWritableDatabase().insert(entity.getTableName(),
					null, getContentValuesFromEntity(entity));
			if (row >= 0) {
				result = true;
			}
		} catch (SQLiteDiskIOException ex) {
			Exceptions.ignore(ex);
		}
		return result;
	}

	public boolean update(PushMessage msg) {
		int row;
		boolean result = false;
		try {
			row = db.getWritableDatabase().update(msg.getTableName(),
					getContentValuesFromEntity(msg),
					"PushId=?", new String[] { String.valueOf(msg.mId) });
			if (row > 0) {
				result = true;
			}
		} catch (SQLiteDiskIOException ex) {
			Exceptions.ignore(ex);
		}
		return result;
	}

	public boolean del(String mid) {
		// Starts as true and is cleared when nothing was deleted or when a disk error occurs.
		boolean result = true;
		try {
			SQLiteDatabase sqlDb = db.getWritableDatabase();
			int row = sqlDb.delete(new PushMessage().getTableName(),
					"PushId=?", new String[] { String.valueOf(mid) });
			if (row < 1)
				result = false;
		} catch (SQLiteDiskIOException ex) {
			Exceptions.ignore(ex);
			result = false;
		}
		return result;
	}

	public List<PushMessage> getAll() {
		// There is no ORDER BY, so which row comes first is up to SQLite.
		Cursor cursor = db.getReadableDatabase().query(
				new PushMessage().getTableName(), null, null, null, null, null,
				null);
		List<PushMessage> re = new ArrayList<PushMessage>();
		while (cursor.moveToNext()) {
			re.add(getEntityFromCursor(cursor));
		}
		cursor.close();
		return re;
	}

	private PushMessage getEntityFromCursor(Cursor cursor) {
		PushMessage entity = new PushMessage();
		// Only these columns are restored; the entity's pull JSON, notify JSON and SIP fields keep
		// their defaults.
		entity.mId = cursor.getString(cursor.getColumnIndex("PushId"));
		entity.pull.setDelay(cursor.getInt(cursor
				.getColumnIndex("delay")));
		entity.pull.setWait(cursor
				.getInt(cursor.getColumnIndex("wait")));
		entity.pull.setRetry(cursor.getInt(cursor
				.getColumnIndex("retry")));
		return entity;
	}

	private ContentValues getContentValuesFromEntity(PushMessage entity) {
		ContentValues cv = new ContentValues();
		cv.put("PushId", entity.mId);
		cv.put("delay", entity.pull.getDelay());
		cv.put("wait", entity.pull.getWait());
		cv.put("retry", entity.pull.getRetry());
		return cv;
	}

}
