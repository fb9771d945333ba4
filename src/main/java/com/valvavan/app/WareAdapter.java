/*
 * Binds a list of Ware items to ware_item rows and sends taps on a row, play icon, exam label or
 * download icon to the action for that row's item. getView reuses rows through the Holder tag, but
 * attaches a new ClickListener bound to the current item on every bind, so a recycled row never
 * acts on the item it showed before. Playing needs the application's isWifi flag and picks a
 * viewer activity by ware type. Downloading needs a non-empty URL and either Wi-Fi or the
 * "key_download" preference.
 */
package com.valvavan.app;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvavan.app.beans.Ware;
import com.valvavan.app.media.activity.VideoPlayerActivity;
import com.valvavan.app.util.Const;
import com.valvavan.app.util.FileDownloadHelper;
import com.valvavan.app.util.SharePreUtil;

import java.util.ArrayList;
import java.util.List;

public class WareAdapter extends BaseAdapter {

	/**
	 * Owned by the adapter; setData copies the caller's items into it rather than keeping the
	 * caller's list.
	 */
	List<Ware> mWares = new ArrayList<>();
	private LayoutInflater mInflater;
	private Context mContext;

	public WareAdapter(Context c) {
		mContext = c;
		mInflater = LayoutInflater.from(c);
	}

	/**
	 * No notifyDataSetChanged here, so an attached list only redraws after a later setData or
	 * notify call.
	 */
	public void clear() {
		mWares.clear();
	}

	/**
	 * A null argument keeps the current items but still notifies; an empty list removes every row.
	 * For example, setData(null) after three items leaves three rows.
	 */
	public void setData(List<Ware> wares) {
		if (wares != null) {
			mWares.clear();
			mWares.addAll(wares);
		}
		notifyDataSetChanged();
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
		// The id is the position, so it stays tied to an item only while the list is not
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holer;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ware_item, parent, false);
			holer = new Holder();
			holer.name = (TextView) convertView.findViewById(R.id.ware_name);
			holer.exam = (TextView) convertView.findViewById(R.id.ware_exam);
			holer.study_status = (TextView) convertView
					.findViewById(R.id.ware_study_status);
			holer.ware_down = (ImageView) convertView
					.findViewById(R.id.ware_down);
			holer.ware_play = (ImageView) convertView
					.findViewById(R.id.ware_play);
			convertView.setTag(holer);
		} else {
			holer = (Holder) convertView.getTag();
		}
		// A new listener on every bind ties the row's clicks to getItem(position) as it is at this
		// moment.
		final ClickListener listener = new ClickListener(getItem(position));
		convertView.setOnClickListener(listener);
		holer.ware_down.setOnClickListener(listener);
		holer.exam.setOnClickListener(listener);
		holer.ware_play.setOnClickListener(listener);
		holer.name.setText(getItem(position).name);
		// Statuses 0 and -1 disable the exam label and statuses 1 and 2 enable it; any other value
		// leaves the text and enabled state from the recycled row. A disabled label gets no click
		// callback, so the exam case below only runs for statuses 1 and 2.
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
		return convertView;
	}

	private class Holder {
		public TextView name;
		public TextView exam;
		public TextView study_status;
		public ImageView ware_down;
		public ImageView ware_play;
	}

	private class ClickListener implements View.OnClickListener {
		private Ware mWare;

		public ClickListener(Ware w) {
			mWare = w;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Row taps land here only if the row's root view has the id ware_item; otherwise they
			// fall to default.
			case R.id.ware_item:
			case R.id.ware_play:
				if (((DoctorApplication) mContext.getApplicationContext()).isWifi) {
					// Type -1 shows the no-service toast; a type matching none of the Const types
					// does nothing.
					if (mWare.type == -1) {
						Const.showToast(mContext,
								mContext.getString(R.string.download_no_service));
					} else if (mWare.type == Const.TYPE_SLIDE) {
						final Intent swf = new Intent(mContext,
								SlideActivity.class);
						swf.putExtra("ware", mWare);
						mContext.startActivity(swf);
					} else if (mWare.type == Const.TYPE_MP4) {
						final Intent media = new Intent(mContext,
								VideoPlayerActivity.class);
						media.putExtra("ware", mWare);
						mContext.startActivity(media);
					} else if (mWare.type == Const.TYPE_HTML) {
						final Intent html = new Intent(mContext,
								HtmlActivity.class);
						html.putExtra("ware", mWare);
						mContext.startActivity(html);
					}
				} else {
					Const.showToast(mContext,
							mContext.getString(R.string.download_no_wifi));
				}
				break;
			case R.id.ware_exam:
				final Intent exam = new Intent(mContext, ExamTestActivity.class);
				exam.putExtra("ware", mWare);
				exam.putExtra("is_exam", true);
				mContext.startActivity(exam);
				break;
			case R.id.ware_down:
				// Downloads go ahead on Wi-Fi, or off Wi-Fi when the "key_download" preference is
				// true; for example, on mobile data with the preference false, the
				// download_no_open toast is shown instead.
				if (!TextUtils.isEmpty(mWare.download_url)) {
					if (!((DoctorApplication) mContext.getApplicationContext()).isWifi
							&& !SharePreUtil.getInstance().getBoolean(
									"key_download")) {
						Const.showToast(mContext,
								mContext.getString(R.string.download_no_open));
					} else {
						FileDownloadHelper.getInstance().newDownloadFile(
								mWare.download_url, mWare);
					}
				} else {
					Const.showToast(mContext,
							mContext.getString(R.string.download_no_service));
				}
				break;
			default:
				break;
			}
		}
	}
}
