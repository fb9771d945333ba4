/*
 * Adapter that lists courses with image, lecturer, study status, credit and like count, and
 * handles clicks on a row, on its store toggle and on its like button. A row click opens
 * CourseWareActivity for the course unless its status is -1. A store or like click sends a "store"
 * or "prise" request carrying the course id. Only a successful reply updates the matching courses
 * in mCourses and redraws the list; a failure shows the server's message.
 */
package com.valvavan.app;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valvavan.app.beans.Course;
import com.valvavan.app.callback.StringParamAsyncHttpResponseHandler;
import com.valvavan.app.net.BaseAsyncHttpClient;
import com.valvavan.app.util.Const;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CourseAdapter extends BaseAdapter {

	/**
	 * Package-private and only appended to by setData; clear empties it without asking for a
	 * redraw.
	 */
	List<Course> mCourses = new ArrayList<Course>();
	private LayoutInflater mInflater;
	private Context mContext;

	public CourseAdapter(Context c) {
		mContext = c;
		mInflater = LayoutInflater.from(c);
	}

	public void clear() {
		mCourses.clear();
	}

	/**
	 * Appends to the current courses and does not replace them, so callers wanting a fresh list
	 * call clear first.
	 */
	public void setData(List<Course> courses) {
		if (courses != null) {
			mCourses.addAll(courses);
		}
		notifyDataSetChanged();
	}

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
		Holder holer;
		if (cv == null) {
			cv = mInflater.inflate(R.layout.course_item, parent, false);
			holer = new Holder();
			holer.img = (ImageView) cv.findViewById(R.id.course_img);
			holer.name = (TextView) cv.findViewById(R.id.course_name);
			holer.type = (TextView) cv.findViewById(R.id.course_type);
			holer.lecturer = (TextView) cv.findViewById(R.id.course_lecturer);
			holer.lecturer_address = (TextView) cv
					.findViewById(R.id.course_lecturer_address);
			holer.course_study_status = (TextView) cv
					.findViewById(R.id.course_study_status);
			holer.credit = (TextView) cv.findViewById(R.id.course_credit);
			holer.prise = (TextView) cv.findViewById(R.id.course_prise);
			holer.store = (CheckedTextView) cv.findViewById(R.id.course_store);
			cv.setTag(holer);
		} else {
			holer = (Holder) cv.getTag();
		}
		// A new listener is bound on every call so the row, store and like clicks act on the
		// course at this position even when the view is recycled.
		ClickListener listener = new ClickListener(mCourses.get(position));
		holer.prise.setOnClickListener(listener);
		holer.store.setOnClickListener(listener);
		cv.setOnClickListener(listener);
		holer.name.setText(getItem(position).name);
		holer.type.setText(getItem(position).type);
		holer.lecturer.setText(getItem(position).lecturer);
		holer.lecturer_address.setText(getItem(position).lecturer_address);
		// Maps study_status values -1 through 5 to their status strings.
		if (getItem(position).study_status == -1) {
			holer.course_study_status.setText(R.string.course_study_n1);
		} else if (getItem(position).study_status == 0) {
			holer.course_study_status.setText(R.string.course_study_0);
		} else if (getItem(position).study_status == 1) {
			holer.course_study_status.setText(R.string.course_study_1);
		} else if (getItem(position).study_status == 2) {
			holer.course_study_status.setText(R.string.course_study_2);
		} else if (getItem(position).study_status == 3) {
			holer.course_study_status.setText(R.string.course_study_3);
		} else if (getItem(position).study_status == 4) {
			holer.course_study_status.setText(R.string.course_study_4);
		} else if (getItem(position).study_status == 5) {
			holer.course_study_status.setText(R.string.course_study_5);
		}
		holer.credit.setText(getItem(position).credit);
		holer.prise.setText(getItem(position).prise);
		holer.store.setChecked(getItem(position).is_stored);

		ImageLoader.getInstance().displayImage(getItem(position).image_url,
				holer.img);
		return cv;
	}

	private class Holder {
		public ImageView img;
		public TextView name;
		public TextView type;
		public TextView lecturer;
		public TextView lecturer_address;
		public TextView course_study_status;
		public TextView credit;
		public TextView prise;
		public CheckedTextView store;
	}

	private class ClickListener implements OnClickListener {

		private Course mCourse;

		public ClickListener(Course course) {
			mCourse = course;
		}

		/**
		 * Dispatches on the clicked view's id: the row itself, the store toggle or the like
		 * button.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.course_item:
				// A study status of -1 blocks opening the course and shows that status text as a
				// toast instead.
				if (mCourse.study_status != -1) {
					Intent intent = new Intent(mContext,
							CourseWareActivity.class);
					intent.putExtra("course_id", mCourse.id);
					intent.putExtra("course_name", mCourse.name);
					mContext.startActivity(intent);
				} else {
					Const.showToast(mContext,
							mContext.getString(R.string.course_study_n1));
				}
				return;
			case R.id.course_store:
				// The requested store state is the opposite of what the toggle shows; the toggle
				// changes only after the server confirms, through updateStore.
				store(mCourse, !((CheckedTextView) v).isChecked());
				return;
			case R.id.course_prise:
				prise(mCourse);
				return;
			}
		}

	}

	/**
	 * Adds one to the like count of every course with this id, parsing prise as an integer; for
	 * example, "7" becomes "8". A non-numeric prise throws NumberFormatException.
	 */
	private void updatePrise(String id) {
		for (Course course : mCourses) {
			if (course.id.equals(id)) {
				course.prise = String.valueOf(Integer
						.parseInt(course.prise) + 1);
			}
		}
		notifyDataSetChanged();
	}

	private void updateStore(String id, boolean on) {
		for (Course course : mCourses) {
			if (course.id.equals(id)) {
				course.is_stored = on;
			}
		}
		notifyDataSetChanged();
	}

	private void prise(final Course course) {
		BaseAsyncHttpClient httpClient = new BaseAsyncHttpClient(mContext);
		// The handler carries the course id, so the callback updates the course by getStringParam
		// and not by a row position that may have changed.
		StringParamAsyncHttpResponseHandler handler = new StringParamAsyncHttpResponseHandler(
				mContext, course.id) {

			@Override
			public void parseData(final int statusCode, final JsonObject data) {
				super.parseData(statusCode, data);
				if (getStatusCode() == CODE_SUCCESS) {
					updatePrise(getStringParam());
				} else {
					Const.showToast(CourseAdapter.this.mContext, getMsg());
				}
			}
		};
		handler.showMessageTips(false);
		RequestParams params = new RequestParams();
		params.put("course_id", course.id);
		httpClient.getByMethod("prise", params, handler);
	}

	private void store(final Course course, final boolean on) {
		BaseAsyncHttpClient httpClient = new BaseAsyncHttpClient(mContext);
		StringParamAsyncHttpResponseHandler handler = new StringParamAsyncHttpResponseHandler(
				mContext, course.id) {

			@Override
			public void parseData(final int statusCode, final JsonObject data) {
				super.parseData(statusCode, data);
				if (getStatusCode() == CODE_SUCCESS) {
					updateStore(getStringParam(), on);
				} else {
					Const.showToast(CourseAdapter.this.mContext, getMsg());
				}

			}
		};
		handler.showMessageTips(false);
		RequestParams params = new RequestParams();
		params.put("course_id", course.id);
		// The desired state is sent as a Boolean and reused in the callback so the local toggle
		// matches what the server accepted.
		params.put("store", Boolean.valueOf(on));
		httpClient.getByMethod("store", params, handler);
	}

}
