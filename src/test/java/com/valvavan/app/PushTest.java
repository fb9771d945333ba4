/*
 * Tests the app's push handling under Robolectric: startup sets an accept-time window and
 * subscribes one topic, and a later registerPush repeats only the window. A delivered message
 * leaves a notification whose tap target depends on whether the user is signed in. commands()
 * reads the command results the application has broadcast so far. push() clears the notification
 * manager before delivering, so each check sees only its own notification.
 */
package com.valvavan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushStandIn;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTest {

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Scans every broadcast the application has sent, keeps the ACTION_COMMAND_RESULT ones and
	 * reads their serialized "message" extra, then filters by command. Counts therefore add up
	 * over the whole test: a second registration raises set-accept-time from 1 to 2.
	 */
	private static List<MiPushCommandMessage> commands(String command) {
		return shadowOf(app()).getBroadcastIntents().stream()
				.filter(i -> PushStandIn.ACTION_COMMAND_RESULT.equals(i.getAction()))
				.map(i -> (MiPushCommandMessage) i.getSerializableExtra("message"))
				.filter(m -> command.equals(m.getCommand())).collect(Collectors.toList());
	}

	/** Pushes a message and returns the notification it left. */
	private static Notification push(String title, String text) {
		MiPushMessage msg = new MiPushMessage();
		msg.setTitle(title);
		msg.setDescription(text);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Without cancelAll, a notification from an earlier push would remain. The wait for
		// exactly one notification and the get(0) below would then not be tied to this message.
		nm.cancelAll();
		PushStandIn.deliverMessage(app(), msg);
		idleUntil(() -> shadowOf(nm).size() == 1);
		return shadowOf(nm).getAllNotifications().get(0);
	}

	@Test
	public void registerSetsAcceptTimeAndSubscribesOnce() {
		startMain();
		idleUntil(() -> true);
		assertEquals(Arrays.asList("hys"), MiPushClient.getAllTopic(app()));
		List<MiPushCommandMessage> window = commands(MiPushClient.COMMAND_SET_ACCEPT_TIME);
		assertEquals(1, window.size());
		assertEquals(Arrays.asList("10:00", "22:00"), window.get(0).getCommandArguments());
		assertEquals(1, commands(MiPushClient.COMMAND_SUBSCRIBE_TOPIC).size());

		// Registering again must send the accept-time window a second time but must not subscribe
		// the topic again, so the subscribe count stays at 1.
		MiPushClient.registerPush(app(), "id", "key");
		idleUntil(() -> true);
		assertEquals(2, commands(MiPushClient.COMMAND_SET_ACCEPT_TIME).size());
		assertEquals(1, commands(MiPushClient.COMMAND_SUBSCRIBE_TOPIC).size());
	}

	@Test
	public void messageNotifiesAndItsTapOpensMessages() {
		startMain();
		Notification n = push("新课程上线", "《心力衰竭的药物治疗》已上线");
		FrameLayout parent = new FrameLayout(app());
		String shown = screen(n.contentView.apply(app(), parent));
		assertTrue(shown, shown.contains("新课程上线") && shown.contains("《心力衰竭的药物治疗》已上线"));

		// getSavedIntent gives the intent inside the notification's PendingIntent. While signed
		// out, the tap targets MainActivity with is_message set to true.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		assertTrue(tap.getBooleanExtra("is_message", false));
		// MainActivity started with the tapped intent leads on to LoginActivity. Signing in there
		// is what makes the next message's tap open MessageCenterActivity directly, without the
		// is_message extra.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
		MainScreenTest.signIn(next(main, LoginActivity.class));

		tap = shadowOf(push("通知", "学分已到账").contentIntent).getSavedIntent();
		assertEquals(MessageCenterActivity.class.getName(), tap.getComponent().getClassName());
		assertFalse(tap.hasExtra("is_message"));
	}
}
