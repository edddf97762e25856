package com.selroria.ipcall534.util;

public final class Exceptions {

	Exceptions() {
	}

	/** Marks an exception that is dropped on purpose. */
	public static void ignore(Throwable e) {
	}

	/** Rethrows e unchecked; never returns normally. */
	public static RuntimeException toRuntime(Exception e) {
		if (e instanceof RuntimeException) {
			throw (RuntimeException) e;
		}
		throw new RuntimeException(e);
	}
}
