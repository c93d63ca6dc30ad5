package org.obvelia.codecs;

/** G.711 A-law, 8 kHz mono: one byte per 16-bit sample. */
public class G711 {
	/** Decodes len A-law bytes into len samples. */
	public static void alaw2linear2(byte[] in, short[] out, int len) {
		for (int i = 0; i < len; i++)
			out[i] = alaw2linear(in[i]);
	}

	/** Encodes len samples into len A-law bytes. */
	public static void linear2alaw(short[] in, byte[] out, int len) {
		for (int i = 0; i < len; i++)
			out[i] = linear2alaw(in[i]);
	}

	static short alaw2linear(byte a) {
		// XOR with 0x55 undoes A-law's inverted even bits. Bit 7 is then the sign, bits 4-6 the
		// segment and 0-3 the step.
		int v = (a ^ 0x55) & 0xff;
		int t = (v & 0x0f) << 4;
		int seg = (v & 0x70) >> 4;
		if (seg == 0) t += 8;
		else t = (t + 0x108) << (seg - 1);
		return (short) ((v & 0x80) != 0 ? t : -t);
	}

	static byte linear2alaw(short pcm) {
		int mask;
		int v = pcm;
		if (v >= 0) mask = 0xd5;
		else {
			mask = 0x55;
			// -v - 1 turns -32768 into 32767, so it stays in range.
			v = -v - 1;
		}
		int seg = 0;
		for (int end = 0xff; seg < 8 && v > end; end = (end << 1) | 1)
			seg++;
		if (seg >= 8) return (byte) (0x7f ^ mask);
		int aval = seg << 4;
		// For example, 1000 is segment 2, step 15, giving byte 0xFA, which decodes back to 1008.
		aval |= seg < 2 ? (v >> 4) & 0x0f : (v >> (seg + 3)) & 0x0f;
		return (byte) (aval ^ mask);
	}
}
