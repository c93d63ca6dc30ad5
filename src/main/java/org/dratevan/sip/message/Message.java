package org.dratevan.sip.message;

import java.util.ArrayList;
import java.util.List;

import org.dratevan.sip.header.ContactHeader;
import org.dratevan.sip.header.ToHeader;

/**
 * A SIP request or response as text: the first line, the headers in order, and the body.
 * Header names are matched without regard to case; Content-Length is written from the body.
 */
public class Message {
	String firstLine;
	List<String[]> headers = new ArrayList<String[]>();
	String body = "";

	Message(String firstLine) {
		this.firstLine = firstLine;
	}

	/** A new request for the given method and Request-URI. */
	public static Message createRequest(String method, String uri) {
		return new Message(method + " " + uri + " SIP/2.0");
	}

	/** Parses a received datagram; null when it is not a SIP message (a keep-alive, say). */
	public static Message parse(String text) {
		// The header block ends at the first blank line. A datagram without one is not a message.
		int end = text.indexOf("\r\n\r\n");
		// A keep-alive of just "\r\n\r\n" has its blank line at 0 but trims to nothing, so it also
		// gives null.
		if (end < 0 || text.trim().length() == 0) return null;
		String[] lines = text.substring(0, end).split("\r\n");
		Message msg = new Message(lines[0]);
		// Any first line not starting "SIP/2.0" passes as a request. A response line needs the
		// space after the version.
		if (!msg.isRequest() && !lines[0].startsWith("SIP/2.0 ")) return null;
		for (int i = 1; i < lines.length; i++) {
			int colon = lines[i].indexOf(':');
			// Lines without a colon, or starting with one, are skipped. Headers keep their
			// received order, so the Via order survives.
			if (colon > 0) msg.addHeader(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim(), false);
		}
		// The body is everything after the blank line. Any Content-Length received is not checked
		// against it.
		msg.body = text.substring(end + 4);
		return msg;
	}

	public boolean isRequest() {
		return !firstLine.startsWith("SIP/2.0");
	}

	public RequestLine getRequestLine() {
		if (!isRequest()) return new RequestLine(null, null);
		// Expects "METHOD URI SIP/2.0". A line with fewer than two space-separated parts throws.
		String[] parts = firstLine.split(" ");
		return new RequestLine(parts[0], parts[1]);
	}

	/** The status code of a response, 0 for a request. */
	public int getStatusCode() {
		if (isRequest()) return 0;
		// "SIP/2.0 180 Ringing" gives 180. A code that is not a number throws
		// NumberFormatException.
		return Integer.parseInt(firstLine.split(" ")[1]);
	}

	public String getHeader(String name) {
		for (String[] h : headers)
			if (h[0].equalsIgnoreCase(name)) return h[1];
		return null;
	}

	/** Every value of the header, in order (the Via headers, say). */
	public List<String> getHeaders(String name) {
		List<String> values = new ArrayList<String>();
		for (String[] h : headers)
			if (h[0].equalsIgnoreCase(name)) values.add(h[1]);
		return values;
	}

	/** Replaces the first header of that name, or adds it at the end. */
	public void setHeader(String name, String value) {
		for (String[] h : headers)
			if (h[0].equalsIgnoreCase(name)) {
				// Only the first match changes; later headers of that name stay.
				h[1] = value;
				return;
			}
		addHeader(name, value, false);
	}

	public void addHeader(String name, String value, boolean top) {
		// top puts the header ahead of every other, including any of the same name.
		if (top) headers.add(0, new String[] { name, value });
		else headers.add(new String[] { name, value });
	}

	/** Removes the first header of that name. */
	public void removeHeader(String name) {
		// An index loop, so the removal can stop at once without upsetting an iterator.
		for (int i = 0; i < headers.size(); i++)
			if (headers.get(i)[0].equalsIgnoreCase(name)) {
				headers.remove(i);
				return;
			}
	}

	public void removeServerHeader() {
		removeHeader("Server");
	}

	public void addContactHeader(ContactHeader contact, boolean top) {
		// Only the first Contact is removed, so a message that had one ends with exactly one.
		removeHeader("Contact");
		addHeader("Contact", contact.toString(), top);
	}

	public ToHeader getToHeader() {
		return new ToHeader(getHeader("To"));
	}

	public ToHeader getFromHeader() {
		return new ToHeader(getHeader("From"));
	}

	public String getCallId() {
		return getHeader("Call-ID");
	}

	/** The method named in the CSeq header. */
	public String getCSeqMethod() {
		String cseq = getHeader("CSeq");
		// "1 INVITE" gives "INVITE". Without a space, indexOf is -1 and the whole value comes
		// back.
		return cseq == null ? null : cseq.substring(cseq.indexOf(' ') + 1).trim();
	}

	public String getBody() {
		return body;
	}

	public void setBody(String contentType, String body) {
		this.body = body == null ? "" : body;
		removeHeader("Content-Type");
		// An empty or null body carries no Content-Type.
		if (contentType != null && this.body.length() > 0) addHeader("Content-Type", contentType, false);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder(firstLine).append("\r\n");
		for (String[] h : headers)
			if (!h[0].equalsIgnoreCase("Content-Length")) sb.append(h[0]).append(": ").append(h[1]).append("\r\n");
		// Counted in UTF-8 bytes, the encoding SipProvider sends. "é" counts 2, not 1.
		sb.append("Content-Length: ").append(utf8Length(body)).append("\r\n\r\n");
		return sb.append(body).toString();
	}

	private static int utf8Length(String s) {
		try {
			return s.getBytes("UTF-8").length;
		} catch (java.io.UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this fallback is not reached in practice.
			return s.length();
		}
	}
}
