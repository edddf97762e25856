package com.selroria.ipcall534.util;

/**
 * Design-by-contract checks: a failed precondition throws IllegalArgumentException, a failed
 * postcondition or invariant throws IllegalStateException.
 */
public final class Contract {

	Contract() {
	}

	public static void require(boolean condition, String message) {
		if (!condition) {
			throw new IllegalArgumentException(message);
		}
	}

	public static void ensure(boolean condition, String message) {
		if (!condition) {
			throw new IllegalStateException(message);
		}
	}

	public static void invariant(boolean condition, String message) {
		if (!condition) {
			throw new IllegalStateException(message);
		}
	}
}
