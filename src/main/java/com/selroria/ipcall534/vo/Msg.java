/*
 * Holds one message-centre entry for both the list and the database: as a Db.DbEntity it gives its
 * table name and its columns, and the getters and setters carry the same values.
 */
package com.selroria.ipcall534.vo;

import com.selroria.ipcall534.db.Db;

/**
 * One message-centre entry as the server sends it in ctx.msg (mver, h, b, t, w). mNew marks it
 * unread; open is only the list's expanded state and is not stored.
 */
public class Msg implements Db.DbEntity {

	/**
	 * Row id of the entry in the Msg table; it stays 0 until set_id is called.
	 */
	private long _id;
	private String ver;
	private String head;
	private String body;
	private String type;
	private String whenTime;
	private boolean mNew;
	private boolean open;

	public Msg() {
	}

	/**
	 * Builds an entry from the server's values; _id stays 0 and open stays false until they are
	 * set.
	 */
	public Msg(String ver, String head, String body, String type, String whenTime, boolean mNew) {
		this.ver = ver;
		this.head = head;
		this.body = body;
		this.type = type;
		this.whenTime = whenTime;
		this.mNew = mNew;
	}

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getWhenTime() {
		return whenTime;
	}

	public void setWhenTime(String whenTime) {
		this.whenTime = whenTime;
	}

	public boolean ismNew() {
		return mNew;
	}

	public void setmNew(boolean mNew) {
		this.mNew = mNew;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	@Override
	public String getTableName() {
		return "Msg";
	}

	@Override
	public String[][] getSql() {
		// Each pair is a column name and its SQLite type; the names match the field names, with
		// _id as INTEGER PRIMARY KEY and mNew as INTEGER.
		String[][] strs = { { "_id", "INTEGER PRIMARY KEY" }, { "ver", "TEXT" }, { "head", "TEXT" },
				{ "body", "TEXT" }, { "type", "TEXT" }, { "whenTime", "TEXT" }, { "mNew", "INTEGER" } };
		return strs;
	}
}
