package com.selroria.ipcall534.main;

/**
 * Debug switches: all off in a release.
 */
public class Debugs {
	Debugs() {
	}

	public static boolean register() {
		return false;
	}

	public static boolean guide() {
		return false;
	}

	public static boolean getNum() {
		return false;
	}
}
