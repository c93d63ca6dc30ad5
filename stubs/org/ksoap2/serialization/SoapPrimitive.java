package org.ksoap2.serialization;

/**
 * Replacement for the ksoap2 library: a reply element holding only text. toString() gives the text.
 */
public class SoapPrimitive {

	String namespace;
	String name;
	String value;

	public SoapPrimitive(String namespace, String name, String value) {
		this.namespace = namespace;
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return value;
	}
}
