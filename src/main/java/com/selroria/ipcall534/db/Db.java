/*
 * Keeps one SQLiteOpenHelper for the application context and builds the schema from the entity
 * list. The same list drives both creating and upgrading, so a table only exists if its entity is
 * listed in entities().
 */
package com.selroria.ipcall534.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selroria.ipcall534.contact.ContactEntity;
import com.selroria.ipcall534.push.PullMessage;
import com.selroria.ipcall534.push.PushMessage;
import com.selroria.ipcall534.vo.Msg;
import com.selroria.ipcall534.vo.Sms;
import com.selroria.ipcall534.vo.SmsPeople;

/**
 * The app's one database. Each entity names its table and gives its columns as {name, type}
 * pairs; onCreate makes one table per entity.
 */
public class Db extends SQLiteOpenHelper {

	private static final String DB_NAME = "ipcall.db";
	private static final int DB_VERSION = 1;

	/**
	 * The shared helper. It is replaced when a different application context is passed in.
	 */
	private static Db instance;
	private final Context context;

	public interface DbEntity {
		String getTableName();

		String[][] getSql();
	}

	private Db(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	public static synchronized Db getInstance(Context context) {
		Context app = context.getApplicationContext();
		// Callers pass any Context but are compared by their application context, so Activities of
		// one process share one helper.
		if (instance == null || instance.context != app) {
			instance = new Db(app);
		}
		return instance;
	}

	/**
	 * Builds fresh instances on every call. Db uses them only for their table names and column
	 * pairs.
	 */
	private static DbEntity[] entities() {
		return new DbEntity[] { new PushMessage(), new PullMessage(), new ContactEntity(),
				new Msg(), new Sms(), new SmsPeople(0, null, null) };
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (DbEntity entity : entities()) {
			StringBuilder sql = new StringBuilder("CREATE TABLE " + entity.getTableName() + " (");
			String[][] columns = entity.getSql();
			for (int i = 0; i < columns.length; i++) {
				// The first column gets no separator. Example: PullMessage yields "CREATE TABLE
				// PullMessage (_id INTEGER PRIMARY KEY, _pos TEXT, ...)".
				sql.append(i == 0 ? "" : ", ").append(columns[i][0]).append(' ').append(columns[i][1]);
			}
			db.execSQL(sql.append(')').toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (DbEntity entity : entities()) {
			// Every listed table is dropped before onCreate rebuilds it, so a version bump
			// discards all stored rows.
			db.execSQL("DROP TABLE IF EXISTS " + entity.getTableName());
		}
		onCreate(db);
	}
}
