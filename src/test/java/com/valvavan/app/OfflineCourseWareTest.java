/*
 * Tests offline courseware: downloading wares into /sdcard/valvavan/, keeping the stored files
 * locked, the offline list and its players, cached exams and start-up clean-up. A stored file is
 * named by Md5FileNameGenerator from its URL plus an extension. While locked, its first byte is
 * the original byte XORed with 0x12. A player unlocks the file while open and locks it again on
 * destroy. A download records the ware in DatabaseController with its pre and after tests, caches
 * the exam questions and broadcasts dowload_status. The Before method empties the download
 * directory so each test starts without files.
 */
package com.valvavan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonParser;
import com.valvavan.app.beans.Ware;
import com.valvavan.app.media.activity.VideoPlayerActivity;
import com.valvavan.app.sql.DatabaseController;
import com.valvavan.app.util.Const;
import com.valvavan.app.util.FileDownloadHelper;
import com.valvavan.app.util.Md5FileNameGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

public class OfflineCourseWareTest extends AppTest {

	private static final String DIR = "/sdcard/valvavan/";
	/**
	 * The first course's slide ware zip; the slide tests derive the stored file name from this
	 * URL.
	 */
	private static final String SLIDE_URL = "http://app.medstudy.example/courseware/s1/courseware.zip";

	@Before
	public void clearDownloads() {
		// listFiles returns null when the directory does not exist yet, so that case loops over an
		// empty array.
		File[] files = new File(DIR).listFiles();
		for (File f : files == null ? new File[0] : files) {
			f.delete();
		}
	}

	@Test
	public void downloadFromCourseListStoresLocksAndBroadcasts() {
		MainActivity main = startMain();
		login();
		// Wi-Fi is set before the ware list opens, so the download runs without the offline
		// setting.
		wifi(true);
		CourseWareActivity wares = wares(main);
		download(wares, 0);
		File zip = new File(DIR + Md5FileNameGenerator.generate(SLIDE_URL) + ".zip");
		// The stored zip's first byte is 'P' XOR 0x12, so it is saved locked, not as the plain
		// archive whose first byte is 'P'.
		assertEquals('P' ^ 0x12, firstByte(zip));
		Ware stored = DatabaseController.getInstance().getOfflineWareById("100101");
		assertTrue(stored.is_download && stored.is_lock);
		assertEquals("T1001", stored.pre_test.test_id);
		assertEquals("T1003", stored.after_test.test_id);
		// The exam questions are cached asynchronously after the download, so the test waits for
		// both to be stored.
		idleUntil(() -> DatabaseController.getInstance().getOfflineExamTest("E1001").size() == 2);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "dowload_status".equals(i.getAction())));
		// A tap on a ware already downloaded only toasts 该课件已下载.
		click(wares, 0, R.id.ware_down);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("该课件已下载", toast());
	}

	@Test
	public void aSecondTapWhileDownloadingAndAnEarlierStopLeaveOneWholeFile() {
		MainActivity main = startMain();
		login();
		wifi(true);
		// stopALl runs before any download has started. The second tap, while the first download
		// is still running, only toasts 正在下载, and the single finished file is still whole and
		// locked.
		FileDownloadHelper.getInstance().stopALl();
		CourseWareActivity wares = wares(main);
		click(wares, 0, R.id.ware_down);
		click(wares, 0, R.id.ware_down);
		assertEquals("正在下载", toast());
		idleUntil(() -> toast().endsWith("下载完成"));
		assertEquals('P' ^ 0x12, firstByte(new File(DIR + Md5FileNameGenerator.generate(SLIDE_URL) + ".zip")));
		Ware stored = DatabaseController.getInstance().getOfflineWareById("100101");
		assertTrue(stored.is_download && stored.is_lock);
	}

	@Test
	public void downloadOffWifiNeedsTheOfflineSetting() {
		MainActivity main = startMain();
		login();
		wifi(false);
		CourseWareActivity wares = wares(main);
		click(wares, 0, R.id.ware_down);
		// Off Wi-Fi and without the setting, the download is refused and nothing is stored for the
		// ware.
		assertEquals("未开启非Wi-Fi下载，请在离线设置中开启", toast());
		assertNull(DatabaseController.getInstance().getOfflineWareById("100101"));
		click(main, R.id.menu_offline_set);
		SettingsOffLine settings = next(main, SettingsOffLine.class);
		// Checking the offline setting's box lets the same mobile-network download go through.
		click(settings, R.id.wifi_check);
		download(wares, 0);
		assertTrue(new File(DIR + Md5FileNameGenerator.generate(SLIDE_URL) + ".zip").isFile());
	}

	@Test
	public void offlineListRefreshesOnBroadcastAndOpensHtmlWithItsWare() {
		MainActivity main = startMain();
		login();
		wifi(true);
		click(main, R.id.menu_offline_course);
		OfflineCourseWareActivity offline = next(main, OfflineCourseWareActivity.class);
		ListView list = (ListView) offline.findViewById(R.id.ware_list);
		// The offline list starts empty. Downloading ware 2 fills it, and the list refreshes on
		// the broadcast without being reopened.
		assertEquals(0, list.getAdapter().getCount());
		download(wares(main), 2);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("第三讲 高血压病例讨论 | 未学习 | 下载完成 | 考试", screen(row(offline, 0)));
		row(offline, 0).performClick();
		HtmlActivity html = next(offline, HtmlActivity.class);
		assertEquals("第三讲 高血压病例讨论", ((TextView) html.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void playsDownloadedSlideWareFromLocalFilesAndRelocksOnLeaving() {
		MainActivity main = startMain();
		login();
		wifi(true);
		download(wares(main), 0);
		click(main, R.id.menu_offline_course);
		OfflineCourseWareActivity offline = next(main, OfflineCourseWareActivity.class);
		String name = Md5FileNameGenerator.generate(SLIDE_URL);
		File zip = new File(DIR + name + ".zip");
		// Two rounds show that unlocking and relocking repeat. While open, the zip is unpacked
		// into a directory holding courseware.xml and the zip reads 'P'. After back and destroy,
		// that directory is gone, the zip is locked again and the database marks the ware locked.
		for (int i = 0; i < 2; i++) {
			row(offline, 0).performClick();
			ActivityController<SlideActivity> player = Robolectric.buildActivity(SlideActivity.class,
					shadowOf(offline).getNextStartedActivity()).setup();
			TextView progress = (TextView) player.get().findViewById(R.id.slide_progress);
			idleUntil(() -> progress.getText().length() > 0);
			assertEquals("1/5", progress.getText().toString());
			ImageView slide = (ImageView) player.get().findViewById(R.id.slide_content);
			idleUntil(() -> slide.getDrawable() != null);
			assertTrue(new File(DIR + name + "/courseware.xml").isFile());
			assertEquals('P', firstByte(zip));
			click(player.get(), R.id.slide_back);
			player.pause().stop().destroy();
			assertFalse(new File(DIR + name).exists());
			assertEquals('P' ^ 0x12, firstByte(zip));
			assertTrue(DatabaseController.getInstance().getOfflineWareById("100101").is_lock);
		}
	}

	@Test
	public void examRunsFromCachedQuestions() {
		MainActivity main = startMain();
		login();
		wifi(true);
		download(wares(main), 0);
		idleUntil(() -> DatabaseController.getInstance().getOfflineExamTest("E1001").size() == 2);
		click(main, R.id.menu_offline_course);
		OfflineCourseWareActivity offline = next(main, OfflineCourseWareActivity.class);
		row(offline, 0).findViewById(R.id.ware_exam).performClick();
		Intent intent = shadowOf(offline).getNextStartedActivity();
		// built without running the main looper, so no server reply can have been used
		ExamTestActivity exam = Robolectric.buildActivity(ExamTestActivity.class, intent).create().get();
		String questions = screen(exam.findViewById(R.id.exam_list));
		// The questions come from the cache filled by the download.
		assertTrue(questions, questions.startsWith("1、诊断高血压时，血压测量应 | A. 同日测量1次"));
		assertTrue(questions, questions.contains("2、合并糖尿病的高血压患者优先选用"));
		assertEquals("提交", exam.getRightTextTextView().getText().toString());
	}

	@Test
	public void examSharedByTwoDownloadedWaresShowsEachOptionOnce() {
		MainActivity main = startMain();
		login();
		wifi(true);
		CourseWareActivity wares = wares(main);
		download(wares, 0);
		// Wares 0 and 1 share one exam, so both downloads cache it. The first question still shows
		// exactly four options, each once.
		download(wares, 1);
		click(main, R.id.menu_offline_course);
		OfflineCourseWareActivity offline = next(main, OfflineCourseWareActivity.class);
		row(offline, 1).findViewById(R.id.ware_exam).performClick();
		Activity exam = Robolectric.buildActivity(ExamTestActivity.class, shadowOf(offline).getNextStartedActivity()).create().get();
		View question = ((LinearLayout) exam.findViewById(R.id.exam_list)).getChildAt(0);
		assertEquals(4, ((RadioGroup) question.findViewById(R.id.question_group)).getChildCount());
	}

	@Test
	public void downloadedVideoAndHtmlPlayTheirLocalFileAndRelockOnLeaving() throws Exception {
		MainActivity main = startMain();
		login();
		wifi(true);
		download(wares(main), 1);
		download(wares(main), 2);
		// Wi-Fi goes off after the downloads so playback has to use the local files.
		wifi(false);
		click(main, R.id.menu_offline_course);
		OfflineCourseWareActivity offline = next(main, OfflineCourseWareActivity.class);
		String[] urls = { "http://app.medstudy.example/video/v1.mp4", "http://app.medstudy.example/html/h1.html" };
		for (int i = 0; i < 2; i++) {
			row(offline, i).performClick();
			Intent intent = shadowOf(offline).getNextStartedActivity();
			// Index 0 is the video, stored as .mp4, and index 1 is the page, stored as .html.
			File file = new File(DIR + Md5FileNameGenerator.generate(urls[i]) + (i == 0 ? ".mp4" : ".html"));
			Class<? extends Activity> cls = i == 0 ? VideoPlayerActivity.class : HtmlActivity.class;
			assertEquals(cls.getName(), intent.getComponent().getClassName());
			ActivityController<? extends Activity> player = Robolectric.buildActivity(cls, intent).setup();
			String played = i == 0 ? shadowOf((VideoView) player.get().findViewById(R.id.surface_view)).getVideoURIString()
					: shadowOf((WebView) player.get().findViewById(R.id.webview)).getLastLoadedUrl();
			assertEquals("file://" + file, played);
			// The original first byte is read from the stub server's file at the URL's path. While
			// the player is open the file matches it; after destroy it is XORed with 0x12 again.
			int original = Files.readAllBytes(new File("stubs/files" + new URL(urls[i]).getPath()).toPath())[0];
			assertEquals(original, firstByte(file));
			player.pause().stop().destroy();
			assertEquals(original ^ 0x12, firstByte(file));
		}
	}

	@Test
	public void startUpDropsUnfinishedDownloadsAndReportsStoredStatus() throws Exception {
		MainActivity main = startMain();
		login();
		wifi(true);
		download(wares(main), 0);
		// This ware is saved without being marked downloaded, beside an empty partial file.
		Ware unfinished = ware("100701", "1007", Const.TYPE_SLIDE, SLIDE_URL + "?w=100701");
		DatabaseController.getInstance().saveOfflineWare(unfinished);
		File partial = new File(DIR + Md5FileNameGenerator.generate(unfinished.download_url) + ".zip");
		partial.createNewFile();
		// This ware is marked downloaded with status 2, but its video was never downloaded in this
		// test, so no file exists.
		Ware missing = ware("100102", "1001", Const.TYPE_MP4, "http://app.medstudy.example/video/v1.mp4");
		DatabaseController.getInstance().saveOfflineWare(missing);
		missing.is_download = true;
		DatabaseController.getInstance().updateOfflineWare(missing);
		DatabaseController.getInstance().updateOfflineWareStudyStatus("100102", 2);

		// Running the application's onCreate again triggers start-up clean-up. Both added wares
		// are dropped, the partial file is deleted, and only 100101 stays. The status 2 stored for
		// 100102, which is course 1001's ware at position 1, reaches the server.
		RuntimeEnvironment.getApplication().onCreate();
		idleUntil(() -> DatabaseController.getInstance().getOfflineWares().size() == 1);
		assertFalse(partial.exists());
		assertEquals("100101", DatabaseController.getInstance().getOfflineWares().get(0).id);
		idleUntil(() -> serverStatus("1001", 1) == 2);
	}

	private static Ware ware(String id, String course, int type, String url) {
		Ware w = new Ware();
		w.id = id;
		w.course_id = course;
		w.name = id;
		w.type = type;
		w.download_url = url;
		return w;
	}

	/** The study status the server now gives the course's ware at position. */
	private static int serverStatus(String course, int position) {
		DoctorApplication app = (DoctorApplication) RuntimeEnvironment.getApplication();
		try (InputStream in = new URL(app.mBaseUrl + "getCourseware?course_id=" + course + "&token=" + app.mToken).openStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
					.getAsJsonArray("wares").get(position).getAsJsonObject().get("study_status").getAsInt();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sets the shadow's active network to connected Wi-Fi or mobile. It then broadcasts the
	 * connectivity change and idles the main looper so receivers see it before returning.
	 */
	private static void wifi(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The ware list of the first course under the side menu's 我的课程. */
	private static CourseWareActivity wares(MainActivity main) {
		// login must already have run, as my courses opens directly from the menu.
		click(main, R.id.menu_course);
		MyCourseActivity my = next(main, MyCourseActivity.class);
		ListView courses = (ListView) my.findViewById(R.id.course_list);
		idleUntil(() -> courses.getAdapter().getCount() > 0);
		courses.performItemClick(null, 0, 0);
		CourseWareActivity wares = next(my, CourseWareActivity.class);
		idleUntil(() -> ((ListView) wares.findViewById(R.id.ware_list)).getAdapter().getCount() > 0);
		return wares;
	}

	/**
	 * Waits for a toast ending in 下载完成, which marks the download as finished.
	 */
	private static void download(CourseWareActivity wares, int position) {
		click(wares, position, R.id.ware_down);
		idleUntil(() -> toast() != null && toast().endsWith("下载完成"));
	}

	/**
	 * Builds a fresh row view from the adapter on each call. It shows current data, and clicks
	 * reach the listeners bound to that view.
	 */
	private static View row(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.ware_list);
		return list.getAdapter().getView(position, null, list);
	}

	private static void click(Activity activity, int position, int id) {
		row(activity, position).findViewById(id).performClick();
	}

	/**
	 * Returns read()'s value, 0 to 255, or -1 for an empty file.
	 */
	private static int firstByte(File file) {
		try (InputStream in = new FileInputStream(file)) {
			return in.read();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
