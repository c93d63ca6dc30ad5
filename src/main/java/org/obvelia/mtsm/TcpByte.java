package org.obvelia.mtsm;

/**
 * Byte order of the PBX packets: little-endian, as in the request packets the server reads
 * (HostRequest).
 */
public class TcpByte {
	public static byte[] ShortToByte(short n) {
		// The casts keep the low byte: 0x1234 gives {0x34, 0x12}.
		return new byte[] { (byte) n, (byte) (n >> 8) };
	}

	public static byte[] IntToByte(int n) {
		return new byte[] { (byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24) };
	}

	/** Reads bytes 0..1. */
	public static short ByteToShort(byte[] b) {
		return (short) ((b[0] & 0xff) | (b[1] & 0xff) << 8);
	}

	/** Reads bytes 0..3. */
	public static int ByteToInt(byte[] b) {
		// The masks stop sign extension: byte 0x80 alone would become 0xffffff80.
		return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
	}
}
