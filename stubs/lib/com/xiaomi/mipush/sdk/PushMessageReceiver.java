// Stand-in for the Mi push SDK (com.xiaomi.mipush.sdk), which no package registry serves. Own code
// written from the app's calls (DoctorApplication, XiaoMiMessageReceiver); see PushStandIn for how
// results and messages reach the app.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Base of the app's receiver: turns the stand-in's broadcasts into the two callbacks. */
public abstract class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (PushStandIn.ACTION_MESSAGE.equals(intent.getAction())) {
			onReceiveMessage(context, (MiPushMessage) intent.getSerializableExtra(PushStandIn.EXTRA_MESSAGE));
		} else if (PushStandIn.ACTION_COMMAND_RESULT.equals(intent.getAction())) {
			onCommandResult(context, (MiPushCommandMessage) intent.getSerializableExtra(PushStandIn.EXTRA_MESSAGE));
		}
	}

	public void onReceiveMessage(Context context, MiPushMessage message) {
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}
}
