/*
 * Sends a connectivity broadcast for each case of network state and type and checks the app's wifi
 * and net flags afterwards. Cases: wifi connected sets both, mobile connected only the net flag,
 * no active network neither, and wifi still connecting neither.
 */
package com.valvavan.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class ConnectivityTest extends AppTest {

	@Test
	public void connectionChangeSetsWifiAndNetFlags() {
		MainActivity main = startMain();
		DoctorApplication app = (DoctorApplication) main.getApplication();
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		Object[][] cases = {
				{ NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, true, true },
				{ NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, true, false },
				{ null, 0, false, false },
				{ NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_WIFI, false, false } };
		for (Object[] c : cases) {
			// Both flags are first set to the opposite of the expected result, so a pass shows the
			// receiver wrote each of them.
			app.isWifi = !(Boolean) c[3];
			app.isNetConnect = !(Boolean) c[2];
			NetworkInfo.DetailedState state = (NetworkInfo.DetailedState) c[0];
			// The null case leaves no active network at all.
			shadowOf(cm).setActiveNetworkInfo(state == null ? null : ShadowNetworkInfo.newInstance(state,
					(Integer) c[1], 0, true, state == NetworkInfo.DetailedState.CONNECTED
							? NetworkInfo.State.CONNECTED : NetworkInfo.State.CONNECTING));
			main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			// A condition that always holds runs the main looper once, which delivers the
			// broadcast.
			idleUntil(() -> true);
			assertEquals(c[2], app.isNetConnect);
			assertEquals(c[3], app.isWifi);
		}
	}
}
