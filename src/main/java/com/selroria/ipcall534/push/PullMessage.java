/*
 * A plain data holder that is also a Db entity. Its getSql lists the columns, named by the public
 * constants, from which Db.onCreate builds the PullMessage table. The fields mirror those columns,
 * except _id, which only the table has.
 */
package com.selroria.ipcall534.push;

import com.selroria.ipcall534.db.Db;

/**
 * One piece of pulled content for a screen position ("open", "idle", "hang"): when it may show
 * (begin..end, count shows left, free idle seconds before it shows), its body by type (1 text,
 * 2 file to download, 3 web page) and whether that body is ready (handlerState).
 */
public class PullMessage implements Db.DbEntity {

	/**
	 * Public column names for queries and stored values. "_id" is not among them.
	 */
	public static final String POS = "_pos";
	public static final String BEGIN = "_begin";
	public static final String END = "_end";
	public static final String COUNT = "_count";
	public static final String DISPLAY = "_display";
	public static final String DISPLAYCOUNT = "_displaycount";
	public static final String TYPE = "_type";
	public static final String FREE = "_free";
	public static final String BODY = "_body";
	public static final String HANDLERSTATE = "_handlerState";

	private String pos;
	/**
	 * Text times in "yyyy-MM-dd HH:mm:ss" form, parsed by PullResourceUtil.isValid. An empty value
	 * leaves that side open.
	 */
	private String begin;
	private String end;
	/**
	 * Shows left. isValid treats 0 or less as used up.
	 */
	private int count;
	private int display;
	/**
	 * Shows used. minusCount raises it by one as count falls by one.
	 */
	private int displaycount;
	/**
	 * Idle seconds. getfree clamps a negative value to 0 and multiplies by 1000, so 30 gives 30000
	 * ms.
	 */
	private int free;
	/**
	 * showFullScreen treats any type other than 1 or 3 as a downloaded file.
	 */
	private int type;
	private String body;
	/**
	 * Stored in a TEXT column, hence the String setter.
	 */
	private boolean handlerState;

	/**
	 * Leaves pos null, which PullResourceUtil reads as no row. Db.entities also uses this
	 * constructor for the schema.
	 */
	public PullMessage() {
	}

	public PullMessage(String pos, String begin, String end, int count, int display,
			int displaycount, int free, int type, String body, boolean handlerState) {
		this.pos = pos;
		this.begin = begin;
		this.end = end;
		this.count = count;
		this.display = display;
		this.displaycount = displaycount;
		this.free = free;
		this.type = type;
		this.body = body;
		this.handlerState = handlerState;
	}

	public String getPos() {
		return pos;
	}

	public void setPos(String pos) {
		this.pos = pos;
	}

	public String getBegin() {
		return begin;
	}

	public void setBegin(String begin) {
		this.begin = begin;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getDisplay() {
		return display;
	}

	public void setDisplay(int display) {
		this.display = display;
	}

	public int getDisplaycount() {
		return displaycount;
	}

	public void setDisplaycount(int displaycount) {
		this.displaycount = displaycount;
	}

	public int getFree() {
		return free;
	}

	public void setFree(int free) {
		this.free = free;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public boolean isHandlerState() {
		return handlerState;
	}

	public void setHandlerState(boolean handlerState) {
		this.handlerState = handlerState;
	}

	/** The stored text "true" or "false". */
	public void setHandlerState(String handlerState) {
		// parseBoolean ignores case and gives false for null or any other text. So "TRUE" reads
		// true and "1" reads false.
		this.handlerState = Boolean.parseBoolean(handlerState);
	}

	@Override
	public String toString() {
		// Leaves out display and displaycount.
		return "PullMessage [pos=" + pos + ", begin=" + begin + ", end=" + end + ", count=" + count
				+ ", free=" + free + ", type=" + type + ", body=" + body + ", handlerState="
				+ handlerState + "]";
	}

	@Override
	public String getTableName() {
		return "PullMessage";
	}

	@Override
	public String[][] getSql() {
		// As an INTEGER PRIMARY KEY, _id aliases the rowid, so SQLite assigns it on insert when it
		// is not given.
		String[][] strs = { { "_id", "INTEGER PRIMARY KEY" }, { POS, "TEXT" }, { BEGIN, "TEXT" },
				{ END, "TEXT" }, { COUNT, "INTEGER" }, { DISPLAY, "INTEGER" },
				{ DISPLAYCOUNT, "INTEGER" }, { TYPE, "INTEGER" }, { FREE, "INTEGER" },
				{ BODY, "TEXT" }, { HANDLERSTATE, "TEXT" } };
		return strs;
	}
}
