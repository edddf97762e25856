/*
 * Stand-in for the ot24 SIP stack (net.ot24.sip.ua), a device-level service: see SipManager. A call
 * keeps its state and reports it to its listener; no audio is played or sent.
 */
package net.ot24.sip.ua;

public class SipAudioCall {

	private final SipProfile peer;
	private Listener listener;
	private boolean established;
	private boolean ended;
	private boolean muted;

	SipAudioCall(SipProfile peer, Listener listener) {
		this.peer = peer;
		this.listener = listener;
	}

	void setListener(Listener listener) {
		this.listener = listener;
	}

	public SipProfile getPeerProfile() {
		return peer;
	}

	public void answerCall(int timeout) throws SipException {
		if (ended) {
			throw new SipException("call already ended");
		}
		if (!established) {
			established = true;
			if (listener != null) {
				listener.onCallEstablished(this);
			}
		}
	}

	public void endCall() throws SipException {
		if (!ended) {
			ended = true;
			if (listener != null) {
				listener.onCallEnded(this);
			}
		}
	}

	public void startAudio() {
	}

	public boolean isMuted() {
		return muted;
	}

	public void toggleMute() {
		muted = !muted;
	}

	/** Releases the call without reporting to the listener. */
	public void close() {
		ended = true;
	}

	public static class Listener {
		public void onRinging(SipAudioCall call, SipProfile caller) {
		}

		public void onCallEstablished(SipAudioCall call) {
		}

		public void onCallEnded(SipAudioCall call) {
		}
	}
}
