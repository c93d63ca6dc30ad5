/*
 * Replacement for xUtils (no registry serves it): the request methods.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	/**
	 * Only GET here; xUtils also defines POST, PUT and others.
	 */
	public enum HttpMethod {
		GET
	}
}
