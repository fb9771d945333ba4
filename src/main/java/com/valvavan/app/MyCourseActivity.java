/*
 * Lists courses fetched from the server in one list that switches between two categories chosen by
 * a pair of radio buttons. Each tab change stores the category in mCategoryType and calls
 * getMyCourses, whose asynchronous reply refills mCourses. The adapter reads mCourses, and the
 * reply either refreshes the list or shows the empty label. Each row shows a course name and a
 * study-status text. Tapping the row opens the course's wares, while the apply button, enabled for
 * only one status, opens the apply screen with the whole Course.
 */
package com.valvavan.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.valvavan.app.beans.Course;
import com.valvavan.app.net.BaseAsyncHttpClient;
import com.valvavan.app.net.BaseAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的课程
 */
public class MyCourseActivity extends BaseActivity {
	// 基础
	private static final int CATEGORY_TYPE_BASE = 0;
	// 推荐
	private static final int CATEGORY_TYPE_RECOMMAND = 1;

	/**
	 * Shared by the adapter and the response handler. It is cleared and refilled on each accepted
	 * reply and never replaced, so the adapter keeps reading the same list object.
	 */
	private List<Course> mCourses = new ArrayList<Course>();
	private MyCourseAdapter mAdapter;
	private ListView mCourseList;
	private RadioButton mCourseBase;
	private RadioGroup mNav;
	// 当前选中的列表类型
	private int mCategoryType = CATEGORY_TYPE_BASE;
	/**
	 * Made visible when the last accepted reply held no courses, and hidden otherwise.
	 */
	private TextView mEmpty;
	private LayoutInflater mInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCourses.clear();
		mInflater = getLayoutInflater();
		setContentView(R.layout.my_course_main);
		mEmpty = (TextView) findViewById(R.id.empty);
		setDefaultLeftListener();
		setTitle(R.string.menu_course);
		mNav = (RadioGroup) findViewById(R.id.main_nav);
		mCourseBase = (RadioButton) findViewById(R.id.course_base);
		mNav.setOnCheckedChangeListener(mListener);
		mCourseList = (ListView) findViewById(R.id.course_list);
		mAdapter = new MyCourseAdapter();
		mCourseList.setAdapter(mAdapter);
		// Checking the button fires mListener, which was attached just above, so this sets the
		// base category and makes the first request; calling it before setOnCheckedChangeListener
		// would leave the list empty at start.
		mCourseBase.setChecked(true);
		mCourseList.setOnItemClickListener(mOnItemClickListener);
	}

	private RadioGroup.OnCheckedChangeListener mListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// An unknown id keeps the previous category but still refetches it.
			switch (checkedId) {
			case R.id.course_base:
				mCategoryType = CATEGORY_TYPE_BASE;
				break;
			case R.id.course_recommand:
				mCategoryType = CATEGORY_TYPE_RECOMMAND;
				break;
			default:
				break;
			}
			getMyCourses();
		}
	};

	/**
	 * 获取列表数据
	 */
	private void getMyCourses() {
		// Captured when the request is made, so parseData can compare it with the tab selected
		// when the reply arrives.
		final int categoryType = mCategoryType;
		BaseAsyncHttpClient client = new BaseAsyncHttpClient(this);
		BaseAsyncHttpResponseHandler res = new BaseAsyncHttpResponseHandler(
				this) {
			@Override
			public void parseData(int statusCode, JsonObject data) {
				super.parseData(statusCode, data);
				// A reply for a tab that is no longer selected is dropped.
				if (categoryType != mCategoryType) {
					return;
				}
				// Clearing comes after the tab check, so a dropped reply leaves the current list
				// untouched.
				mCourses.clear();
				Gson gson = new Gson();
				// A missing or JSON-null "courses" field yields null, which is handled the same
				// way as an empty list.
				List<Course> tems = gson.fromJson(data.get("courses"),
						new TypeToken<List<Course>>() {
						}.getType());
				if (tems == null || tems.isEmpty()) {
					mEmpty.setVisibility(View.VISIBLE);
				} else {
					mCourses.addAll(tems);
					mEmpty.setVisibility(View.GONE);
				}
				mAdapter.notifyDataSetChanged();
			}
		};
		res.showMessageTips(false);
		RequestParams params = new RequestParams();
		// The category goes to the server as the string "0" or "1". If two requests overlap, only
		// the response for the selected tab fills the list.
		params.put("category_type", String.valueOf(mCategoryType));
		client.getByMethod("getMyCourses", params, res);
	}

	public class MyCourseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCourses.size();
		}

		@Override
		public Course getItem(int position) {
			return mCourses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View cv, ViewGroup parent) {
			Holder holer = null;
			if (cv == null) {
				cv = mInflater.inflate(R.layout.my_course_item, parent, false);
				holer = new Holder();
				holer.course_name = (TextView) cv.findViewById(R.id.course_name);
				holer.course_study_status = (TextView) cv.findViewById(R.id.course_study_status);
				holer.course_keep_study = (TextView) cv.findViewById(R.id.course_keep_study);
				holer.course_apply = (CheckedTextView) cv.findViewById(R.id.course_apply);
				cv.setTag(holer);
			} else {
				holer = (Holder) cv.getTag();
			}
			// A new listener bound to this row's course is set on every call, because a recycled
			// row would otherwise open the course it showed before.
			holer.course_apply.setOnClickListener(new ClickListener(getItem(position)));
			holer.course_name.setText(getItem(position).name);
			// Each status maps to a label, and only status 2 checks and enables the apply button.
			// For example, study_status 2 shows course_study_2 with a live button, while 0 shows
			// course_study_0 and the button takes no clicks.
			if (getItem(position).study_status == -1) {
				holer.course_study_status.setText(R.string.course_study_n1);
				holer.course_apply.setChecked(false);
				holer.course_apply.setEnabled(false);
			} else if (getItem(position).study_status == 0) {
				holer.course_study_status.setText(R.string.course_study_0);
				holer.course_apply.setChecked(false);
				holer.course_apply.setEnabled(false);
			} else if (getItem(position).study_status == 1) {
				holer.course_study_status.setText(R.string.course_study_1);
				holer.course_apply.setChecked(false);
				holer.course_apply.setEnabled(false);
			} else if (getItem(position).study_status == 2) {
				holer.course_study_status.setText(R.string.course_study_2);
				holer.course_apply.setChecked(true);
				holer.course_apply.setEnabled(true);
			} else if (getItem(position).study_status == 3) {
				holer.course_study_status.setText(R.string.course_study_3);
				holer.course_apply.setChecked(false);
				holer.course_apply.setEnabled(false);
			} else if (getItem(position).study_status == 4) {
				holer.course_study_status.setText(R.string.course_study_4);
				holer.course_apply.setChecked(false);
				holer.course_apply.setEnabled(false);
			} else if (getItem(position).study_status == 5) {
				holer.course_study_status.setText(R.string.course_study_5);
				holer.course_apply.setChecked(false);
				holer.course_apply.setEnabled(false);
			}
			return cv;
		}

		/**
		 * Cached in the row's tag so that findViewById runs only when a row is first inflated.
		 */
		private class Holder {
			public TextView course_name;
			public TextView course_study_status;
			public TextView course_keep_study;
			public CheckedTextView course_apply;
		}
	}

	/**
	 * Keeps the course of the row it was created for and passes it to ApplyPointActivity under the
	 * "course" extra.
	 */
	private class ClickListener implements View.OnClickListener {
		private Course mCourse;

		public ClickListener(Course mCourse) {
			this.mCourse = mCourse;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MyCourseActivity.this,
					ApplyPointActivity.class);
			intent.putExtra("course", mCourse);
			startActivity(intent);
		}
	}

	/**
	 * A row tap passes only the course id and name to CourseWareActivity, not the whole Course.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Course course = mAdapter.getItem(position);
			Intent intent = new Intent(MyCourseActivity.this,
					CourseWareActivity.class);
			intent.putExtra("course_id", course.id);
			intent.putExtra("course_name", course.name);
			startActivity(intent);
		}
	};
}
