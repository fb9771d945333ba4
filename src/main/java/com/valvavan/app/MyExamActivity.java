/*
 * Loads the user's exams once at creation and shows them in an expandable list grouped by exam
 * category. The reply's "categories" array is split into two parallel lists. mCategorys gets one
 * entry per category, and mExams gets the exam list for the category at the same index; the
 * adapter reads these for groups and children. Tapping the exam button in a child row builds a
 * Ware from that exam's id and opens ExamTestActivity in exam mode.
 */
package com.valvavan.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.valvavan.app.beans.Course;
import com.valvavan.app.beans.ExamCategory;
import com.valvavan.app.beans.Ware;
import com.valvavan.app.net.BaseAsyncHttpClient;
import com.valvavan.app.net.BaseAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class MyExamActivity extends BaseActivity {
	private ExpandableListView mCourseList;
	private ExamAdapter mAdapter;
	private LayoutInflater mInflater;
	private List<Course> mCourses = new ArrayList<Course>();
	// 考试分类，用于分组
	private List<ExamCategory> mCategorys = new ArrayList<ExamCategory>();
	// 考试分类下的考试列表
	private ArrayList<ArrayList<ExamCategory.Exam>> mExams = new ArrayList<ArrayList<ExamCategory.Exam>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCourses.clear();
		mInflater = getLayoutInflater();
		setContentView(R.layout.my_exam_main);
		setDefaultLeftListener();
		setTitle(R.string.menu_exam);
		mCourseList = (ExpandableListView) findViewById(R.id.course_list);
		mAdapter = new ExamAdapter();
		mCourseList.setAdapter(mAdapter);
		loadExams();
	}

	/**
	 * 加载考试内容
	 */
	private void loadExams() {
		BaseAsyncHttpClient client = new BaseAsyncHttpClient(this);
		BaseAsyncHttpResponseHandler res = new BaseAsyncHttpResponseHandler(
				this) {
			@Override
			public void parseData(int statusCode, JsonObject data) {
				super.parseData(statusCode, data);
				// Each element supplies category_id and category_name as strings plus an "exams"
				// array, and index i in mCategorys and mExams always refers to the same category.
				JsonArray arr = data.getAsJsonArray("categories");
				int count = arr.size();
				// The lists are only ever appended to, and loadExams runs once from onCreate, so
				// there is no earlier data to clear.
				for (int i = 0; i < count; i++) {
					ExamCategory category = new ExamCategory();
					category.category_id = arr.get(i).getAsJsonObject()
							.get("category_id").getAsString();
					category.category_name = arr.get(i).getAsJsonObject()
							.get("category_name").getAsString();
					mCategorys.add(category);
					Gson gson = new Gson();
					// A missing "exams" gives null here; it is stored as an empty list, which
					// getChildrenCount can count.
					ArrayList<ExamCategory.Exam> exams = gson.fromJson(arr
							.get(i).getAsJsonObject().get("exams"),
							new TypeToken<List<ExamCategory.Exam>>() {
							}.getType());
					mExams.add(exams != null ? exams : new ArrayList<ExamCategory.Exam>());
				}
				mAdapter.notifyDataSetChanged();
			}
		};
		res.showMessageTips(false);
		RequestParams params = new RequestParams();
		client.getByMethod("getMyExam", params, res);
	}

	class ExamAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return mCategorys.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Relies on mExams having an entry for every group index. The null-to-empty step in
			// loadExams keeps this true, so a category with no exams shows zero children.
			return mExams.get(groupPosition).size();
		}

		@Override
		public ExamCategory getGroup(int groupPosition) {
			return mCategorys.get(groupPosition);
		}

		@Override
		public ExamCategory.Exam getChild(int groupPosition, int childPosition) {
			return mExams.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			// The ids are plain positions, which shift when the data changes, so they are reported
			// as unstable.
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.exam_group, parent,
						false);
			}
			TextView category = (TextView) convertView
					.findViewById(R.id.exam_category);
			category.setText(getGroup(groupPosition).category_name);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.exam_child, parent,
						false);
			}
			TextView exam = (TextView) convertView
					.findViewById(R.id.exam_child_exam);
			TextView name = (TextView) convertView
					.findViewById(R.id.exam_child_name);
			name.setText(getChild(groupPosition, childPosition).exam_name);
			// The exam travels in the button's tag, so the one shared mListener knows which exam
			// was tapped, even in recycled rows.
			exam.setTag(getChild(groupPosition, childPosition));
			exam.setOnClickListener(mListener);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Child rows themselves cannot be selected; the exam button inside each row handles
			// the tap.
			return false;
		}

	}

	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Ware ware = new Ware();
			// Only the exam id is set from the tapped exam, and every other Ware field keeps its
			// default apart from type below.
			ware.exam = ((ExamCategory.Exam) v.getTag()).exam_id;
			// 这里的课件没有课件资源，考试未通过时走“暂无可用的课件资源”
			ware.type = -1;
			startActivity(new Intent(MyExamActivity.this, ExamTestActivity.class)
					.putExtra(ExamTestActivity.WARE, ware).putExtra(ExamTestActivity.IS_EXAM, true));
		}
	};

}
