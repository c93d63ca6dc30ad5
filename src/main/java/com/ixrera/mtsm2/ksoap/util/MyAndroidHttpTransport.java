package com.ixrera.mtsm2.ksoap.util;

import org.ksoap2.transport.HttpTransportSE;

/**
 * ksoap2 HTTP transport with a timeout (ms) for connecting and for reading the reply.
 */
public class MyAndroidHttpTransport extends HttpTransportSE {

	public MyAndroidHttpTransport(String url, int timeout) {
		// The timeout is in milliseconds.
		super(url, timeout);
	}
}
