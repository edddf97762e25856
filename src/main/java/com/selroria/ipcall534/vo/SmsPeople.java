package com.selroria.ipcall534.vo;

import com.selroria.ipcall534.db.Db;

import java.io.Serializable;

/**
 * One receiver of an Sms: the contact's system id, name and the chosen number. smsId is the row
 * id of the Sms it belongs to.
 */
public class SmsPeople implements Db.DbEntity, Serializable {

	private static final long serialVersionUID = 1L;

	private long smsId;
	private final long systemId;
	private final String name;
	private final String num;

	public SmsPeople(long systemId, String name, String num) {
		this.systemId = systemId;
		this.name = name;
		this.num = num;
	}

	public long getSmsId() {
		return smsId;
	}

	public void setSmsId(long smsId) {
		this.smsId = smsId;
	}

	public long getSystemId() {
		return systemId;
	}

	public String getName() {
		return name;
	}

	public String getNum() {
		return num;
	}

	@Override
	public String getTableName() {
		return "SmsPeople";
	}

	@Override
	public String[][] getSql() {
		String[][] strs = { { "_id", "INTEGER PRIMARY KEY" }, { "smsId", "INTEGER" }, { "num", "TEXT" },
				{ "name", "TEXT" }, { "systemId", "INTEGER" } };
		return strs;
	}
}
