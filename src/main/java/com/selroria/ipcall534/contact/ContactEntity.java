/*
 * Holds one contact's fields as plain getters and setters, plus the table description for Db.
 * getTableName names the Contact table, and getSql lists its columns with their SQL types. The
 * phone list is never null, because it starts empty and setPhones swaps a null for a new list.
 */
package com.selroria.ipcall534.contact;

import com.selroria.ipcall534.db.Db;

import java.util.ArrayList;

/**
 * A device contact as ContactLoader builds it (pinyin, keypad digits, phones, match state) and as
 * DbContact stores it (one row per "[number]" with its friend flag).
 */
public class ContactEntity implements Db.DbEntity {

	/**
	 * Column names used by getSql. The friend flag is stored as TEXT, not INTEGER.
	 */
	public static final String CONTACTID = "contactId";
	public static final String PHONENUMBER_STRING = "phoneNumber";
	public static final String NAME_STRING = "name";
	public static final String ISFRIEND = "isFriend";

	private long id;
	private String name;
	private String phoneNumber;
	private String pinYin;
	private String sortKey;
	private String mapingPinYin;
	private String mapingPinYinFirst;
	private int[] pinYinFirstPosition;
	private ArrayList<String> phones = new ArrayList<String>();
	boolean isFriend;
	private int matcherTpye;
	private int nameStart;
	private int matcherPhonePosition;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPinYin() {
		return pinYin;
	}

	public void setPinYin(String pinYin) {
		this.pinYin = pinYin;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public String getMapingPinYin() {
		return mapingPinYin;
	}

	public void setMapingPinYin(String mapingPinYin) {
		this.mapingPinYin = mapingPinYin;
	}

	public String getMapingPinYinFirst() {
		return mapingPinYinFirst;
	}

	public void setMapingPinYinFirst(String mapingPinYinFirst) {
		this.mapingPinYinFirst = mapingPinYinFirst;
	}

	public int[] getPinYinFirstPosition() {
		return pinYinFirstPosition;
	}

	public void setPinYinFirstPosition(int[] pinYinFirstPosition) {
		this.pinYinFirstPosition = pinYinFirstPosition;
	}

	public ArrayList<String> getPhones() {
		return phones;
	}

	public void setPhones(ArrayList<String> phones) {
		// A null becomes a fresh empty list, so callers can iterate getPhones without a check.
		this.phones = phones != null ? phones : new ArrayList<String>();
	}

	public void putPhone(String phone) {
		// Appends without checking, so the same number can be added twice.
		phones.add(phone);
	}

	public boolean isFriend() {
		return isFriend;
	}

	public void setFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}

	/** 3: by name initials, 2: by full pinyin, 1: by phone number. */
	public int getMatcherTpye() {
		return matcherTpye;
	}

	public void setMatcherTpye(int matcherTpye) {
		this.matcherTpye = matcherTpye;
	}

	public int getNameStart() {
		return nameStart;
	}

	public void setNameStart(int nameStart) {
		this.nameStart = nameStart;
	}

	public int getMatcherPhonePosition() {
		return matcherPhonePosition;
	}

	public void setMatcherPhonePosition(int matcherPhonePosition) {
		this.matcherPhonePosition = matcherPhonePosition;
	}

	@Override
	public String getTableName() {
		// The table name that Db uses for these rows.
		return "Contact";
	}

	@Override
	public String[][] getSql() {
		// Pairs of column name and SQL type. _id is the table's own INTEGER PRIMARY KEY, separate
		// from the contactId column.
		String[][] strs = { { "_id", "INTEGER PRIMARY KEY" }, { CONTACTID, "INTEGER" },
				{ PHONENUMBER_STRING, "TEXT" }, { NAME_STRING, "TEXT" }, { ISFRIEND, "TEXT" } };
		return strs;
	}
}
