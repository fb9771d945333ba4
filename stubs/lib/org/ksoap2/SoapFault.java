// Stand-in for the ksoap2 SOAP client library (org.ksoap2), which no package registry serves. Own code
// written from the app's calls (ScoreActivity, ScoreItemsActivity); the wire format is the one fixed
// between app and stand-in server (request and reply described in HttpTransportSE).
package org.ksoap2;

import java.io.IOException;

/** A Fault element in the reply body; its faultstring is the message. */
public class SoapFault extends IOException {
	public SoapFault(String faultstring) {
		super(faultstring);
	}
}
