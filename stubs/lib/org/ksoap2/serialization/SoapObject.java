// Stand-in for the ksoap2 SOAP client library (org.ksoap2), which no package registry serves. Own code
// written from the app's calls (ScoreActivity, ScoreItemsActivity); the wire format is the one fixed
// between app and stand-in server (request and reply described in HttpTransportSE).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * An element with named properties in order. In a reply each property is a String (the child
 * element's text) or a SoapObject (a child element with element children).
 */
public class SoapObject {
	private String mNamespace;
	private String mName;
	private List<String> mPropertyNames = new ArrayList<String>();
	private List<Object> mPropertyValues = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		mNamespace = namespace;
		mName = name;
	}

	public String getNamespace() {
		return mNamespace;
	}

	public String getName() {
		return mName;
	}

	public SoapObject addProperty(String name, Object value) {
		mPropertyNames.add(name);
		mPropertyValues.add(value);
		return this;
	}

	public Object getProperty(int index) {
		return mPropertyValues.get(index);
	}

	public int getPropertyCount() {
		return mPropertyValues.size();
	}

	public String getPropertyName(int index) {
		return mPropertyNames.get(index);
	}
}
