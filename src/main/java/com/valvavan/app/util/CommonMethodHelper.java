/*
 * Sends two background requests to the server through one shared helper: a study-progress sync
 * that can also update the local database, and a like for a course. getInstance creates the single
 * instance on first call, and init must store a Context before either request method runs, since
 * each builds its client and response handler from that Context. Both methods pack their arguments
 * into RequestParams and pass them to getByMethod with a method-name constant from Const.
 */
package com.valvavan.app.util;

import android.content.Context;

import com.google.gson.JsonObject;
import com.valvavan.app.callback.StringParamAsyncHttpResponseHandler;
import com.valvavan.app.net.BaseAsyncHttpClient;
import com.valvavan.app.sql.DatabaseController;
import com.loopj.android.http.RequestParams;

public class CommonMethodHelper {

	private static CommonMethodHelper mCommonMethodHelper;

	private CommonMethodHelper() {

	}

	private Context mContext;

	public void init(Context context) {
		mContext = context;
	}

	public static CommonMethodHelper getInstance() {
		if (mCommonMethodHelper == null) {
			mCommonMethodHelper = new CommonMethodHelper();
		}
		return mCommonMethodHelper;
	}

	/**
	 * 学习进度同步
	 * 
	 * @param course_id
	 * @param ware_id
	 * @param answer_times
	 * @param type
	 *          1：在学习 2：已参加考试
	 * @param isSyncLocal
	 *          更新本地状态
	 */
	public void syncStudyedCourseToServer(String course_id, final String ware_id,
	    String answer_times, final String type, final boolean isSyncLocal) {
		BaseAsyncHttpClient client = new BaseAsyncHttpClient(mContext);
		StringParamAsyncHttpResponseHandler callback = new StringParamAsyncHttpResponseHandler(
		    mContext, course_id) {
			@Override
			public void parseData(int status, JsonObject element) {
				super.parseData(status, element);
				// This is checked after super.parseData has run; the local record is written only
				// when the caller asked for it and the server reported CODE_SUCCESS. type is
				// parsed as an int, so it must be a numeric string such as
				// Const.SYNC_TYPE_STUDYING ("1") or SYNC_TYPE_EXAM ("2").
				if (isSyncLocal && getStatusCode() == CODE_SUCCESS) {
					// 只有学习同步成功才能更新本地任务状态
					DatabaseController.getInstance().updateOfflineWareStudyStatus(ware_id,
					    Integer.parseInt(type));
				}
			}
		};
		// The sync shows neither a message tip nor a loading indicator.
		callback.showMessageTips(false);
		callback.showLoading(false);
		RequestParams params = new RequestParams();
		params.put("course_id", course_id);
		params.put("ware_id", ware_id);
		params.put("answer_times", answer_times);
		params.put("type", type);
		client.getByMethod(Const.METHOD_SYNCSTUDYEDCOURSETOSERVER, params, callback);
	}

	/**
	 * 点赞
	 * 
	 */
	public void prise(String course_id) {
		BaseAsyncHttpClient client = new BaseAsyncHttpClient(mContext);
		StringParamAsyncHttpResponseHandler handler = new StringParamAsyncHttpResponseHandler(
		    mContext, course_id) {
			@Override
			public void parseData(int status, JsonObject element) {
				super.parseData(status, element);
			}
		};
		// Unlike the sync, the like shows the server's message tip but still no loading indicator.
		handler.showMessageTips(true);
		handler.showLoading(false);
		RequestParams params = new RequestParams();
		params.put("course_id", course_id);
		client.getByMethod(Const.METHOD_PRISE, params, handler);
	}

}
