// Stand-in for the Mi push SDK (com.xiaomi.mipush.sdk), which no package registry serves. Own code
// written from the app's calls (DoctorApplication, XiaoMiMessageReceiver); see PushStandIn for how
// results and messages reach the app.
package com.xiaomi.mipush.sdk;

public class Constants {
	/** Picks the production push servers; the stand-in has none, so there is nothing to choose. */
	public static void useOfficial() {
	}
}
