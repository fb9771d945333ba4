/*
 * Response handler that turns the tests array of a successful reply into a list of ExamTest
 * objects and stores it in mExams for the caller to read.
 */
package com.valvavan.app.callback;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.valvavan.app.beans.ExamTest;
import com.valvavan.app.net.BaseAsyncHttpResponseHandler;

import java.util.List;

public class MyExamCallback extends BaseAsyncHttpResponseHandler {
	public List<ExamTest> mExams;

	public MyExamCallback(Context context) {
		super(context);
	}

	@Override
	public void parseData(int statusCode, JsonObject data) {
		// On any code other than CODE_SUCCESS, mExams keeps its earlier value, which is null if it
		// was never set.
		if (getStatusCode() == CODE_SUCCESS) {
			Gson gson = new Gson();
			// The TypeToken gives Gson the full List<ExamTest> type, which erasure hides from a
			// plain class literal.
			mExams = gson.fromJson(data.get("tests"),
					new TypeToken<List<ExamTest>>() {
					}.getType());
		}
	}
}
