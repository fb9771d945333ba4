/*
 * Handles Mi Push callbacks. After a successful registration it limits delivery to a daily time
 * window and subscribes to its topics. Each received message is turned into a custom notification.
 * showNotifition builds that notification from createView's RemoteViews and attaches a tap intent
 * chosen by the current login state.
 */
package com.valvavan.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class XiaoMiMessageReceiver extends PushMessageReceiver {

	@Override
	public void onReceiveMessage(Context context, MiPushMessage message) {
		if (message != null) {
			PushMessage pm = new PushMessage();
			pm.title = message.getTitle();
			pm.content = message.getDescription();
			showNotifition(context, pm);
		}
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		if ("register".equals(command)) {
			if (message.getResultCode() == ErrorCode.SUCCESS) {
				// Arguments are start hour, start minute, end hour and end minute, so messages are
				// accepted from 10:00 to 22:00.
				MiPushClient.setAcceptTime(context, 10, 0, 22, 0, null);
				List<String> topics = MiPushClient.getAllTopic(context);
				// Splitting on commas allows a list of topics; this string gives a single element.
				String[] topic = "hys".split(",");
				// subscribe to every topic not yet subscribed
				for (String t : topic) {
					// A null topic list is treated as no subscriptions, so every topic gets
					// subscribed.
					if (topics != null) {
						if (!topics.contains(t)) {
							MiPushClient.subscribe(context, t, null);
						}
					} else {
						MiPushClient.subscribe(context, t, null);
					}
				}
			}
		}
	}

	private RemoteViews createView(Context context, PushMessage pm) {
		final RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.notify_main);
		// Shows the time the message was received, as hours and minutes in the default locale.
		rv.setTextViewText(R.id.n_time, new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime()));
		rv.setTextViewText(R.id.n_title, pm.title);
		rv.setTextViewText(R.id.n_content, pm.content);
		return rv;
	}

	private void showNotifition(Context context, PushMessage pm) {
		final NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification notification = new Notification(R.drawable.ic_launcher, context.getResources().getString(R.string.app_name), System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		// An opaque green light, on for 300 ms and off for 1000 ms; FLAG_SHOW_LIGHTS below is what
		// makes these fields apply.
		notification.ledARGB = 0xff00ff00;
		notification.ledOnMS = 300;
		notification.ledOffMS = 1000;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.contentView = createView(context, pm);
		notification.defaults |= Notification.DEFAULT_SOUND;
		// Yields 0 to 9999, for example 123456789 ms gives 6789. Messages usually get their own
		// notification and PendingIntent request code, but two whose times match modulo 10000
		// replace each other.
		final int notifyId = (int) (System.currentTimeMillis() % 10000);
		final Intent intent = new Intent();
		// The target is fixed when the notification is posted, not when it is tapped, so logging
		// in or out afterwards does not change it.
		if (((DoctorApplication) context.getApplicationContext()).isLogin) {
			intent.setClass(context,MessageCenterActivity.class);
		} else {
			intent.setClass(context,MainActivity.class);
			intent.putExtra("is_message", true);
		}
		// Required because this starts an activity from a receiver context, not from an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_UPDATE_CURRENT makes an existing PendingIntent with the same request code take this
		// intent's extras.
		notification.contentIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationManager.notify(notifyId, notification);
	}
}
