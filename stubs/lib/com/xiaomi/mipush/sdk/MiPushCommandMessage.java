// Stand-in for the Mi push SDK (com.xiaomi.mipush.sdk), which no package registry serves. Own code
// written from the app's calls (DoctorApplication, XiaoMiMessageReceiver); see PushStandIn for how
// results and messages reach the app.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The result of a MiPushClient call: command name, result code and the command's arguments. */
public class MiPushCommandMessage implements Serializable {
	private String mCommand;
	private int mResultCode;
	private ArrayList<String> mCommandArguments;

	MiPushCommandMessage(String command, int resultCode, List<String> arguments) {
		mCommand = command;
		mResultCode = resultCode;
		mCommandArguments = new ArrayList<String>(arguments);
	}

	public String getCommand() {
		return mCommand;
	}

	public int getResultCode() {
		return mResultCode;
	}

	/** For "register" the one argument is the registration id. */
	public List<String> getCommandArguments() {
		return mCommandArguments;
	}
}
