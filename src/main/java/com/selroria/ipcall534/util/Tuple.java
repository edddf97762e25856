package com.selroria.ipcall534.util;

/**
 * A fixed group of values of one type.
 */
public final class Tuple<T> {
	final T[] items;

	public Tuple(T[] items) {
		Contract.require(items != null, "items == null");
		this.items = items;
	}

	public T get(int index) {
		return items[index];
	}
}
