package org.dratevan.sip.header;

import org.dratevan.sip.address.NameAddress;

/** The value of a To (or From) header: a name-address and its tag. */
public class ToHeader {
	String value;

	public ToHeader(String value) {
		this.value = value;
	}

	public NameAddress getNameAddress() {
		// Parsed anew on each call. The tag and other parameters are not part of the result.
		return new NameAddress(value);
	}

	/** The tag parameter, or null. */
	public String getTag() {
		int i = value.indexOf(";tag=");
		if (i < 0) return null;
		// 5 is the length of ";tag=". So ";tag=ab12;x=1" gives "ab12".
		String tag = value.substring(i + 5);
		int semi = tag.indexOf(';');
		return semi >= 0 ? tag.substring(0, semi) : tag;
	}
}
