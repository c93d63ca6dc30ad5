package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the ksoap2 library: a SOAP element with named properties in order. A request
 * holds the call's parameters; a reply holds SoapPrimitives (text elements) or nested SoapObjects.
 */
public class SoapObject {

	String namespace;
	String name;
	List<String> names = new ArrayList<String>();
	List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	public Object getProperty(int index) {
		return values.get(index);
	}

	public int getPropertyCount() {
		return values.size();
	}

	public String getPropertyName(int index) {
		return names.get(index);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name).append("{");
		for (int i = 0; i < values.size(); i++) {
			sb.append(names.get(i)).append("=").append(values.get(i)).append("; ");
		}
		return sb.append("}").toString();
	}
}
