package com.selroria.ipcall534.util;

/**
 * Phone models whose in-call audio mode is silent for SIP calls, so that they play the call
 * through the normal mode and the music stream instead.
 */
public final class SpecialMachine {

	SpecialMachine() {
	}

	/** No model is known to need it, so every phone uses the in-call mode. */
	public static boolean isCallingSpecial() {
		return false;
	}
}
