package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Replacement for the ksoap2 library, which no registry here serves: the SOAP envelope with the
 * members this app calls. It writes the Envelope/Header/Body around the body that a subclass
 * writes, and reads a reply Envelope, handing its Body to the subclass.
 */
public class SoapEnvelope {

	/** SOAP 1.1 with the 1999 schema namespaces */
	public static final int VER10 = 100;
	/** SOAP 1.1 with the 2001 schema namespaces */
	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
	public static final String XSI1999 = "http://www.w3.org/1999/XMLSchema-instance";
	public static final String XSD1999 = "http://www.w3.org/1999/XMLSchema";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	public int version;
	public String xsi;
	public String xsd;

	/** the reply body: a SoapObject, or a SoapFault when the server answered with a fault */
	public Object bodyIn;
	/** the request body */
	public Object bodyOut;

	public SoapEnvelope(int version) {
		this.version = version;
		xsi = version == VER10 ? XSI1999 : XSI;
		xsd = version == VER10 ? XSD1999 : XSD;
	}

	/** The whole request document. */
	public String write() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:i=\"").append(xsi).append("\" xmlns:d=\"").append(xsd)
				.append("\" xmlns:c=\"").append(ENC).append("\" xmlns:v=\"").append(ENV).append("\">");
		sb.append("<v:Header />");
		sb.append("<v:Body>");
		writeBody(sb);
		sb.append("</v:Body></v:Envelope>");
		return sb.toString();
	}

	/** Writes bodyOut inside the Body; the serialization envelope knows how. */
	protected void writeBody(StringBuilder sb) {
	}

	/** Reads a reply document; the parser stands before its first tag. */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
		bodyIn = null;
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			if ("Body".equals(parser.getName())) {
				if (parser.nextTag() == XmlPullParser.START_TAG) {
					parseBody(parser);
					while (parser.nextTag() == XmlPullParser.START_TAG) {
						skip(parser);
					}
				}
			} else {
				skip(parser);
			}
		}
	}

	/** Reads the first element in the Body; the parser stands on its start tag and ends on its end tag. */
	protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
		if (ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
			// This stub reads only faultcode, faultstring and faultactor; ksoap2's own parse also
			// keeps the Fault's detail element.
			SoapFault fault = new SoapFault();
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				String name = parser.getName();
				String text = readText(parser);
				if ("faultcode".equals(name)) {
					fault.faultcode = text;
				} else if ("faultstring".equals(name)) {
					fault.faultstring = text;
				} else if ("faultactor".equals(name)) {
					fault.faultactor = text;
				}
			}
			bodyIn = fault;
		} else {
			// This stub skips a Body element that is not a Fault and leaves bodyIn null; ksoap2
			// reads it into a Node.
			skip(parser);
		}
	}

	/** The text inside the current element, nested elements included; ends on its end tag. */
	protected static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		StringBuilder sb = new StringBuilder();
		int depth = 1;
		while (depth > 0) {
			int type = parser.next();
			if (type == XmlPullParser.START_TAG) {
				depth++;
			} else if (type == XmlPullParser.END_TAG) {
				depth--;
			} else if (type == XmlPullParser.TEXT) {
				sb.append(parser.getText());
			} else if (type == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document");
			}
		}
		return sb.toString();
	}

	protected static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
		readText(parser);
	}

	protected static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\r': sb.append("&#13;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
