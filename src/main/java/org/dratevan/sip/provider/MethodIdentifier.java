package org.dratevan.sip.provider;

/** Selects the messages a listener gets: the requests of a method and the responses to them. */
public class MethodIdentifier {
	String method;

	public MethodIdentifier(String method) {
		// Compared with the method in a message's CSeq, so "INVITE" also gets the responses to
		// INVITEs.
		this.method = method;
	}
}
