// Stand-in for the Mi push SDK (com.xiaomi.mipush.sdk), which no package registry serves. Own code
// written from the app's calls (DoctorApplication, XiaoMiMessageReceiver); see PushStandIn for how
// results and messages reach the app.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Delivery side of the stand-in. Results and messages go as broadcasts to the app's own package,
 * where the manifest's PushMessageReceiver subclass listens for the two actions below.
 */
public class PushStandIn {
	public static final String ACTION_COMMAND_RESULT = "com.xiaomi.mipush.sdk.standin.COMMAND_RESULT";
	public static final String ACTION_MESSAGE = "com.xiaomi.mipush.sdk.standin.MESSAGE";
	static final String EXTRA_MESSAGE = "message";

	/** Delivers a message as the push service would; the receiver gets it in onReceiveMessage. */
	public static void deliverMessage(Context context, MiPushMessage message) {
		send(context, ACTION_MESSAGE, new Intent().putExtra(EXTRA_MESSAGE, message));
	}

	static void sendCommandResult(Context context, String command, List<String> arguments) {
		send(context, ACTION_COMMAND_RESULT, new Intent().putExtra(EXTRA_MESSAGE,
				new MiPushCommandMessage(command, ErrorCode.SUCCESS, arguments)));
	}

	private static void send(Context context, String action, Intent intent) {
		intent.setAction(action);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
