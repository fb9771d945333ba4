/*
 * Tests the update check. At startup a newer server version offers a dialog, then downloads the
 * APK and starts an install intent. A reply must still arrive after a garbage collection. From the
 * menu, the check shows either an up-to-date toast or the dialog, and older, missing or equal
 * versions offer nothing. A failed download shows an error toast. StubServer.setLatestVersion sets
 * the server's version, which the app compares with the installed versionName.
 */
package com.valvavan.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class UpdateTest extends AppTest {

	/**
	 * Blocks until ShadowAlertDialog has recorded a dialog, then returns the latest one.
	 */
	private static AlertDialog waitForDialog() {
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void newerVersionAtStartDownloadsAndInstalls() throws Exception {
		File apk = new File("/sdcard/medstudy/Medstudy.apk");
		// Deleting any earlier APK ensures the byte comparison below reads this download.
		apk.delete();
		StubServer.setLatestVersion("1.1");
		MainActivity main = startMain();
		AlertDialog ask = waitForDialog();
		assertEquals("发现新版本 1.1，是否立即更新？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		// The saved file must match the stub's download file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/files/dowload").toPath()), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void replyCollectedBeforeTheLooperRunsStillArrives() throws Exception {
		StubServer.setLatestVersion("1.1");
		startMain();
		// without running the main looper, wait until the request has begun and its thread has
		// queued the reply; then only the queue refers to the handler
		long end = System.currentTimeMillis() + 10000;
		// The loop keeps sleeping, for up to 10 seconds, while the main looper is still idle or
		// any thread still has an AsyncHttpRequest frame on its stack. It stops once the reply is
		// queued and the request thread is gone.
		while (System.currentTimeMillis() < end && (shadowOf(Looper.getMainLooper()).isIdle()
				|| Thread.getAllStackTraces().values().stream().anyMatch(trace -> Arrays.stream(trace)
						.anyMatch(f -> f.getClassName().equals("com.loopj.android.http.AsyncHttpRequest"))))) {
			Thread.sleep(20);
		}
		// The collection runs while only the queued message refers to the handler. The dialog must
		// still appear once the looper runs.
		System.gc();
		assertTrue(waitForDialog().isShowing());
	}

	@Test
	public void menuCheckShowsLatestOrOffersTheUpdate() {
		MainActivity main = startMain();
		idleUntil(() -> true);
		click(main, R.id.right);
		click(main, R.id.menu_update);
		idleUntil(() -> "当前已是最新版本".equals(toast()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		ShadowToast.reset();
		// After the toast reset, the second check must show the dialog and no new toast.
		StubServer.setLatestVersion("1.10");
		click(main, R.id.menu_update);
		assertTrue(waitForDialog().isShowing());
		assertNull(toast());
	}

	@Test
	public void olderSameOrMissingVersionOffersNothing() throws Exception {
		// the server's version against the installed one: older, missing, the same as an installed 1.1
		for (String[] v : new String[][] { { "1.0", "0.9" }, { "1.0", null }, { "1.1", "1.1" } }) {
			// Sets the installed versionName through the shadow package manager. The three cases
			// put installed 1.0 against server 0.9, installed 1.0 against no version, and 1.1
			// against 1.1.
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
					.getInternalMutablePackageInfo("com.valvavan.app").versionName = v[0];
			StubServer.setLatestVersion(v[1]);
			ShadowToast.reset();
			MainActivity main = startMain();
			click(main, R.id.right);
			click(main, R.id.menu_update);
			idleUntil(() -> "当前已是最新版本".equals(toast()));
			// The sleep and extra idle give any late reply time to land. A dialog or second toast
			// after the first toast would then fail the checks below.
			Thread.sleep(200);
			idleUntil(() -> true);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			// Exactly one toast means no startup check or second reply added another.
			assertEquals(1, ShadowToast.shownToastCount());
		}
	}

	@Test
	public void failedDownloadShowsTheErrorToast() {
		File apk = new File("/sdcard/medstudy/Medstudy.apk");
		apk.delete();
		// A directory at the APK path makes writing the download fail. The finally block removes
		// it so later tests can write the file.
		apk.mkdirs();
		try {
			StubServer.setLatestVersion("2.0");
			MainActivity main = startMain();
			waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The latest dialog after the positive tap is the progress dialog. On failure it must
			// be dismissed and no install intent started.
			AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
			idleUntil(() -> "新版本下载失败，请稍后再试".equals(toast()));
			assertTrue(!progress.isShowing());
			assertNull(shadowOf(main).getNextStartedActivity());
		} finally {
			apk.delete();
		}
	}
}
