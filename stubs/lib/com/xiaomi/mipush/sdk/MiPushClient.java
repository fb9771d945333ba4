// Stand-in for the Mi push SDK (com.xiaomi.mipush.sdk), which no package registry serves. Own code
// written from the app's calls (DoctorApplication, XiaoMiMessageReceiver); see PushStandIn for how
// results and messages reach the app.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * Every call succeeds at once and its result reaches the app's receiver as a broadcast. The
 * registration id and the subscribed topics are kept in the app's own preferences file
 * "mipush_stand_in", as the push service would keep them for the device.
 */
public class MiPushClient {
	public static final String COMMAND_REGISTER = "register";
	public static final String COMMAND_SET_ACCEPT_TIME = "accept-time";
	public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";

	private static final String KEY_REG_ID = "reg_id";
	private static final String KEY_TOPICS = "topics";

	public static void registerPush(Context context, String appId, String appKey) {
		SharedPreferences prefs = prefs(context);
		String regId = prefs.getString(KEY_REG_ID, null);
		if (regId == null) {
			regId = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_REG_ID, regId).apply();
		}
		PushStandIn.sendCommandResult(context, COMMAND_REGISTER, Arrays.asList(regId));
	}

	/** The window is only echoed back in the result; the stand-in delivers messages at any time. */
	public static void setAcceptTime(Context context, int startHour, int startMin, int endHour, int endMin, String category) {
		PushStandIn.sendCommandResult(context, COMMAND_SET_ACCEPT_TIME, Arrays.asList(
				String.format(Locale.US, "%02d:%02d", startHour, startMin),
				String.format(Locale.US, "%02d:%02d", endHour, endMin)));
	}

	public static List<String> getAllTopic(Context context) {
		return new ArrayList<String>(prefs(context).getStringSet(KEY_TOPICS, new HashSet<String>()));
	}

	public static void subscribe(Context context, String topic, String category) {
		SharedPreferences prefs = prefs(context);
		Set<String> topics = new HashSet<String>(prefs.getStringSet(KEY_TOPICS, new HashSet<String>()));
		topics.add(topic);
		prefs.edit().putStringSet(KEY_TOPICS, topics).apply();
		PushStandIn.sendCommandResult(context, COMMAND_SUBSCRIBE_TOPIC, Arrays.asList(topic));
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("mipush_stand_in", Context.MODE_PRIVATE);
	}
}
