/*
 * Sets up process-wide state when the app process starts. It initialises singletons for downloads,
 * common helpers, the database, shared preferences and the image loader, then reads screen
 * metrics, the saved login token and network state into public fields that other code reads
 * through the application context. Push registration happens only in the main process. The order
 * matters: preferences are initialised before the token and name are read, and the database is
 * initialised before downloaded files are reconciled with it in the last step.
 */
package com.valvavan.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.valvavan.app.sql.DatabaseController;
import com.valvavan.app.util.CommonMethodHelper;
import com.valvavan.app.util.FileDownloadHelper;
import com.valvavan.app.util.SharePreUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.xiaomi.mipush.sdk.Constants;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class DoctorApplication extends Application {
	/**
	 * Changes to "2" together with isPad when the screen diagonal is at least 6 inches; otherwise
	 * it stays "1".
	 */
	public String mSystem = "1";
	public boolean isPad;
	public String mBaseUrl = "https://api.example/wx/";
	public int mWidth, mHeight;
	public float mDensity;
	public String mToken;
	/**
	 * Filled once in onCreate. The network flags are only ever set to true, so they describe the
	 * connection at process start.
	 */
	public boolean isLogin = false, isWifi = false, isNetConnect = false;
	public String mRealName = "";

	@Override
	public void onCreate() {
		super.onCreate();

		FileDownloadHelper.getInstance().init(getApplicationContext());
		CommonMethodHelper.getInstance().init(getApplicationContext());
		DatabaseController.getInstance().init(this);
		initScreenInfo();
		SharePreUtil.getInstance().init(this);
		ImageLoaderConfiguration config = ImageLoaderConfiguration
				.createDefault(getApplicationContext());
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);

		// Application.onCreate runs in every process of the app, so the push client is registered
		// only from the process named after the package.
		if (shouldInit()) {
			Constants.useOfficial();
			MiPushClient.registerPush(getApplicationContext(), "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
		}

		mToken = SharePreUtil.getInstance().getString("token");
		mRealName = SharePreUtil.getInstance().getString("key_real_name");
		// An empty or missing token counts as logged out.
		isLogin = !TextUtils.isEmpty(mToken);
		
		initWifi();
		FileDownloadHelper.getInstance().syncFileWithDataBase();

	}

	private void initWifi() {
		ConnectivityManager manager = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (null != info && info.isConnected()) {
			isNetConnect = true;
			if (ConnectivityManager.TYPE_WIFI == info.getType()) {
				isWifi = true;
			}
		}
	}

	private void initScreenInfo() {
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		mDensity = getResources().getDisplayMetrics().density;
		getResources().getDimensionPixelSize(R.dimen.item_height);
		mWidth = dm.widthPixels;
		mHeight = dm.heightPixels;

		// The diagonal in inches comes from pixels over dots per inch. For example, 1080x1920 at
		// 480 dpi gives 2.25 and 4 inches, a diagonal of about 4.6, so not a pad. 1600x2560 at 320
		// dpi gives 5 and 8 inches, about 9.4, so a pad.
		double x = Math.pow(mWidth / dm.xdpi, 2);
		double y = Math.pow(mHeight / dm.ydpi, 2);
		// 屏幕尺寸
		double screenInches = Math.sqrt(x + y);
		if (screenInches >= 6.0) {
			isPad = true;
			mSystem = "2";
		}
	}

	private boolean shouldInit() {
		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am
				.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = android.os.Process.myPid();
		// True only when the running process with this pid has exactly the package name, which
		// leaves out secondary processes that carry a suffix.
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

}
