// Stand-in for the ksoap2 SOAP client library (org.ksoap2), which no package registry serves. Own code
// written from the app's calls (ScoreActivity, ScoreItemsActivity); the wire format is the one fixed
// between app and stand-in server (request and reply described in HttpTransportSE).
package org.ksoap2;

public class SoapEnvelope {
	/** SOAP 1.0/1.1 envelope namespace http://schemas.xmlsoap.org/soap/envelope/. */
	public static final int VER10 = 100;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** The request's method element (a SoapObject). */
	public Object bodyOut;
	/** After a call: a SoapObject for the reply's method element, or a SoapFault. */
	public Object bodyIn;
	public int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
}
