/*
 * Shows a fixed two-row menu of images and opens a screen for the tapped row: row 0 goes to
 * BaseCategoryActivity and row 1 to ScoreActivity. The adapter draws index0 for position 0 and
 * index1 for any other position, and its rows carry no data items. When onCheck is called it
 * requests getIndexCmsInfo, parses the response's categories array into mCourses with Gson, and
 * notifies the adapter.
 */
package com.valvavan.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.valvavan.app.BaseCategoryActivity;
import com.valvavan.app.R;
import com.valvavan.app.ScoreActivity;
import com.valvavan.app.beans.IndexCourse;
import com.valvavan.app.net.BaseAsyncHttpClient;
import com.valvavan.app.net.BaseAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends BaseFragment {
	public static final String TAG = "CategoryFragment";
	private ListView mIndexList;
	private CourseAdapter mAdapter;
	
	/**
	 * Replaced, not added to, on each parsed response.
	 */
	List<IndexCourse> mCourses = new ArrayList<IndexCourse>();

	public static CategoryFragment newIntance() {
		return new CategoryFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		return inflater.inflate(R.layout.category_main, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mIndexList = (ListView) view.findViewById(R.id.index_list);
		mIndexList.setOnItemClickListener(mItemClick);
		mAdapter = new CourseAdapter();
		mIndexList.setAdapter(mAdapter);
	}

	/**
	 * Positions other than 0 and 1 do nothing; the adapter only reports two rows.
	 */
	private OnItemClickListener mItemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
			if (position == 0) {
				Intent intent = new Intent(getActivity(), BaseCategoryActivity.class);
				startActivity(intent);
			} else if (position == 1) {
				Intent intent = new Intent(getActivity(), ScoreActivity.class);
				startActivity(intent);
			}
		}
	};

	/**
	 * The count is fixed at 2 and getItem returns null for every position, so rows are drawn from
	 * position alone.
	 */
	public class CourseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public IndexCourse getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View cv, ViewGroup parent) {
			Holder holer;
			if (cv == null) {
				cv = mInflater.inflate(R.layout.index_item, parent, false);
				holer = new Holder();
				holer.img = (ImageView) cv.findViewById(R.id.course);
				cv.setTag(holer);
			} else {
				holer = (Holder) cv.getTag();
			}
			
			if (position == 0) {
				holer.img.setImageResource(R.drawable.index0);
			} else {
				holer.img.setImageResource(R.drawable.index1);
			}
			
			return cv;
		}

		private class Holder {
			public ImageView img;
		}
	}

	/**
	 * Each call sends a new request.
	 */
	@Override
	public void onCheck() {
		super.onCheck();
		getCurse();
	}

	/**
	 * Builds a new client and handler on each call; parseData replaces mCourses with the list read
	 * from the categories field.
	 */
	private void getCurse() {
		BaseAsyncHttpClient client = new BaseAsyncHttpClient(getActivity());
		BaseAsyncHttpResponseHandler handler = new BaseAsyncHttpResponseHandler(
				getActivity()) {

			@Override
			public void parseData(int statusCode, JsonObject data) {
				super.parseData(statusCode, data);

				Gson gson = new Gson();
				mCourses = gson.fromJson(data.get("categories"),
						new TypeToken<List<IndexCourse>>() {
						}.getType());
				mAdapter.notifyDataSetChanged();
			}
		};
		RequestParams params = new RequestParams();

		handler.showLoading(false);

		client.getByMethod("getIndexCmsInfo", params, handler);
	}
}
