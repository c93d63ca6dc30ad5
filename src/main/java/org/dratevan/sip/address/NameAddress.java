package org.dratevan.sip.address;

/**
 * A SIP name-address: an optional display name and a SIP URL, as in
 * <code>"8001" &lt;sip:98001@host:5060&gt;</code> or a bare <code>sip:8001@host</code>.
 */
public class NameAddress {
	String name;
	String url;

	public NameAddress(String name, String url) {
		this.name = name;
		this.url = url;
	}

	/** Parses the name-address part of a header value; parameters after the '&gt;' are not kept. */
	public NameAddress(String text) {
		text = text.trim();
		int lt = text.indexOf('<');
		if (lt >= 0) {
			// Quotes are dropped, so "\"8001\" <sip:...>" gives the name 8001. An empty name
			// becomes null, so toString writes no quotes.
			name = text.substring(0, lt).trim().replace("\"", "");
			if (name.length() == 0) name = null;
			// A '>' must follow the '<', or substring throws.
			url = text.substring(lt + 1, text.indexOf('>', lt));
		} else {
			int semi = text.indexOf(';');
			// Without brackets, what follows ';' belongs to the header: "sip:8001@host;tag=ab"
			// gives the URL "sip:8001@host".
			url = semi >= 0 ? text.substring(0, semi) : text;
		}
	}

	public String getUrl() {
		return url;
	}

	/** The user part of the URL, "8001" for sip:8001@host; the whole rest when there is no '@'. */
	public String getUser() {
		// "sip:8001@host:5060" gives "8001".
		String s = url.startsWith("sip:") ? url.substring(4) : url;
		int at = s.indexOf('@');
		return at >= 0 ? s.substring(0, at) : s;
	}

	public String toString() {
		// The URL is always bracketed, even when it was parsed from the bare form.
		return (name != null ? "\"" + name + "\" " : "") + "<" + url + ">";
	}
}
