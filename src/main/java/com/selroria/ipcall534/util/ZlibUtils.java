/*
 * Each call runs one Deflater or Inflater over the whole buffer and ends it in finally, which
 * frees its native memory even when the call throws.
 */
package com.selroria.ipcall534.util;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * zlib (RFC 1950, with header) compression of whole buffers.
 */
public final class ZlibUtils {

	ZlibUtils() {
	}

	public static byte[] compress(byte[] data) {
		final Deflater deflater = new Deflater();
		try {
			deflater.setInput(data);
			deflater.finish();
			// The capacity is only a size hint: 1000 input bytes start the buffer at 564.
			final ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 64);
			final byte[] buf = new byte[4096];
			while (!deflater.finished()) {
				out.write(buf, 0, deflater.deflate(buf));
			}
			return out.toByteArray();
		} finally {
			deflater.end();
		}
	}

	public static byte[] decompress(byte[] data) throws DataFormatException {
		final Inflater inflater = new Inflater();
		try {
			inflater.setInput(data);
			final ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
			final byte[] buf = new byte[4096];
			while (!inflater.finished()) {
				final int n = inflater.inflate(buf);
				// No output while input or a dictionary is still needed means the data is cut
				// short or needs a preset dictionary; without this check the loop would never end.
				if (n == 0 && !inflater.finished() && (inflater.needsInput() || inflater.needsDictionary())) {
					throw new DataFormatException("incomplete zlib data");
				}
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			inflater.end();
		}
	}
}
