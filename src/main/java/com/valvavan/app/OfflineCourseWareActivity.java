/*
 * Lists course wares stored for offline use, reading them from the local database through
 * DatabaseController. It re-reads the full list whenever it resumes, and again when a
 * "dowload_status" broadcast arrives while it is in the foreground.
 */
package com.valvavan.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;

import com.valvavan.app.sql.DatabaseController;

public class OfflineCourseWareActivity extends BaseActivity {
	private OfflineWareAdapter mAdapter;
	private DownloadReceiver mReceiver;
	private ListView mWarList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offline_ware_main);
		mReceiver = new DownloadReceiver();
		setDefaultLeftListener();
		mAdapter = new OfflineWareAdapter(this);
		mWarList = (ListView) findViewById(R.id.ware_list);
		mWarList.setAdapter(mAdapter);
		setTitle(R.string.menu_offline_course);
	}

	private void getWares() {
		mAdapter.setData(DatabaseController.getInstance().getOfflineWares());
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intenFilter = new IntentFilter();
		intenFilter.addAction("dowload_status");
		// Registered in onResume and unregistered in onPause, which keeps the two calls paired.
		// The action string must match the sender's spelling exactly, or no refresh happens.
		registerReceiver(mReceiver, intenFilter);
		getWares();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mReceiver);
	}

	/**
	 * 接收下载状态的广播
	 */
	private class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			getWares();
		}
	}
}
