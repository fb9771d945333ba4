/*
 * Shows server-fetched course categories as an expandable two-level list and opens a course query
 * screen when a subcategory is tapped. onCreate attaches the adapter first and then starts the
 * request. The response handler appends each top-level category to mBaseCategory and its
 * subcategory list to mChildCategory at the same index, then tells the adapter to redraw.
 * BaseCategoryAdapter holds no data of its own and reads both activity lists directly. A child tap
 * sends that child's name and id to CourseQueryActivity, and the buy view opens BuyCardActivity.
 */
package com.valvavan.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.valvavan.app.beans.Category;
import com.valvavan.app.net.BaseAsyncHttpClient;
import com.valvavan.app.net.BaseAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class BaseCategoryActivity extends BaseActivity {

	private List<Category> mBaseCategory = new ArrayList<Category>();
	/**
	 * Parallel to mBaseCategory: entry i holds the subcategories of group i, so both lists must
	 * grow by one together or getChildrenCount and getChild read the wrong group or run past the
	 * end.
	 */
	private List<List<Category>> mChildCategory = new ArrayList<List<Category>>();
	private LayoutInflater mInflater;
	private ExpandableListView mCategoryList;
	private TextView mBuy;
	private BaseCategoryAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBaseCategory.clear();
		mChildCategory.clear();
		mInflater = getLayoutInflater();
		setContentView(R.layout.base_category_main);
		mBuy = (TextView) findViewById(R.id.category_buy);
		setDefaultLeftListener();
		setTitle(R.string.course_base);
		mCategoryList = (ExpandableListView) findViewById(R.id.cateogry_list);
		mCategoryList.setOnChildClickListener(mChildClickListener);
		mAdapter = new BaseCategoryAdapter();
		// The adapter is attached before loading so that the notifyDataSetChanged call in the
		// response handler refreshes a list that is already on screen.
		mCategoryList.setAdapter(mAdapter);
		mBuy.setOnClickListener(mListener);
		loadBaseCategory();
	}

	private void loadBaseCategory() {
		BaseAsyncHttpClient client = new BaseAsyncHttpClient(this);
		BaseAsyncHttpResponseHandler handler = new BaseAsyncHttpResponseHandler(
				this) {
			@Override
			public void parseData(int status, JsonObject result) {
				super.parseData(status, result);
				// Every element of "categories" is read for category_id, category_level and
				// category_name as strings, while sub_category is optional.
				JsonArray category = result.getAsJsonArray("categories");
				String category_id, category_level, category_name;
				for (int i = 0, size = category.size(); i < size; i++) {
					category_id = category
							.get(i).getAsJsonObject().get("category_id")
							.getAsString();
					category_level = category.get(i).getAsJsonObject()
							.get("category_level").getAsString();
					category_name = category.get(i).getAsJsonObject()
							.get("category_name").getAsString();
					Category cate = new Category();
					cate.category_id = category_id;
					cate.category_name = category_name;
					cate.category_level = category_level;
					mBaseCategory.add(cate);
					Gson gson = new Gson();
					// The TypeToken keeps the generic List<Category> type for Gson; when
					// sub_category is absent, fromJson gets a null element and returns null, which
					// the branch below handles.
					List<Category> childss = gson
							.fromJson(
									category.get(i).getAsJsonObject()
											.get("sub_category"),
									new TypeToken<List<Category>>() {
									}.getType());
					// An empty list is added even when there are no subcategories, so a category
					// with none still sits at the same index in both lists and shows zero
					// children.
					if (childss != null) {
						mChildCategory.add(childss);
					} else {
						// keep child lists aligned with their groups
						mChildCategory.add(new ArrayList<Category>());
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		};
		RequestParams params = new RequestParams();
		client.getByMethod("getBaseCategory", params, handler);
	}

	private ExpandableListView.OnChildClickListener mChildClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// This resolves to mChildCategory[group][child], so group 1, child 0 is the first
			// subcategory of the second category.
			Category category = mAdapter.getChild(groupPosition, childPosition);
			Intent intent = new Intent(BaseCategoryActivity.this,
					CourseQueryActivity.class);
			intent.putExtra("category_name",
					category.category_name);
			intent.putExtra("category_id",
					category.category_id);
			startActivity(intent);
			// Returning false leaves the click unconsumed, so the list's default child-click
			// handling still runs after the new screen is started.
			return false;
		}
	};

	class BaseCategoryAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return mBaseCategory.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mChildCategory.get(groupPosition).size();
		}

		@Override
		public Category getGroup(int groupPosition) {
			return mBaseCategory.get(groupPosition);
		}

		@Override
		public Category getChild(int groupPosition, int childPosition) {
			return mChildCategory.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are positions, and children of different groups share ids because only
			// childPosition is used; hasStableIds therefore reports false.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// A recycled row is reused as is, and only a null convertView inflates a new group
			// layout.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.category_group,
						parent, false);
			}
			TextView name = (TextView) convertView
					.findViewById(R.id.category_name);
			name.setText(getGroup(groupPosition).category_name);
			CheckedTextView mark = (CheckedTextView) convertView
					.findViewById(R.id.group_mark);
			// The check mark mirrors the expanded state, so it flips each time the group opens or
			// closes.
			mark.setChecked(isExpanded);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.category_child,
						parent, false);
			}
			TextView name = (TextView) convertView
					.findViewById(R.id.category_child_name);
			name.setText(getChild(groupPosition, childPosition).category_name);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children must be selectable, or the list would not deliver taps to
			// mChildClickListener.
			return true;
		}

	}

	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(BaseCategoryActivity.this,
					BuyCardActivity.class);
			startActivity(intent);
		}
	};

}
