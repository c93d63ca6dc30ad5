package org.ksoap2.transport;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Replacement for the ksoap2 library: the HTTP transport. call() POSTs the envelope as SOAP 1.1
 * (text/xml, SOAPAction header) with HttpURLConnection and parses the reply into the envelope's
 * bodyIn. A reply with an HTTP error status is still parsed when it carries a SOAP envelope (a
 * Fault comes with status 500); otherwise it throws an IOException.
 */
public class HttpTransportSE {

	protected String url;
	protected int timeout;
	/** when set, the request and the reply are kept in requestDump and responseDump */
	public boolean debug;
	public String requestDump;
	public String responseDump;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		String request = envelope.write();
		byte[] body = request.getBytes("UTF-8");
		if (debug) {
			requestDump = request;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			// This stub wraps every action in quotes; ksoap2 sends a given action unchanged and
			// sends "" only for null.
			conn.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
			int status = conn.getResponseCode();
			InputStream is = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String type = conn.getContentType();
			if (is == null || (status >= 400 && (type == null || !type.contains("xml")))) {
				throw new IOException("HTTP request failed, HTTP status: " + status);
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			is.close();
			String reply = bos.toString("UTF-8");
			if (debug) {
				responseDump = reply;
			}
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(reply));
			envelope.parse(parser);
		} finally {
			conn.disconnect();
		}
	}
}
