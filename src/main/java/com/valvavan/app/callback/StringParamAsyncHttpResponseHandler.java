/*
 * Response handler that carries one string given at construction, so code handling the reply can
 * read it back through getStringParam.
 */
package com.valvavan.app.callback;

import android.content.Context;

import com.valvavan.app.net.BaseAsyncHttpResponseHandler;

public class StringParamAsyncHttpResponseHandler extends
		BaseAsyncHttpResponseHandler {
	private String mParam;

	public StringParamAsyncHttpResponseHandler(Context context, String param) {
		super(context);
		mParam = param;
	}

	public String getStringParam() {
		return mParam;
	}

}
