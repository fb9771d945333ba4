/*
 * Covers MainActivity's login-gated tabs, its message entry, the double back exit and recreation.
 * A tab that needs a login starts LoginActivity for result with request code 100 and keeps the
 * previous tab checked, passing that tab as pre_radio_id. Only an OK result from a finished login
 * switches tab; a cancelled one restores the old tab. signIn fills in the seed account and waits
 * for the login screen to finish. Its result is then handed back with receiveResult.
 */
package com.valvavan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTest {

	/** Logs in as the seed user on a LoginActivity the app started. */
	static void signIn(LoginActivity login) {
		// The seed user's name and password.
		type(login, R.id.login_name, "zhangwei");
		type(login, R.id.login_pass, "abc12345");
		click(login, R.id.login);
		// Login finishes itself on success, which is what this waits for.
		idleUntil(login::isFinishing);
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.title)).getText().toString();
	}

	private static int checked(MainActivity main) {
		return ((RadioGroup) main.findViewById(R.id.main_nav)).getCheckedRadioButtonId();
	}

	@Test
	public void courseTabOpensAfterLogin() {
		MainActivity main = startMain();
		((RadioButton) main.findViewById(R.id.course)).setChecked(true);
		// Checking the course tab does not switch yet: it starts login for result and leaves news
		// checked.
		IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());
		assertEquals(100, asked.requestCode);
		assertEquals(R.id.news, checked(main));

		LoginActivity login = next(main, LoginActivity.class);
		signIn(login);
		// Hands login's result code and intent back to main, as the system would on return.
		shadowOf(main).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals(R.id.course, checked(main));
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("CategoryFragment").isVisible());
		assertEquals("业务", title(main));

		((RadioButton) main.findViewById(R.id.cart)).setChecked(true);
		// With a login held, the cart tab opens without starting another activity.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("CartFragment").isVisible());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void leavingLoginKeepsThePreviousTab() {
		MainActivity main = startMain();
		((RadioButton) main.findViewById(R.id.help)).setChecked(true);
		for (int tab : new int[] { R.id.cart, R.id.course }) {
			((RadioButton) main.findViewById(tab)).setChecked(true);
			IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
			// Both cart and course carry help, the tab checked before them, so a cancelled login
			// can put it back.
			assertEquals(R.id.help, asked.intent.getIntExtra("pre_radio_id", 0));
			shadowOf(main).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
			assertEquals(R.id.help, checked(main));
			assertEquals("帮助", title(main));
			assertTrue(main.getSupportFragmentManager().findFragmentByTag("HelpFragment").isVisible());
			assertFalse(main.getSupportFragmentManager().findFragmentByTag("CartFragment").isVisible());
			assertFalse(main.getSupportFragmentManager().findFragmentByTag("CategoryFragment").isVisible());
		}
	}

	@Test
	public void messageIconOpensMessagesThroughLogin() {
		MainActivity main = startMain();
		// The left title button needs a login. After signing in, login itself opens the message
		// center.
		click(main, R.id.left);
		LoginActivity login = next(main, LoginActivity.class);
		signIn(login);
		MessageCenterActivity msgs = next(login, MessageCenterActivity.class);
		ListView list = (ListView) msgs.findViewById(R.id.message_list);
		// The message list loads three messages.
		idleUntil(() -> list.getAdapter().getCount() == 3);
		assertTrue(screen(list).contains("2015-03-02 09:30"));
	}

	@Test
	public void launchWithIsMessageOpensMessages() {
		Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("is_message", true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		LoginActivity login = next(main, LoginActivity.class);
		signIn(login);
		next(login, MessageCenterActivity.class);

		// A second launch with is_message goes straight to messages, since the app now holds a
		// login.
		main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		next(main, MessageCenterActivity.class);
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		MainActivity main = startMain();
		// The first back only toasts. After 2.1 s, past the 2-second window, main is still open.
		main.onBackPressed();
		assertEquals("再按一次退出程序", toast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertFalse(main.isFinishing());

		// The next back toasts again, making two toasts. A further back within 1 s falls inside
		// the window and finishes main.
		main.onBackPressed();
		assertEquals(2, ShadowToast.shownToastCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void recreatedScreensKeepOneFragmentPerTab() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// After recreation, the base content still has four children, one per tab, and the edu
		// screen has one.
		main.recreate();
		assertEquals(4, ((ViewGroup) main.get().findViewById(R.id.base_content)).getChildCount());
		assertTrue(main.get().getSupportFragmentManager().findFragmentByTag("NewsFragment").isVisible());
		ActivityController<EduMainActivity> edu = Robolectric.buildActivity(EduMainActivity.class).setup();
		edu.recreate();
		assertEquals(1, ((ViewGroup) edu.get().findViewById(R.id.edu_base_content)).getChildCount());
	}
}
