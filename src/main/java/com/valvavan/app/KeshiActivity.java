/*
 * Shows a two-level department list backed by DatabaseController and returns the picked entry to
 * the caller. onCreate fills the shared mKeshis list with first-level entries. Tapping a
 * first-level entry replaces the list contents with its second-level entries; tapping any other
 * entry returns its id and name with RESULT_OK and finishes. KeshilAdapter renders straight from
 * mKeshis, so each change to that list needs notifyDataSetChanged.
 */
package com.valvavan.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvavan.app.beans.KeShi;
import com.valvavan.app.sql.DatabaseController;

import java.util.ArrayList;
import java.util.List;

public class KeshiActivity extends BaseActivity {

	public static final String KESHI_ID = "keshi_id";
	public static final String KESHI_NAME = "keshi_name";

	private LayoutInflater mInflater;

	private ListView mKeshiResult;

	/**
	 * Single list owned by the activity; the adapter reads it directly and keeps no copy.
	 */
	private List<KeShi> mKeshis = new ArrayList<KeShi>();

	private KeshilAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mInflater = getLayoutInflater();

		setContentView(R.layout.keshi_main);

		setDefaultLeftListener();

		mKeshis.clear();

		mAdapter = new KeshilAdapter();

		mKeshiResult = (ListView) findViewById(R.id.keshi_search_result);

		mKeshiResult.setOnItemClickListener(mOnItemListener);

		// Data is added before setAdapter, so the first layout already shows it without a notify
		// call.
		mKeshis.addAll(DatabaseController.getInstance().getFirstDepart());

		mKeshiResult.setAdapter(mAdapter);
	}

	private AdapterView.OnItemClickListener mOnItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			KeShi keshi = mKeshis.get(position);
			// isFirstLevel decides between drilling down in place and finishing with this entry.
			if (keshi.isFirstLevel) {
				getSecondKeshi(keshi);
			} else {
				returnResult(keshi);
			}
		}
	};

	private void getSecondKeshi(KeShi keshi) {
		mKeshis.clear();
		// The tapped entry's id_2 selects the children; the list is mutated in place, so the
		// adapter must be notified to redraw.
		mKeshis.addAll(DatabaseController.getInstance().getSecondDepart(keshi.id_2));
		mAdapter.notifyDataSetChanged();
	}

	private void returnResult(KeShi keshi) {
		Intent data = new Intent();
		data.putExtra(KESHI_ID, keshi.id);
		data.putExtra(KESHI_NAME, keshi.name);
		setResult(RESULT_OK, data);
		finish();
	}

	public class KeshilAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mKeshis.size();
		}

		@Override
		public KeShi getItem(int position) {
			return mKeshis.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they change meaning whenever the list is replaced.
			return position;
		}

		@Override
		public View getView(int position, View cv, ViewGroup parent) {
			Holder holer = null;
			// Holder pattern: a row is inflated only when none is recycled, and its TextView is
			// cached in the tag so reused rows skip findViewById.
			if (cv == null) {
				cv = mInflater.inflate(R.layout.keshi_item, parent, false);
				holer = new Holder();
				holer.name = (TextView) cv.findViewById(R.id.keshi_name);
				cv.setTag(holer);
			} else {
				holer = (Holder) cv.getTag();
			}
			holer.name.setText(getItem(position).name);
			return cv;
		}

		private class Holder {
			public TextView name;
		}

	}

}
