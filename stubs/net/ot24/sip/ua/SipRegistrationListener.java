/*
 * Stand-in for the ot24 SIP stack (net.ot24.sip.ua), a device-level service: see SipManager.
 */
package net.ot24.sip.ua;

public interface SipRegistrationListener {

	void onRegistering(String localProfileUri);

	void onRegistrationDone(String localProfileUri, long expiryTime);

	void onRegistrationFailed(String localProfileUri, int errorCode, String errorMessage);
}
