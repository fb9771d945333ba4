// Stand-in for the Mi push SDK (com.xiaomi.mipush.sdk), which no package registry serves. Own code
// written from the app's calls (DoctorApplication, XiaoMiMessageReceiver); see PushStandIn for how
// results and messages reach the app.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/** A pushed message; a test builds one and hands it to PushStandIn.deliverMessage. */
public class MiPushMessage implements Serializable {
	private String mTitle;
	private String mDescription;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description;
	}
}
