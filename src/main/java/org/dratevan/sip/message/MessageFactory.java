package org.dratevan.sip.message;

import java.util.Random;

import org.dratevan.sip.address.NameAddress;

/** Builds responses to received requests. */
public class MessageFactory {
	static Random random = new Random();

	/** A random token for tags, branches and Call-IDs. */
	public static String createTag() {
		// Setting bit 28 keeps every value at 8 hex digits. For example, 0x00000abc becomes
		// "10000abc", and a negative value already has its top bit set.
		return Integer.toHexString(random.nextInt() | 0x10000000);
	}

	/**
	 * A response carrying the request's Via, From, To, Call-ID and CSeq. A final or provisional
	 * answer above 100 gets a To tag when the request had none; the contact, when given, becomes
	 * the Contact header.
	 */
	public static Message createResponse(Message req, int code, String reason, NameAddress contact) {
		Message resp = new Message("SIP/2.0 " + code + " " + reason);
		// The Via values are copied in their order, so the response retraces the request's path.
		for (String via : req.getHeaders("Via"))
			resp.addHeader("Via", via, false);
		resp.addHeader("From", req.getHeader("From"), false);
		String to = req.getHeader("To");
		// A 100 never gets a tag, and a To that already has a tag keeps it.
		if (code > 100 && to.indexOf(";tag=") < 0) to += ";tag=" + createTag();
		resp.addHeader("To", to, false);
		resp.addHeader("Call-ID", req.getCallId(), false);
		resp.addHeader("CSeq", req.getHeader("CSeq"), false);
		if (contact != null) resp.addHeader("Contact", contact.toString(), false);
		return resp;
	}
}
