package com.ixrera.mts.mobile.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Unpacks the "zipStr" texts of the address-book sync replies (sychAdFriend and the
 * sych*Zip calls behind Tools).
 *
 * Format, for the server to produce: zipStr = standard Base64 (line breaks allowed) of the GZIP
 * stream of the UTF-8 bytes of the JSON text. uncompress reverses it: Base64-decode, gunzip, read
 * as UTF-8. The JSON text is an array of row objects, for example
 * [{"ID":"7","p1":1001,"p2":0,...}].
 */
public class ZipUtil {
	/**
	 * Throws IOException when the text is not Base64 of a GZIP stream.
	 */
	public static String uncompress(String str) throws IOException {
		byte[] zipped;
		try {
			// Bad Base64 throws IllegalArgumentException here; it is rewrapped so callers only
			// need to handle IOException.
			zipped = Base64.decode(str, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new IOException("not base64: " + e.getMessage());
		}
		// The constructor reads the GZIP header at once, so bytes that are not GZIP fail here with
		// an IOException.
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toString("UTF-8");
	}
}
