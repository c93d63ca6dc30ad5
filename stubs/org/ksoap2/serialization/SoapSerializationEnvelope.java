/*
 * writeBody writes a request SoapObject by recursing through writeProperties. readChildren reads a
 * reply Body element into nested SoapObjects. Elements holding only text become SoapPrimitives,
 * and nil ones become null properties.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Replacement for the ksoap2 library: writes a SoapObject as the request Body (SOAP encoding, each
 * property with its xsi type) and reads the reply Body into a SoapObject (or a SoapFault).
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	/** .NET style: the request element is in the default namespace, so its properties are qualified */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	@Override
	protected void writeBody(StringBuilder sb) {
		if (!(bodyOut instanceof SoapObject)) {
			return;
		}
		SoapObject so = (SoapObject) bodyOut;
		if (dotNet) {
			sb.append("<").append(so.getName()).append(" xmlns=\"").append(escape(so.getNamespace())).append("\">");
			writeProperties(sb, so);
			sb.append("</").append(so.getName()).append(">");
		} else {
			sb.append("<n0:").append(so.getName()).append(" id=\"o0\" c:root=\"1\" xmlns:n0=\"")
					.append(escape(so.getNamespace())).append("\">");
			writeProperties(sb, so);
			sb.append("</n0:").append(so.getName()).append(">");
		}
	}

	private void writeProperties(StringBuilder sb, SoapObject so) {
		for (int i = 0; i < so.getPropertyCount(); i++) {
			String name = so.getPropertyName(i);
			Object value = so.getProperty(i);
			if (value == null) {
				sb.append("<").append(name).append(" i:nil=\"true\" />");
				continue;
			}
			if (value instanceof SoapObject) {
				sb.append("<").append(name).append(">");
				writeProperties(sb, (SoapObject) value);
			} else {
				sb.append("<").append(name).append(" i:type=\"d:").append(xsdType(value)).append("\">");
				sb.append(escape(value.toString()));
			}
			sb.append("</").append(name).append(">");
		}
	}

	private static String xsdType(Object value) {
		if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
			return "int";
		} else if (value instanceof Long) {
			return "long";
		} else if (value instanceof Boolean) {
			return "boolean";
		} else if (value instanceof Double || value instanceof Float) {
			return "double";
		}
		return "string";
	}

	@Override
	protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
		if (ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
			super.parseBody(parser);
			return;
		}
		SoapObject so = new SoapObject(parser.getNamespace(), parser.getName());
		readChildren(parser, so);
		bodyIn = so;
	}

	/** Adds the child elements of the current element to so; ends on its end tag. Returns its text. */
	private static String readChildren(XmlPullParser parser, SoapObject so) throws IOException, XmlPullParserException {
		StringBuilder text = new StringBuilder();
		int type;
		while ((type = parser.next()) != XmlPullParser.END_TAG) {
			if (type == XmlPullParser.START_TAG) {
				String namespace = parser.getNamespace();
				String name = parser.getName();
				boolean nil = false;
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					nil |= "nil".equals(parser.getAttributeName(i)) && "true".equals(parser.getAttributeValue(i));
				}
				SoapObject child = new SoapObject(namespace, name);
				String childText = readChildren(parser, child);
				if (nil) {
					so.addProperty(name, null);
				} else if (child.getPropertyCount() > 0) {
					so.addProperty(name, child);
				} else {
					so.addProperty(name, new SoapPrimitive(namespace, name, childText));
				}
			} else if (type == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (type == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document");
			}
		}
		return text.toString();
	}
}
