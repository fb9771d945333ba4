// Stand-in for the Mi push SDK (com.xiaomi.mipush.sdk), which no package registry serves. Own code
// written from the app's calls (DoctorApplication, XiaoMiMessageReceiver); see PushStandIn for how
// results and messages reach the app.
package com.xiaomi.mipush.sdk;

public class ErrorCode {
	public static final int SUCCESS = 0;
}
