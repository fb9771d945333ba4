/*
 * CourseTest builds on AppTest to drive course screens: login, the course tab, a base category
 * chosen in an expandable list, its course list, a course's courseware list and playing a
 * courseware. Course list checks cover type switches, likes and storing. Courseware checks cover
 * which player each row opens, the Wi-Fi rule and which exam buttons are enabled. Rows come from
 * the adapter's getView with no recycled view, so each call shows the adapter's current data.
 * Connectivity is faked with wifi(), and screens reload through onResume called by reflection.
 */
package com.valvavan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Checkable;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;
import android.webkit.WebView;

import java.time.Duration;

import com.valvavan.app.media.activity.VideoPlayerActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import org.robolectric.util.ReflectionHelpers;

/** The course tab: categories, course list, courseware list and playing the courseware. */
public class CourseTest extends AppTest {

	/** Logs in, opens the course tab's first row and the given base category; returns its course list. */
	static CourseQueryActivity courses(int group, int child) {
		// Each call starts a new MainActivity and logs in again, so one test can open two query
		// screens.
		MainActivity main = startMain();
		login();
		((RadioButton) main.findViewById(R.id.course)).setChecked(true);
		((ListView) main.findViewById(R.id.index_list)).performItemClick(null, 0, 0);
		BaseCategoryActivity cats = next(main, BaseCategoryActivity.class);
		ExpandableListView list = (ExpandableListView) cats.findViewById(R.id.cateogry_list);
		// The categories load asynchronously; clicks wait for all three groups.
		idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 3);
		list.performItemClick(null, group, group);
		assertTrue(list.isGroupExpanded(group));
		// In the flat positions of an ExpandableListView an expanded group's children follow it,
		// so child c of group g is at g + 1 + c while no earlier group is expanded: group 1, child
		// 1 gives 3.
		list.performItemClick(null, group + 1 + child, child);
		CourseQueryActivity query = next(cats, CourseQueryActivity.class);
		idleUntil(() -> rows(query, R.id.course_list) > 0);
		return query;
	}

	static int rows(android.app.Activity activity, int listId) {
		// Counts adapter items, not laid-out views, so no layout is needed.
		return ((ListView) activity.findViewById(listId)).getAdapter().getCount();
	}

	/** A freshly bound view of a list row (its listeners act on the row's current item). */
	static View row(android.app.Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		// Passing null as the recycled view makes the adapter build a new view bound to the row's
		// current item.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void idleFor(long ms) {
		// Advances the main looper's clock by ms and runs what falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void wifi() {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports a connected Wi-Fi network, then broadcasts the change and waits until the app's
		// flag is set.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idleUntil(() -> ((DoctorApplication) app).isWifi);
	}

	/** Opens course row position of the list and returns its courseware list once loaded. */
	static CourseWareActivity wares(android.app.Activity from, int listId, int position) {
		row(from, listId, position).performClick();
		CourseWareActivity wares = next(from, CourseWareActivity.class);
		idleUntil(() -> rows(wares, R.id.ware_list) > 0);
		return wares;
	}

	static void resume(android.app.Activity activity) {
		// Calls onResume by reflection without a lifecycle controller; the tests use it to make a
		// screen reload its data.
		ReflectionHelpers.callInstanceMethod(activity, "onResume");
	}

	@Test
	public void categoryListsCoursesByTypeLikesAndStores() {
		CourseQueryActivity query = courses(0, 0);
		assertEquals("心血管内科", ((TextView) query.findViewById(R.id.title)).getText().toString());
		assertTrue(query.findViewById(R.id.main_nav).isShown());
		assertTrue(query.findViewById(R.id.course_type_senior).isShown());
		assertEquals("高血压的规范化诊治", text(row(query, R.id.course_list, 0), R.id.course_name));

		((RadioButton) query.findViewById(R.id.course_type_middle)).setChecked(true);
		// Switching the type reloads the list asynchronously; the middle type has a single course.
		idleUntil(() -> text(row(query, R.id.course_list, 0), R.id.course_name).equals("冠心病介入治疗进展"));
		assertEquals(1, rows(query, R.id.course_list));

		row(query, R.id.course_list, 0).findViewById(R.id.course_prise).performClick();
		// One like raises the count to 9; a second like shows a toast and leaves it at 9.
		idleUntil(() -> text(row(query, R.id.course_list, 0), R.id.course_prise).equals("9"));
		row(query, R.id.course_list, 0).findViewById(R.id.course_prise).performClick();
		idleUntil(() -> "您已经赞过这门课程了".equals(toast()));
		assertEquals("9", text(row(query, R.id.course_list, 0), R.id.course_prise));

		row(query, R.id.course_list, 0).findViewById(R.id.course_store).performClick();
		// Storing toggles: the first click checks the box once the reply arrives and the second
		// unchecks it.
		idleUntil(() -> ((Checkable) row(query, R.id.course_list, 0).findViewById(R.id.course_store)).isChecked());
		row(query, R.id.course_list, 0).findViewById(R.id.course_store).performClick();
		idleUntil(() -> !((Checkable) row(query, R.id.course_list, 0).findViewById(R.id.course_store)).isChecked());

		CourseWareActivity wares = wares(query, R.id.course_list, 0);
		assertEquals("冠脉介入治疗的适应证", text(row(wares, R.id.ware_list, 0), R.id.ware_name));

		// 视频播放完成后，未学的课件同步为学习中
		wifi();
		row(wares, R.id.ware_list, 0).performClick();
		VideoPlayerActivity video = next(wares, VideoPlayerActivity.class);
		// The completion listener is called directly, since no video is really played.
		shadowOf((VideoView) video.findViewById(R.id.surface_view)).getOnCompletionListener().onCompletion(null);
		// The stub server's state must gain this courseware under the first user before the list
		// is reloaded.
		idleUntil(() -> stubserver.StubServer.state().getAsJsonArray("users").get(0).getAsJsonObject()
				.getAsJsonObject("wares").has("100201"));
		resume(wares);
		idleUntil(() -> text(row(wares, R.id.ware_list, 0), R.id.ware_study_status).equals("学习中"));
	}

	@Test
	public void closedCourseShowsToastAndSingleTypeHidesTypes() throws Exception {
		CourseQueryActivity first = courses(0, 0);
		CourseQueryActivity query = courses(1, 1);
		// A category with a single course type hides the type selector.
		assertFalse(query.findViewById(R.id.main_nav).isShown());
		row(query, R.id.course_list, 0).performClick();
		assertEquals("课程未开放", toast());
		// A closed course shows a toast and starts no screen.
		assertEquals(null, shadowOf(query).getNextStartedActivity());

		// back on the first query screen, it reloads its own category
		resume(first);
		// Sleeps in real time before the looper runs, since a condition that always holds runs it
		// only once.
		Thread.sleep(300);
		idleUntil(() -> true);
		assertEquals("高血压的规范化诊治", text(row(first, R.id.course_list, 0), R.id.course_name));
	}

	@Test
	public void wareListPlaysByTypeOnWifiAndEnablesExamByStatus() {
		CourseWareActivity wares = wares(courses(0, 0), R.id.course_list, 0);
		row(wares, R.id.ware_list, 0).findViewById(R.id.ware_play).performClick();
		// Off Wi-Fi, play shows a toast and starts nothing.
		assertEquals("请在Wi-Fi网络下观看", toast());
		assertEquals(null, shadowOf(wares).getNextStartedActivity());
		// Exam is enabled for the first two coursewares and disabled for the third.
		assertTrue(row(wares, R.id.ware_list, 0).findViewById(R.id.ware_exam).isEnabled());
		assertTrue(row(wares, R.id.ware_list, 1).findViewById(R.id.ware_exam).isEnabled());
		assertFalse(row(wares, R.id.ware_list, 2).findViewById(R.id.ware_exam).isEnabled());

		wifi();
		row(wares, R.id.ware_list, 0).findViewById(R.id.ware_play).performClick();
		// On Wi-Fi the first courseware opens the slide screen, clicking the second row plays its
		// video URL, and the third opens its page in a WebView.
		assertEquals(SlideActivity.class.getName(), shadowOf(wares).getNextStartedActivity().getComponent().getClassName());
		row(wares, R.id.ware_list, 1).performClick();
		VideoPlayerActivity video = next(wares, VideoPlayerActivity.class);
		assertEquals("http://app.medstudy.example/video/v1.mp4",
				shadowOf((VideoView) video.findViewById(R.id.surface_view)).getVideoURIString());
		row(wares, R.id.ware_list, 2).findViewById(R.id.ware_play).performClick();
		HtmlActivity html = next(wares, HtmlActivity.class);
		assertEquals("http://app.medstudy.example/html/h1.html",
				shadowOf((WebView) html.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
