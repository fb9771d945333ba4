/*
 * Shows the user's favourite courses: onCreate sets up the list with a CourseAdapter and then
 * calls loadFavourite, which sends the getMyFavouriteCouses request. Gson turns the response's
 * "courses" array into Course objects, and these are handed to the adapter.
 */
package com.valvavan.app;

import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.valvavan.app.beans.Course;
import com.valvavan.app.net.BaseAsyncHttpClient;
import com.valvavan.app.net.BaseAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class StoreActivity extends BaseActivity {

	private ListView mStoreList;
	private CourseAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_main);
		setDefaultLeftListener();
		setTitle(R.string.menu_store);
		mStoreList = (ListView) findViewById(R.id.store_list);
		mAdapter = new CourseAdapter(this);
		mAdapter.clear();
		mStoreList.setAdapter(mAdapter);
		loadFavourite();
	}

	private void loadFavourite() {
		final BaseAsyncHttpClient client = new BaseAsyncHttpClient(this);
		final BaseAsyncHttpResponseHandler handler = new BaseAsyncHttpResponseHandler(
				this) {
			@Override
			public void parseData(int statusCode, JsonObject data) {
				super.parseData(statusCode, data);
				// The anonymous TypeToken subclass keeps the generic type List<Course>, so Gson
				// builds Course objects instead of untyped maps; the result goes to setData
				// without a status check, so whatever Gson returns for "courses" is shown.
				Gson gson = new Gson();
				List<Course> courses = gson.fromJson(data.get("courses"),
						new TypeToken<List<Course>>() {
						}.getType());
				mAdapter.setData(courses);
			}
		};
		// Only the loading indicator is on for this request; message tips are switched off.
		handler.showMessageTips(false);
		handler.showLoading(true);
		final RequestParams params = new RequestParams();
		// request url
		client.getByMethod("getMyFavouriteCouses", params, handler);
	}
}
