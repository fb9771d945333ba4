// Stand-in for the ksoap2 SOAP client library (org.ksoap2), which no package registry serves. Own code
// written from the app's calls (ScoreActivity, ScoreItemsActivity); the wire format is the one fixed
// between app and stand-in server (request and reply described in HttpTransportSE).
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts envelope.bodyOut to the endpoint as
 * <v:Envelope xmlns:v="ENV"><v:Body><n0:METHOD xmlns:n0="NAMESPACE"><in0>text</in0>..</n0:METHOD></v:Body></v:Envelope>
 * with SOAPAction: "<soapAction>", and reads the reply's first Body child into envelope.bodyIn.
 */
public class HttpTransportSE {
	private String mUrl;

	public HttpTransportSE(String url) {
		mUrl = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		byte[] request = writeRequest((SoapObject) envelope.bodyOut).getBytes("UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			connection.setFixedLengthStreamingMode(request.length);
			OutputStream out = connection.getOutputStream();
			out.write(request);
			out.close();
			int code = connection.getResponseCode();
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in == null) {
				throw new IOException("HTTP " + code);
			}
			try {
				envelope.bodyIn = readReply(in);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
		if (envelope.bodyIn instanceof SoapFault) {
			throw (SoapFault) envelope.bodyIn;
		}
	}

	private static String writeRequest(SoapObject body) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<v:Envelope xmlns:v=\"").append(SoapEnvelope.ENV).append("\"><v:Body>");
		sb.append("<n0:").append(body.getName()).append(" xmlns:n0=\"").append(escape(body.getNamespace())).append("\">");
		for (int i = 0; i < body.getPropertyCount(); i++) {
			String name = body.getPropertyName(i);
			Object value = body.getProperty(i);
			sb.append('<').append(name).append('>');
			if (value != null) {
				sb.append(escape(value.toString()));
			}
			sb.append("</").append(name).append('>');
		}
		sb.append("</n0:").append(body.getName()).append("></v:Body></v:Envelope>");
		return sb.toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Object readReply(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(in, null);
		int event;
		// Up to the Body element, then to its first element child.
		while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG && "Body".equals(parser.getName())
					&& SoapEnvelope.ENV.equals(parser.getNamespace())) {
				while ((event = parser.next()) != XmlPullParser.START_TAG) {
					if (event == XmlPullParser.END_TAG || event == XmlPullParser.END_DOCUMENT) {
						throw new IOException("empty SOAP Body");
					}
				}
				if ("Fault".equals(parser.getName())) {
					SoapObject fault = (SoapObject) readElement(parser, true);
					String faultstring = null;
					for (int i = 0; i < fault.getPropertyCount(); i++) {
						if ("faultstring".equals(fault.getPropertyName(i))) {
							faultstring = fault.getProperty(i).toString();
						}
					}
					return new SoapFault(faultstring);
				}
				return readElement(parser, true);
			}
		}
		throw new IOException("no SOAP Body in reply");
	}

	/** At a START_TAG: reads through its END_TAG; element children make a SoapObject, else its text. */
	private static Object readElement(XmlPullParser parser, boolean asObject) throws IOException, XmlPullParserException {
		SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
		StringBuilder text = new StringBuilder();
		boolean hasChildren = false;
		int event;
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				hasChildren = true;
				String name = parser.getName();
				object.addProperty(name, readElement(parser, false));
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new IOException("reply ends inside an element");
			}
		}
		// A text-only child comes back as a plain String in this stub, while ksoap2 itself returns
		// a SoapPrimitive for an untyped text element, so calling toString on the value gives the
		// same text in both, but a cast to SoapPrimitive fails here.
		return asObject || hasChildren ? object : text.toString();
	}
}
