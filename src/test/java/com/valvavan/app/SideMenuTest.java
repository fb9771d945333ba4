/*
 * Checks the main screen's side menu. Gated entries first route to LoginActivity carrying their
 * real target in Const.TRANSFER_INTENT, and open directly after sign-in. Open entries never need a
 * sign-in. The header shows the user and the exit entry logs out, including a logout from another
 * main screen. The help screen opens question categories, feedback and a dial intent. The entry
 * arrays are parallel to their target arrays, so each entry is matched to the screen at the same
 * index.
 */
package com.valvavan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valvavan.app.util.Const;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class SideMenuTest extends AppTest {

	/**
	 * GATED and GATED_TO pair by index and must keep the same length. The last pair, menu_card to
	 * MyCardActivity, is the one the first test follows through login.
	 */
	private static final int[] GATED = { R.id.menu_persion, R.id.menu_pass, R.id.menu_msg, R.id.menu_store,
			R.id.menu_detail, R.id.menu_course, R.id.menu_exam, R.id.menu_card };
	private static final Class<?>[] GATED_TO = { PersonActivity.class, ResetActivity.class,
			MessageCenterActivity.class, StoreActivity.class, OrderActivity.class, MyCourseActivity.class,
			MyExamActivity.class, MyCardActivity.class };
	/**
	 * OPEN and OPEN_TO pair by index the same way. These entries are expected to open their
	 * screens without any sign-in.
	 */
	private static final int[] OPEN = { R.id.menu_offline_course, R.id.menu_offline_set, R.id.menu_function,
			R.id.menu_help, R.id.menu_about };
	private static final Class<?>[] OPEN_TO = { OfflineCourseWareActivity.class, SettingsOffLine.class,
			FunctionActivity.class, SettingsHelpActivity.class, AboutActivity.class };

	/**
	 * Opens the menu with the right-hand button and asserts the menu frame is shown before any
	 * entry is clicked.
	 */
	private static void openMenu(MainActivity main) {
		click(main, R.id.right);
		assertTrue(main.findViewById(R.id.menu_frame).isShown());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void entriesOpenTheirScreens() {
		MainActivity main = startMain();
		openMenu(main);
		for (int i = 0; i < GATED.length; i++) {
			click(main, GATED[i]);
			// peekNextStartedActivity leaves the intent queued. The target screen travels inside
			// it as a parcelable extra.
			Intent login = shadowOf(main).peekNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
			Intent target = login.getParcelableExtra(Const.TRANSFER_INTENT);
			assertEquals(GATED_TO[i].getName(), target.getComponent().getClassName());
			// Every login intent except the last is consumed here. The last stays queued so the
			// login step below acts on the menu_card request.
			if (i < GATED.length - 1) {
				shadowOf(main).getNextStartedActivity();
			}
		}
		// the last one goes through login to its screen; from then on every gated entry opens directly
		LoginActivity login = next(main, LoginActivity.class);
		MainScreenTest.signIn(login);
		// After signing in, the login screen forwards to the transferred target, MyCardActivity.
		next(login, MyCardActivity.class);
		for (int i = 0; i < GATED.length; i++) {
			click(main, GATED[i]);
			// The cast to Class of Activity is unchecked, which the method's SuppressWarnings
			// covers.
			next(main, (Class<android.app.Activity>) GATED_TO[i]);
		}
		for (int i = 0; i < OPEN.length; i++) {
			click(main, OPEN[i]);
			next(main, (Class<android.app.Activity>) OPEN_TO[i]);
		}
	}

	@Test
	public void headerShowsTheUserAndExitLogsOut() {
		MainActivity main = startMain();
		openMenu(main);
		TextView info = (TextView) main.findViewById(R.id.login_info);
		View exit = main.findViewById(R.id.menu_exit);
		assertEquals("未登录，点击登录", info.getText().toString());
		// While signed out, the exit entry is INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, exit.getVisibility());

		click(main, R.id.user_img);
		IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		LoginActivity login = next(main, LoginActivity.class);
		MainScreenTest.signIn(login);
		// receiveResult hands the login screen's result code and intent back to main as the answer
		// to the avatar's request for a result. The header only changes once that result arrives.
		shadowOf(main).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals("张伟", info.getText().toString());
		assertEquals(View.VISIBLE, exit.getVisibility());
		click(main, R.id.user_img);
		// Once signed in, tapping the avatar starts no activity at all.
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		click(main, R.id.menu_exit);
		assertEquals("未登录，点击登录", info.getText().toString());
		assertEquals(View.INVISIBLE, exit.getVisibility());
		// Exit clears isLogin on DoctorApplication, which is why the gated message entry goes to
		// login again.
		assertFalse(((DoctorApplication) main.getApplication()).isLogin);
		click(main, R.id.menu_msg);
		next(main, LoginActivity.class);

		// a stored login shows in the header of a fresh start
		login();
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		info = (TextView) first.get().findViewById(R.id.login_info);
		assertEquals("张伟", info.getText().toString());
		// a logout in another main screen shows once this one's menu resumes
		click(startMain(), R.id.menu_exit);
		// The header of the first screen still shows the name after the other screen's logout. It
		// changes only when this controller pauses and resumes.
		first.pause().resume();
		assertEquals("未登录，点击登录", info.getText().toString());
	}

	@Test
	public void aboutFunctionAndHelpScreens() {
		MainActivity main = startMain();
		openMenu(main);
		click(main, R.id.menu_about);
		assertTrue(screen(next(main, AboutActivity.class).getWindow().getDecorView()).contains("版本号：1.0"));
		click(main, R.id.menu_function);
		assertTrue(screen(next(main, FunctionActivity.class).getWindow().getDecorView()).contains("功能介绍"));

		click(main, R.id.menu_help);
		SettingsHelpActivity help = next(main, SettingsHelpActivity.class);
		// The cats, shown and titles arrays pair by index. Category i opens QuestionActivity with
		// extra "cat" equal to i + 1, from 1 to 4.
		int[] cats = { R.id.question_cate_1, R.id.question_cate_2, R.id.question_cate_3, R.id.question_cate_4 };
		int[] shown = { R.id.cat1, R.id.cat2, R.id.cat3, R.id.cat4 };
		String[] titles = { "账号问题", "学习卡问题", "课程学习问题", "其他问题" };
		for (int i = 0; i < 4; i++) {
			click(help, cats[i]);
			QuestionActivity q = next(help, QuestionActivity.class);
			assertEquals(i + 1, q.getIntent().getIntExtra("cat", 0));
			assertEquals(titles[i], ((TextView) q.findViewById(R.id.title)).getText().toString());
			for (int j = 0; j < 4; j++) {
				// Only the section matching the chosen category is visible; for example, at i = 2
				// only cat3 is shown.
				assertEquals(i == j, q.findViewById(shown[j]).getVisibility() == View.VISIBLE);
			}
		}
		click(help, R.id.settings_help_feed);
		next(help, FeedActivity.class);
		click(help, R.id.settings_help_contact);
		// The contact entry starts a dial intent instead of an app screen, so it is checked by its
		// action and tel: data rather than by next().
		Intent dial = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-000-0000", dial.getDataString());
	}
}
