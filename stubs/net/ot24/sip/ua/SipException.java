/*
 * Stand-in for the ot24 SIP stack (net.ot24.sip.ua), a device-level service: see SipManager.
 */
package net.ot24.sip.ua;

public class SipException extends Exception {

	public SipException(String message) {
		super(message);
	}
}
