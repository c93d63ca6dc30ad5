package com.ixrera.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a string: compute() gives the 32-digit lower-case hex form of the UTF-8 bytes.
 * Callers that need the upper-case form apply toUpperCase themselves.
 */
public class MD5 {
	private String text;

	public MD5(String text) {
		this.text = text;
	}

	public String compute() {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// A null text throws NullPointerException.
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Each byte becomes two hex digits, high nibble first. Masking with 0xf drops the
				// sign of negative bytes, so byte -1 gives "ff".
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
