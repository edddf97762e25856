package com.selroria.ipcall534.main;

public class Constants {
	Constants() {
	}

	/** Broadcast: the dial tab's title animation opens (extra "isFirst"). */
	public static final String DIAL_TITLT_ANIM_OPEN = "com.selroria.ipcall534.dial.title.open";
	/** Broadcast: the dial tab's title animation closes. */
	public static final String DIAL_TITLT_ANIM_CLOSE = "com.selroria.ipcall534.dial.title.close";
}
