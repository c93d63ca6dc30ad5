/*
 * Stand-in for the Gprinter print SDK (a device, not rebuilt): the byte helper the app calls.
 */
package com.gprinter.command;

import java.util.Vector;

public class GpUtils {

	public static byte[] ByteTo_byte(Vector<Byte> vector) {
		byte[] bytes = new byte[vector.size()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = vector.get(i);
		}
		return bytes;
	}
}
