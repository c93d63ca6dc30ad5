/*
 * Groups three byte-valued socket codes, 0, 1 and 2, in a nested class.
 */
package org.obvelia.mtsm;

public class Constants {

	public class TransportConstants{
		public static final byte UDP_SOCK = 2;
		public static final byte UND_SOCK = 0;
		public static final byte TCP_SOCK = 1;
	}
	
}
