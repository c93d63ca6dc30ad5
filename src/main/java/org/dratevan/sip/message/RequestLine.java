package org.dratevan.sip.message;

/** The first line of a request; a response gives one with a null method and address. */
public class RequestLine {
	String method;
	String address;

	RequestLine(String method, String address) {
		this.method = method;
		this.address = address;
	}

	public String getMethod() {
		return method;
	}

	/** The Request-URI. */
	public String getAddress() {
		// For example, "sip:8001@host" from "INVITE sip:8001@host SIP/2.0". It is null for a
		// response.
		return address;
	}
}
