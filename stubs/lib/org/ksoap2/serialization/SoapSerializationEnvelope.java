// Stand-in for the ksoap2 SOAP client library (org.ksoap2), which no package registry serves. Own code
// written from the app's calls (ScoreActivity, ScoreItemsActivity); the wire format is the one fixed
// between app and stand-in server (request and reply described in HttpTransportSE).
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** Kept only; the request is written the same way either way. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}
}
