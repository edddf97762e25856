/*
 * Holds the content, sign, send time and receivers of one recommendation SMS and gives the
 * database its table and columns. For storage, getCacheSmsPeople flattens the receivers into one
 * text and getSendDateStr formats the time.
 */
package com.selroria.ipcall534.vo;

import com.selroria.ipcall534.db.Db;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A recommendation SMS and its receivers. It travels between screens as a Serializable extra.
 */
public class Sms implements Db.DbEntity, Serializable {

	/**
	 * A fixed id lets Java deserialize instances written by another build, as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private SmsPeople[] smsPeople;
	private String content;
	private String sign;
	/**
	 * Set when the Sms is created, and no setter changes it.
	 */
	private Date sendDate = new Date();

	public SmsPeople[] getSmsPeople() {
		return smsPeople;
	}

	public void setSmsPeople(SmsPeople[] smsPeople) {
		this.smsPeople = smsPeople;
	}

	/** The receivers' numbers, in order. */
	public String[] getNums() {
		String[] nums = new String[smsPeople.length];
		for (int i = 0; i < smsPeople.length; i++) {
			nums[i] = smsPeople[i].getNum();
		}
		return nums;
	}

	/**
	 * The receivers as one text, "name<num>" joined by commas, kept with the row.
	 */
	public String getCacheSmsPeople() {
		StringBuilder sb = new StringBuilder();
		if (smsPeople != null) {
			for (SmsPeople p : smsPeople) {
				// Receivers ("a","1") and ("b","2") give a<1>,b<2>; no comma goes before the first
				// one.
				sb.append(sb.length() == 0 ? "" : ",").append(p.getName()).append('<')
						.append(p.getNum()).append('>');
			}
		}
		return sb.toString();
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public Date getSendDate() {
		return sendDate;
	}

	public String getSendDateStr() {
		return sendDate == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(sendDate);
	}

	@Override
	public String getTableName() {
		return "Sms";
	}

	@Override
	public String[][] getSql() {
		// The column names follow the getter names getCacheSmsPeople and getSendDateStr, not the
		// field names.
		String[][] strs = { { "_id", "INTEGER PRIMARY KEY" }, { "cacheSmsPeople", "TEXT" },
				{ "content", "TEXT" }, { "sign", "TEXT" }, { "sendDate", "INTEGER" },
				{ "sendDateStr", "TEXT" } };
		return strs;
	}
}
