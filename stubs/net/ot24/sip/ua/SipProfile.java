/*
 * Stand-in for the ot24 SIP stack (net.ot24.sip.ua), a device-level service: see SipManager.
 */
package net.ot24.sip.ua;

import java.text.ParseException;

public class SipProfile {

	String user;
	String domain;
	int port;
	String password;
	String displayName;

	SipProfile(String user, String domain, String displayName) {
		this.user = user;
		this.domain = domain;
		this.displayName = displayName;
	}

	public String getUriString() {
		return "sip:" + user + "@" + domain + (port > 0 ? ":" + port : "");
	}

	public String getUserName() {
		return user;
	}

	public String getDisplayName() {
		return displayName;
	}

	public static class Builder {
		private final SipProfile profile;

		public Builder(String user, String domain) throws ParseException {
			if (user == null || domain == null) {
				throw new ParseException("sip:" + user + "@" + domain, 0);
			}
			profile = new SipProfile(user, domain, user);
		}

		public Builder setPort(int port) {
			profile.port = port;
			return this;
		}

		public Builder setPassword(String password) {
			profile.password = password;
			return this;
		}

		public SipProfile build() {
			return profile;
		}
	}
}
