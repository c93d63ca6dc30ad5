package org.ksoap2;

import java.io.IOException;

/**
 * Replacement for the ksoap2 library: a SOAP Fault read from a reply Body. The transport puts it
 * into the envelope's bodyIn.
 */
public class SoapFault extends IOException {

	public String faultcode;
	public String faultstring;
	public String faultactor;

	@Override
	public String getMessage() {
		return faultstring;
	}

	@Override
	public String toString() {
		// ksoap2 ends this text with the fault detail too; this stub keeps no detail.
		return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring
				+ "' faultactor: '" + faultactor + "'";
	}
}
