package com.selroria.ipcall534.util;

import java.util.Random;
import java.util.UUID;

public final class Randoms {
	static final Random sRandom = new Random();

	Randoms() {
	}

	/** A non-negative random int as text. */
	public static String nextIntString() {
		return String.valueOf(sRandom.nextInt(Integer.MAX_VALUE));
	}

	/** A random UUID as 32 hex digits. */
	public static String guid() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
