/*
 * Shows the course a courseware belongs to, its credit and type and the logged-in user's real
 * name, and on confirm sends course_id to the apply-credit method. The Course must arrive as a
 * Serializable extra under COURSE. The screen closes only when the response reports success.
 */
package com.valvavan.app;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valvavan.app.beans.Course;
import com.valvavan.app.net.BaseAsyncHttpClient;
import com.valvavan.app.net.BaseAsyncHttpResponseHandler;
import com.valvavan.app.util.Const;
import com.loopj.android.http.RequestParams;

/**
 * 学分申请：显示课件所属课程和申请人，确认后提交申请
 */
public class ApplyPointActivity extends BaseActivity implements
		View.OnClickListener {

	public static final String COURSE = "course";

	private Course mCourse;
	private TextView mCourseName, mPoint, mPointType, mUser, mConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_point_main);
		setTitle(R.string.apply_point);
		setDefaultLeftListener();
		// Read before any text is set; without the extra, mCourse is null and the setText calls
		// below throw.
		mCourse = (Course) getIntent().getSerializableExtra(COURSE);

		mCourseName = (TextView) findViewById(R.id.apply_course_name);
		mPoint = (TextView) findViewById(R.id.apply_point);
		mPointType = (TextView) findViewById(R.id.apply_point_type);
		mUser = (TextView) findViewById(R.id.apply_user);
		mConfirm = (TextView) findViewById(R.id.apply_confirm);

		mCourseName.setText(mCourse.name);
		mPoint.setText(mCourse.credit);
		mPointType.setText(mCourse.type);
		// Taken from the application object, so it shows whoever is logged in when the screen
		// opens.
		mUser.setText(mApplication.mRealName);
		mConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apply_confirm:
			applyPoint();
			break;
		default:
			break;
		}
	}

	private void applyPoint() {
		BaseAsyncHttpClient client = new BaseAsyncHttpClient(this);
		BaseAsyncHttpResponseHandler handler = new BaseAsyncHttpResponseHandler(
				this) {
			@Override
			public void parseData(int statusCode, JsonObject data) {
				// Base handling of the response runs first; getStatusCode is read only afterwards
				// to decide whether to close the screen.
				super.parseData(statusCode, data);
				// 申请成功才关闭界面，失败时由基类提示服务器消息
				if (getStatusCode() == CODE_SUCCESS) {
					Const.showToast(ApplyPointActivity.this, "学分申请已提交");
					finish();
				}
			}
		};
		RequestParams params = new RequestParams();
		// Only the course ID is sent; the server identifies the applicant from the session.
		params.put("course_id", mCourse.id);
		client.getByMethod(Const.METHOD_APPLYSTUDYPOINTS, params, handler);
	}
}
