/*
 * Shows offline course wares with their name, study status and download state. setData replaces
 * the whole list. Rows for finished downloads get a ClickListener that opens a viewer chosen by
 * ware type, or the exam screen, while rows still downloading get no click handling.
 */
package com.valvavan.app;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvavan.app.beans.Ware;
import com.valvavan.app.media.activity.VideoPlayerActivity;
import com.valvavan.app.util.Const;

import java.util.ArrayList;
import java.util.List;

public class OfflineWareAdapter extends BaseAdapter {
	/**
	 * Owned by the adapter; setData copies entries into it, so later changes to the caller's list
	 * are not seen here.
	 */
	List<Ware> mWares = new ArrayList<Ware>();
	private LayoutInflater mInflater;
	private Context mContext;

	public OfflineWareAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Unlike setData, this does not notify the view, so old rows stay on screen until the next
	 * refresh.
	 */
	public void clear() {
		mWares.clear();
	}

	public void setData(List<Ware> data) {
		mWares.clear();
		// A null list leaves the adapter empty, and the view is still notified.
		if (data != null) {
			mWares.addAll(data);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mWares.size();
	}

	@Override
	public Ware getItem(int position) {
		return mWares.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		Holder holer = null;
		if (cv == null) {
			cv = mInflater.inflate(R.layout.offline_ware_item, parent, false);
			holer = new Holder();
			holer.name = (TextView) cv.findViewById(R.id.ware_name);
			holer.exam = (TextView) cv.findViewById(R.id.ware_exam);
			holer.study_status = (TextView) cv.findViewById(R.id.ware_study_status);
			holer.ware_down_status = (TextView) cv.findViewById(R.id.ware_down_status);
			cv.setTag(holer);
		} else {
			holer = (Holder) cv.getTag();
		}
		if(getItem(position).is_download) {
			// One listener instance serves both the row and the exam button, and onClick tells
			// them apart by view id.
			ClickListener listener = new ClickListener(getItem(position));
			cv.setOnClickListener(listener);
			holer.exam.setOnClickListener(listener);
		} else {
			// 复用的条目不能保留其他课件的点击事件
			cv.setOnClickListener(null);
			holer.exam.setOnClickListener(null);
		}
		holer.name.setText(getItem(position).name);
		// Statuses 0 and -1 disable the exam button, while 1 and 2 enable it. For example,
		// study_status 2 shows course_study_ok with an active exam button.
		if (getItem(position).study_status == 0) {
			holer.study_status.setText(R.string.course_study_0);
			holer.exam.setEnabled(false);
		} else if (getItem(position).study_status == 1) {
			holer.study_status.setText(R.string.course_study_1);
			holer.exam.setEnabled(true);
		} else if (getItem(position).study_status == 2) {
			holer.study_status.setText(R.string.course_study_ok);
			holer.exam.setEnabled(true);
		} else if (getItem(position).study_status == -1) {
			holer.study_status.setText(R.string.course_study_n1);
			holer.exam.setEnabled(false);
		}
		holer.ware_down_status.setText(getItem(position).is_download?R.string.download_complete:R.string.download_middle);
		return cv;
	}

	private class Holder {
		public TextView name;
		public TextView exam;
		public TextView study_status;
		public TextView ware_down_status;
	}

	private class ClickListener implements android.view.View.OnClickListener {

		private Ware mWare;

		public ClickListener(Ware ware) {
			mWare = ware;
		}

		@Override
		public void onClick(View v) {
			// Only the ids R.id.ware_item and R.id.ware_exam act. For ware_item, the ware type
			// picks the slide, MP4 video or HTML viewer, and any other type does nothing.
			switch (v.getId()) {
			case R.id.ware_item:
				if (mWare.type == Const.TYPE_SLIDE) {
					Intent doc = new Intent(mContext, SlideActivity.class);
					doc.putExtra("ware", mWare);
					mContext.startActivity(doc);
				} else if (mWare.type == Const.TYPE_MP4) {
					Intent video = new Intent(mContext,
							VideoPlayerActivity.class);
					video.putExtra("ware", mWare);
					mContext.startActivity(video);
				} else if (mWare.type == Const.TYPE_HTML) {
					Intent html = new Intent(mContext, HtmlActivity.class);
					html.putExtra("ware", mWare);
					mContext.startActivity(html);
				}
				break;
			case R.id.ware_exam:
				Intent exam = new Intent(mContext, ExamTestActivity.class);
				exam.putExtra("ware", mWare);
				exam.putExtra("is_exam", true);
				mContext.startActivity(exam);
				break;
			}
		}
	}
}
