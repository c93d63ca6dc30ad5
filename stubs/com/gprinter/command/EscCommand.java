/*
 * Stand-in for the Gprinter print SDK (a device, not rebuilt): builds the ESC/POS bytes of a
 * receipt, with only the commands the app calls. Text is sent in GBK, as Chinese receipt
 * printers expect.
 */
package com.gprinter.command;

import java.nio.charset.Charset;
import java.util.Vector;

public class EscCommand {

	public enum JUSTIFICATION {
		LEFT, CENTER, RIGHT
	}

	public enum FONT {
		FONTA, FONTB
	}

	public enum ENABLE {
		OFF, ON
	}

	private final Vector<Byte> command = new Vector<Byte>();

	private void add(int... bytes) {
		for (int b : bytes) {
			command.add((byte) b);
		}
	}

	/** ESC @ */
	public void addInitializePrinter() {
		add(0x1b, 0x40);
	}

	/** ESC d n */
	public void addPrintAndFeedLines(byte n) {
		add(0x1b, 0x64, n);
	}

	/** LF */
	public void addPrintAndLineFeed() {
		add(0x0a);
	}

	/** ESC a n */
	public void addSelectJustification(JUSTIFICATION justification) {
		add(0x1b, 0x61, justification.ordinal());
	}

	/** ESC ! n: font B bit 0, emphasized bit 3, double height bit 4, double width bit 5, underline bit 7. */
	public void addSelectPrintModes(FONT font, ENABLE emphasized, ENABLE doubleHeight, ENABLE doubleWidth, ENABLE underline) {
		int n = 0;
		if (font == FONT.FONTB) {
			n |= 0x01;
		}
		if (emphasized == ENABLE.ON) {
			n |= 0x08;
		}
		if (doubleHeight == ENABLE.ON) {
			n |= 0x10;
		}
		if (doubleWidth == ENABLE.ON) {
			n |= 0x20;
		}
		if (underline == ENABLE.ON) {
			n |= 0x80;
		}
		add(0x1b, 0x21, n);
	}

	/** GS P x y */
	public void addSetHorAndVerMotionUnits(byte x, byte y) {
		add(0x1d, 0x50, x, y);
	}

	/** ESC $ nL nH */
	public void addSetAbsolutePrintPosition(short n) {
		add(0x1b, 0x24, n & 0xff, (n >> 8) & 0xff);
	}

	public void addText(String text) {
		if (text == null) {
			return;
		}
		for (byte b : text.getBytes(Charset.forName("GBK"))) {
			command.add(b);
		}
	}

	public Vector<Byte> getCommand() {
		return command;
	}
}
