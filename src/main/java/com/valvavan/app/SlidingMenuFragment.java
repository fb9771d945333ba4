/*
 * Builds the side menu, sends every entry's tap to one click handler, and keeps the header text
 * and exit entry in step with the application-wide login flag. onAttach caches the activity and
 * application object before any view exists, and onViewCreated then looks up the views, so
 * mLoginInfo and mExit are set before onResume or onActivityResult use them. A tap opens a screen
 * directly, routes it through Const.transfer with "login", starts the login screen for a result,
 * clears the session, or asks the server for the newest version. That version check ends in either
 * an ApkUpdate download or a "latest version" toast.
 */
package com.valvavan.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.valvavan.app.net.BaseAsyncHttpClient;
import com.valvavan.app.net.BaseAsyncHttpResponseHandler;
import com.valvavan.app.util.Const;
import com.valvavan.app.util.SharePreUtil;
import com.loopj.android.http.RequestParams;

public class SlidingMenuFragment extends Fragment implements View.OnClickListener {

	private Activity mActivity;

	/**
	 * Passed to startActivityForResult for the login screen; onActivityResult never compares
	 * against it, so any RESULT_OK reaching this fragment refreshes the header.
	 */
	private static final int REQUEST_MENU_LOGIN = 1002;

	private View mExit;

	private DoctorApplication mApplication;

	private ImageView mUserImg;
	private TextView mLoginInfo;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;

		// The cast requires the application class to be DoctorApplication, the shared object whose
		// isLogin, mToken and mRealName are read and cleared in this fragment.
		mApplication = (DoctorApplication) mActivity.getApplicationContext();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setUpView(view);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		return inflater.inflate(R.layout.right_menu, container, false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, but the login screen is the only one this fragment
		// starts for a result, so RESULT_OK here means a login succeeded.
		if (resultCode == Activity.RESULT_OK) {
			mLoginInfo.setText(mApplication.mRealName);
			mExit.setVisibility(View.VISIBLE);
		}
	}

	private void setUpView(View view) {
		mExit = view.findViewById(R.id.menu_exit);
		mUserImg = (ImageView) view.findViewById(R.id.user_img);
		mUserImg.setOnClickListener(this);
		mLoginInfo = (TextView) view.findViewById(R.id.login_info);

		TextView offLine = (TextView) view.findViewById(R.id.menu_offline_set);
		offLine.setOnClickListener(this);

		TextView help = (TextView) view.findViewById(R.id.menu_help);
		help.setOnClickListener(this);

		TextView persion = (TextView) view.findViewById(R.id.menu_persion);
		persion.setOnClickListener(this);

		TextView reset = (TextView) view.findViewById(R.id.menu_pass);
		reset.setOnClickListener(this);

		TextView store = (TextView) view.findViewById(R.id.menu_store);
		store.setOnClickListener(this);

		TextView about = (TextView) view.findViewById(R.id.menu_about);
		about.setOnClickListener(this);

		TextView detail = (TextView) view.findViewById(R.id.menu_detail);
		detail.setOnClickListener(this);

		TextView course = (TextView) view.findViewById(R.id.menu_course);
		course.setOnClickListener(this);

		TextView exam = (TextView) view.findViewById(R.id.menu_exam);
		exam.setOnClickListener(this);

		TextView msg = (TextView) view.findViewById(R.id.menu_msg);
		msg.setOnClickListener(this);

		TextView card = (TextView) view.findViewById(R.id.menu_card);
		card.setOnClickListener(this);

		TextView function = (TextView) view.findViewById(R.id.menu_function);
		function.setOnClickListener(this);

		TextView update = (TextView) view.findViewById(R.id.menu_update);
		update.setOnClickListener(this);

		TextView offline = (TextView) view
				.findViewById(R.id.menu_offline_course);
		offline.setOnClickListener(this);

		mExit.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from a screen that logged in or out redraws the
		// header; the application context is the same object as mApplication.
		if (((DoctorApplication) mActivity.getApplicationContext()).isLogin) {
			mLoginInfo.setText(mApplication.mRealName);
			mExit.setVisibility(View.VISIBLE);
		} else {
			mLoginInfo.setText(R.string.login_info);
			mExit.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		final Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.user_img:
			// A tap on the picture while already logged in does nothing.
			if (!((DoctorApplication) mActivity.getApplicationContext()).isLogin) {
				intent.setClass(getActivity(), LoginActivity.class);
				intent.putExtra("transfer_intent_for_result", true);
				startActivityForResult(intent, REQUEST_MENU_LOGIN);
			}
			break;
		case R.id.menu_persion:
			intent.setClass(mActivity, PersonActivity.class);
			// The account screens from here down to menu_card go through Const.transfer with the
			// "login" tag, while the entries after them call startActivity directly.
			Const.transfer(mActivity, intent, "login");
			break;
		case R.id.menu_pass:
			intent.setClass(mActivity, ResetActivity.class);
			Const.transfer(mActivity, intent, "login");
			break;
		case R.id.menu_msg:
			intent.setClass(mActivity, MessageCenterActivity.class);
			Const.transfer(mActivity, intent, "login");
			break;
		case R.id.menu_store:
			intent.setClass(mActivity, StoreActivity.class);
			Const.transfer(mActivity, intent, "login");
			break;
		case R.id.menu_detail:
			intent.setClass(mActivity, OrderActivity.class);
			Const.transfer(mActivity, intent, "login");
			break;
		case R.id.menu_course:
			intent.setClass(mActivity, MyCourseActivity.class);
			Const.transfer(mActivity, intent, "login");
			break;
		case R.id.menu_exam:
			intent.setClass(mActivity, MyExamActivity.class);
			Const.transfer(mActivity, intent, "login");
			break;
		case R.id.menu_card:
			intent.setClass(mActivity, MyCardActivity.class);
			Const.transfer(mActivity, intent, "login");
			break;
		case R.id.menu_offline_course:
			intent.setClass(mActivity, OfflineCourseWareActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_offline_set:
			intent.setClass(mActivity, SettingsOffLine.class);
			startActivity(intent);
			break;
		case R.id.menu_function:
			intent.setClass(mActivity, FunctionActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_help:
			intent.setClass(mActivity, SettingsHelpActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_update:
			checkUpdate();
			break;
		case R.id.menu_about:
			intent.setClass(mActivity, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_exit:
			// The guard makes exit a no-op when logged out; otherwise the in-memory session fields
			// and the SharePreUtil store are both cleared, and the header is reset the same way as
			// onResume's logged-out branch.
			if (mApplication.isLogin) {
				mApplication.isLogin = false;
				mApplication.mToken = "";
				mApplication.mRealName = "";
				SharePreUtil.getInstance().clear();
				mLoginInfo.setText(R.string.login_info);
				mExit.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 更新检查
	 */
	private void checkUpdate() {
		// The request carries only the method name with empty params; parseData then runs on the
		// response and decides between updating and toasting.
		final BaseAsyncHttpClient client = new BaseAsyncHttpClient(
				getActivity());
		final BaseAsyncHttpResponseHandler handler = new BaseAsyncHttpResponseHandler(
				mActivity) {
			@Override
			public void parseData(int statusCode, JsonObject data) {
				super.parseData(statusCode, data);
				// An update is offered only for status 0 with a non-null versionNum. Versions
				// compare as decimal numbers: the app's own version 1.0 against "1.5" offers an
				// update, while "1.10" parses as 1.1. A value that is not a plain decimal makes
				// Float.parseFloat throw.
				if (getStatusCode() == CODE_SUCCESS
						&& !data.get("versionNum").isJsonNull()) {
					String versionNum = data.get("versionNum").getAsString();
					float version = Float.parseFloat(Const.getVersionName(mActivity));
					float serviceVersion = Float.parseFloat(versionNum);
					if (version < serviceVersion) {
						// update
						final ApkUpdate update = new ApkUpdate(mActivity,
								versionNum);
						update.updateSoft();
						return;
					}
				}
				// Reached when the status is not success, versionNum is JSON null, or the server
				// version is not higher; for example local 1.5 against server "1.5" shows this
				// toast.
				Toast.makeText(mActivity, R.string.version_latest,
						Toast.LENGTH_LONG).show();
			}
		};
		final RequestParams params = new RequestParams();
		// request url
		client.getByMethod("getLatestVersion", params, handler);
	}
}
