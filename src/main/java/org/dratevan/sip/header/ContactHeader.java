package org.dratevan.sip.header;

import org.dratevan.sip.address.NameAddress;

/** The value of a Contact header. */
public class ContactHeader {
	NameAddress address;

	public ContactHeader(NameAddress address) {
		this.address = address;
	}

	public String toString() {
		// Written as the address writes itself, with the URL always in angle brackets.
		return address.toString();
	}
}
