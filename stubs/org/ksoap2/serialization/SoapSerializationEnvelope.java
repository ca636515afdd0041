// Stand-in for ksoap2's SoapSerializationEnvelope: writes the SOAP 1.1 request and reads the
// response's first value (a SOAP Fault becomes an IOException).
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public boolean dotNet;
	public boolean implicitTypes;
	private Object response;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	public Object getResponse() {
		return response;
	}

	/** The request document for bodyOut. */
	public String write() {
		SoapObject rpc = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:i=\"").append(XSI)
				.append("\" xmlns:d=\"").append(XSD).append("\"><v:Body>");
		sb.append("<n0:").append(rpc.name).append(" xmlns:n0=\"").append(escape(rpc.namespace)).append("\">");
		for (String[] p : rpc.properties) {
			// .NET services want the properties in the method's namespace; others leave them unqualified.
			String tag = (dotNet ? "n0:" : "") + p[0];
			sb.append('<').append(tag).append(implicitTypes ? "" : " i:type=\"d:string\"").append('>')
					.append(escape(p[1])).append("</").append(tag).append('>');
		}
		sb.append("</n0:").append(rpc.name).append("></v:Body></v:Envelope>");
		return sb.toString();
	}

	/** Reads a response document: the first child of the body's element is the response. */
	public void parse(InputStream in) throws IOException {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser p = factory.newPullParser();
			p.setInput(in, null);
			while (p.next() != XmlPullParser.END_DOCUMENT) {
				if (p.getEventType() != XmlPullParser.START_TAG || !"Body".equals(p.getName())) {
					continue;
				}
				p.nextTag();
				boolean fault = "Fault".equals(p.getName());
				String faultcode = "", faultstring = "";
				while (p.next() != XmlPullParser.END_DOCUMENT) {
					if (p.getEventType() != XmlPullParser.START_TAG) {
						continue;
					}
					String tag = p.getName();
					String text = p.nextText();
					if (!fault) {
						response = text;
						return;
					}
					if ("faultcode".equals(tag)) {
						faultcode = text;
					} else if ("faultstring".equals(tag)) {
						faultstring = text;
					}
				}
				if (fault) {
					// Here a fault becomes a plain IOException whose message holds the code and
					// string. ksoap2 instead throws its SoapFault, an IOException subclass that
					// keeps faultcode and faultstring as fields.
					throw new IOException("SOAP Fault " + faultcode + ": " + faultstring);
				}
			}
			throw new IOException("SOAP response without a value");
		} catch (XmlPullParserException e) {
			throw new IOException(e);
		}
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
