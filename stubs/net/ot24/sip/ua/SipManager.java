/*
 * Stand-in for the ot24 SIP stack (net.ot24.sip.ua), a device-level service that is not rebuilt
 * here. Nothing goes on the network: a profile registers when it has a user, a domain and a
 * password, and fails otherwise. Listener calls come on the main thread, as from the real service.
 */
package net.ot24.sip.ua;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SipManager {

	public static final String EXTRA_CALL_ID = "net.ot24.sip.ua.call_id";
	public static final int ERROR_INVALID_CREDENTIALS = -8;
	private static final int DEFAULT_EXPIRY = 3600;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, Local> locals = new HashMap<String, Local>();
	private final Map<String, SipAudioCall> incoming = new HashMap<String, SipAudioCall>();
	private int nextCallId;

	private static class Local {
		SipProfile profile;
		PendingIntent incomingIntent;
		SipRegistrationListener listener;
		boolean registered;
	}

	public interface Listener {
		void onConnected();

		void onDisConnected();
	}

	private SipManager(Context context) {
		this.context = context;
	}

	/** The service connects after this returns; onConnected follows on the main thread. */
	public static SipManager newInstance(Context context, final Listener listener) {
		SipManager manager = new SipManager(context);
		manager.handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onConnected();
			}
		});
		return manager;
	}

	/** Opens the profile and registers it; results go to the profile's registration listener. */
	public void open(SipProfile profile, PendingIntent incomingCallIntent,
			SipRegistrationListener listener) throws SipException {
		Local local = new Local();
		local.profile = profile;
		local.incomingIntent = incomingCallIntent;
		local.listener = listener;
		locals.put(profile.getUriString(), local);
		postRegister(local, DEFAULT_EXPIRY, null);
	}

	public void setRegistrationListener(String localProfileUri, SipRegistrationListener listener)
			throws SipException {
		local(localProfileUri).listener = listener;
	}

	public void register(SipProfile profile, int expiryTime, SipRegistrationListener listener)
			throws SipException {
		postRegister(local(profile.getUriString()), expiryTime, listener);
	}

	public boolean isOpened(String localProfileUri) throws SipException {
		return locals.containsKey(localProfileUri);
	}

	public void close(String localProfileUri) throws SipException {
		locals.remove(localProfileUri);
	}

	public void destroy() {
		locals.clear();
		incoming.clear();
	}

	public SipAudioCall makeAudioCall(String localProfileUri, String peerProfileUri,
			SipAudioCall.Listener listener, int timeout) throws SipException {
		local(localProfileUri);
		String peer = peerProfileUri.replaceFirst("^sip:", "");
		int at = peer.indexOf('@');
		String user = at < 0 ? peer : peer.substring(0, at);
		String domain = at < 0 ? "" : peer.substring(at + 1);
		return new SipAudioCall(new SipProfile(user, domain, user), listener);
	}

	public SipAudioCall takeAudioCall(Intent incomingCallIntent, SipAudioCall.Listener listener)
			throws SipException {
		SipAudioCall call = incoming.remove(incomingCallIntent.getStringExtra(EXTRA_CALL_ID));
		if (call == null) {
			throw new SipException("no incoming call in intent");
		}
		call.setListener(listener);
		return call;
	}

	/**
	 * The call a peer places to a registered profile: it is announced through the profile's
	 * incoming-call PendingIntent, and taken with takeAudioCall.
	 */
	public void receiveCall(String localProfileUri, String callerName) throws SipException {
		receiveCall(localProfileUri, callerName, callerName);
	}

	/** As above, from a caller whose profile carries this display name (null for none). */
	public void receiveCall(String localProfileUri, String callerName, String displayName)
			throws SipException {
		Local local = local(localProfileUri);
		if (!local.registered || local.incomingIntent == null) {
			throw new SipException("profile not registered: " + localProfileUri);
		}
		String id = String.valueOf(++nextCallId);
		incoming.put(id, new SipAudioCall(
				new SipProfile(callerName, local.profile.domain, displayName), null));
		Intent fillIn = new Intent();
		fillIn.putExtra(EXTRA_CALL_ID, id);
		try {
			local.incomingIntent.send(context, 0, fillIn);
		} catch (PendingIntent.CanceledException e) {
			incoming.remove(id);
			throw new SipException(e.toString());
		}
	}

	private Local local(String localProfileUri) throws SipException {
		Local local = locals.get(localProfileUri);
		if (local == null) {
			throw new SipException("profile not opened: " + localProfileUri);
		}
		return local;
	}

	private void postRegister(final Local local, final int expiryTime,
			final SipRegistrationListener given) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				SipRegistrationListener listener = given != null ? given : local.listener;
				SipProfile p = local.profile;
				String uri = p.getUriString();
				if (listener != null) {
					listener.onRegistering(uri);
				}
				local.registered = notEmpty(p.user) && notEmpty(p.domain) && notEmpty(p.password);
				if (listener == null) {
					return;
				}
				if (local.registered) {
					listener.onRegistrationDone(uri, System.currentTimeMillis() + expiryTime * 1000L);
				} else {
					listener.onRegistrationFailed(uri, ERROR_INVALID_CREDENTIALS,
							"user, domain and password are required");
				}
			}
		});
	}

	private static boolean notEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
