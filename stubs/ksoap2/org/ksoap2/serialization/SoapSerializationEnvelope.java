package org.ksoap2.serialization;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for ksoap2-android's SoapSerializationEnvelope (the real library is not on Maven Central): writes the
 * SOAP 1.1 envelope around bodyOut and reads the reply into bodyIn. getResponse() gives the first element inside
 * the response element as a SoapPrimitive (its text). A SOAP Fault reply is thrown as an IOException carrying the
 * faultstring (ksoap2's SoapFault is an IOException too).
 */
public class SoapSerializationEnvelope {

	public static final int VER11 = 110;
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Object bodyOut;
	public Object bodyIn;
	/** true: the arguments are qualified with the method's namespace, as .NET services expect */
	public boolean dotNet;

	/** only SOAP 1.1 (VER11) is written */
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public Object getResponse() {
		SoapObject body = (SoapObject) bodyIn;
		return body == null || body.propertyValues.isEmpty() ? null : body.propertyValues.get(0);
	}

	/** the request document */
	public String write() {
		SoapObject o = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder("<soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>");
		sb.append(dotNet ? "<" + o.name + " xmlns=\"" : "<ns:" + o.name + " xmlns:ns=\"").append(escape(o.namespace)).append("\">");
		for (int i = 0; i < o.propertyNames.size(); i++) {
			Object v = o.propertyValues.get(i);
			String n = o.propertyNames.get(i);
			sb.append('<').append(n).append('>').append(escape(v == null ? "" : v.toString())).append("</").append(n).append('>');
		}
		sb.append(dotNet ? "</" + o.name + ">" : "</ns:" + o.name + ">").append("</soap:Body></soap:Envelope>");
		return sb.toString();
	}

	/** reads the reply document into bodyIn */
	public void parse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
		p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		p.setInput(in, null);
		while (p.next() != XmlPullParser.START_TAG || !"Body".equals(p.getName())) {
			if (p.getEventType() == XmlPullParser.END_DOCUMENT) {
				throw new IOException("no SOAP Body in the reply");
			}
		}
		p.nextTag();
		if ("Fault".equals(p.getName())) {
			String faultString = null;
			while (p.next() != XmlPullParser.END_DOCUMENT) {
				if (p.getEventType() == XmlPullParser.START_TAG && "faultstring".equals(p.getName())) {
					faultString = p.nextText();
					break;
				}
			}
			throw new IOException(faultString);
		}
		SoapObject body = new SoapObject(p.getNamespace(), p.getName());
		while (p.nextTag() == XmlPullParser.START_TAG) {
			String name = p.getName();
			body.addProperty(name, new SoapPrimitive(p.getNamespace(), name, p.nextText()));
		}
		bodyIn = body;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
