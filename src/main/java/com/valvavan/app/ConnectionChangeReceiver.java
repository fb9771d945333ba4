/*
 * Tracks network connectivity. On each connectivity broadcast it writes into the shared
 * DoctorApplication whether any network is connected and whether that network is Wi-Fi.
 */
package com.valvavan.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = manager
				.getActiveNetworkInfo();
		// A missing or not-connected active network clears both flags; when connected, isWifi is
		// true only for the Wi-Fi network type.
		if (activeNetInfo != null && activeNetInfo.isConnected()) {
			((DoctorApplication) context.getApplicationContext()).isNetConnect = true;
			((DoctorApplication) context.getApplicationContext()).isWifi = ConnectivityManager.TYPE_WIFI == activeNetInfo
					.getType();
		} else {
			((DoctorApplication) context.getApplicationContext()).isWifi = false;
			((DoctorApplication) context.getApplicationContext()).isNetConnect = false;
		}
	}
}
