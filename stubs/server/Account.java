/*
 * One account of the stand-in account server (see AccountServer): what the real server would keep
 * for a user. Fields are public so tests can seed and read them.
 */
package server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Account {

	/** A gift package the user may collect once (getgift); "v" is "true" while it is uncollected. */
	public static class GiftPackage {
		public String id;
		public String name;
		public BigDecimal value;
		public String expires;
		public boolean taken;

		public GiftPackage(String id, String name, String value, String expires) {
			this.id = id;
			this.name = name;
			this.value = new BigDecimal(value);
			this.expires = expires;
		}
	}

	public String uid;
	public String pwd;
	public String number = "";
	public String caller = "";
	public String guid;
	public String vip = "0";
	public boolean frozen;
	public BigDecimal base = BigDecimal.ZERO;
	public BigDecimal gift = BigDecimal.ZERO;
	public int score;
	public int freeTimes;
	public String sipUrl = "127.0.0.1:5060";
	public String sipId;
	public String sipPwd;
	public String business = "";
	public String businessSet = "0";
	public String md5 = "";
	public final List<GiftPackage> packages = new ArrayList<GiftPackage>();
	/** Gift credits as {value, "yyyy-MM-dd" expiry}. */
	public final List<String[]> giftDetail = new ArrayList<String[]>();
	public final List<String> contacts = new ArrayList<String>();
	public final List<String> friends = new ArrayList<String>();
	public final List<String> family = new ArrayList<String>();
	public final List<String> shares = new ArrayList<String>();

	public Account(String uid, String pwd, String number) {
		this.uid = uid;
		this.pwd = pwd;
		this.number = number;
		this.caller = number;
		this.sipId = uid;
		this.sipPwd = pwd;
	}

	public BigDecimal total() {
		return base.add(gift);
	}
}
