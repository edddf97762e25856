/*
 * Saves outgoing SMS records in SQLite through the shared Db instance, with recipients in a
 * separate table linked by smsId. add inserts the message and its recipients in one transaction,
 * taking the new message id from LAST_INSERT_ROWID. Deletion and cursor reads work on the message
 * table only.
 */
package com.selroria.ipcall534.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selroria.ipcall534.vo.Sms;
import com.selroria.ipcall534.vo.SmsPeople;

public class DbSms {

	private Db db;

	public DbSms(Context context) {
		db = Db.getInstance(context);
	}

	public boolean add(Sms sms) {
		boolean bl = true;
		SQLiteDatabase sqlDb = db.getWritableDatabase();
		// Everything until endTransaction is rolled back unless setTransactionSuccessful is
		// reached, so a failed recipient insert also removes the message row.
		sqlDb.beginTransaction();
		long row = sqlDb.insert(sms.getTableName(), null, getContentValuesFromEntity(sms));
		if (row > 0) {
			// LAST_INSERT_ROWID()返回本连接最近一次插入的行号
			Cursor cur = sqlDb.rawQuery("select LAST_INSERT_ROWID() ", null);
			cur.moveToFirst();
			long id = cur.getLong(0);
			cur.close();
			SmsPeople[] smsPeoples = sms.getSmsPeople();
			// Each recipient gets the new message id before insertion; an empty recipient array
			// commits the message alone.
			for (SmsPeople peo : smsPeoples) {
				peo.setSmsId(id);
				row = sqlDb.insert(peo.getTableName(), null, getContentValuesFromEntity(peo));
				if (row < 0) {
					bl = false;
					break;
				}
			}
		} else {
			bl = false;
		}
		if (bl)
			sqlDb.setTransactionSuccessful();
		sqlDb.endTransaction();
		return bl;
	}

	private ContentValues getContentValuesFromEntity(SmsPeople sp) {
		ContentValues cv = new ContentValues();
		cv.put("smsId", sp.getSmsId());
		cv.put("num", sp.getNum());
		cv.put("name", sp.getName());
		cv.put("systemId", sp.getSystemId());
		return cv;
	}

	private ContentValues getContentValuesFromEntity(Sms entity) {
		ContentValues cv = new ContentValues();
		cv.put("cacheSmsPeople", entity.getCacheSmsPeople());
		cv.put("content", entity.getContent());
		cv.put("sign", entity.getSign());
		// A date is stored as epoch milliseconds, and a missing date as SQL NULL.
		cv.put("sendDate", entity.getSendDate() == null ? null : Long.valueOf(entity.getSendDate().getTime()));
		cv.put("sendDateStr", entity.getSendDateStr());
		return cv;
	}

	public boolean del(long _id) {
		SQLiteDatabase sqlDb = db.getWritableDatabase();
		int row = sqlDb.delete(new Sms().getTableName(), "_id=" + _id, null);
		return row >= 1;
	}

	public boolean delAll() {
		SQLiteDatabase sqlDb = db.getWritableDatabase();
		int row = sqlDb.delete(new Sms().getTableName(), null, null);
		return row >= 1;
	}

	public Cursor getCursor() {
		SQLiteDatabase sqlDb = db.getReadableDatabase();
		// Newest rows come first; the caller must close the cursor.
		return sqlDb.query(new Sms().getTableName(), null, null, null, null, null, "_id desc");
	}

}
