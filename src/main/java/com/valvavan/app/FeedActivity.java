/*
 * Collects feedback text and a contact, checks them in order, and sends them to the server's
 * postFeedback method. A successful reply is shown to the user as a toast with the server's
 * message.
 */
package com.valvavan.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valvavan.app.net.BaseAsyncHttpClient;
import com.valvavan.app.net.BaseAsyncHttpResponseHandler;
import com.valvavan.app.util.Const;
import com.loopj.android.http.RequestParams;

public class FeedActivity extends BaseActivity implements View.OnClickListener {
	private EditText mContent, mContact;
	private TextView mSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_main);
		setDefaultLeftListener();
		setTitle(R.string.feed_title);
		mSubmit = (TextView) findViewById(R.id.feed_submit);
		mContent = (EditText) findViewById(R.id.feed_content);
		mContact = (EditText) findViewById(R.id.feed_contact);
		mSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Checks stop at the first failure, each with its own toast: empty content, then content
		// over 500 characters (500 passes, 501 is refused), then an empty contact.
		if (TextUtils.isEmpty(mContent.getText())) {
			Const.showToast(this, getString(R.string.feed_tisp));
			return;
		}

		if (mContent.getText().toString().length() > 500) {
			Const.showToast(this, getString(R.string.feed_tisp_much));
			return;
		}

		if (TextUtils.isEmpty(mContact.getText())) {
			Const.showToast(this, getString(R.string.feed_tisp_contact));
			return;
		}

		postFeed();

	}

	private void postFeed() {
		BaseAsyncHttpClient client = new BaseAsyncHttpClient(this);
		BaseAsyncHttpResponseHandler handler = new BaseAsyncHttpResponseHandler(
				this) {
			@Override
			public void parseData(int code, JsonObject data) {
				super.parseData(code, data);
				// Only the success code shows the server message; nothing more is done here for
				// other codes.
				if (getStatusCode() == CODE_SUCCESS) {
					Const.showToast(FeedActivity.this, getMsg());
				}

			}

		};

		RequestParams params = new RequestParams();
		// Both fields are sent as entered, with no trimming.
		params.put("content", mContent.getText().toString());
		params.put("contact", mContact.getText().toString());
		handler.showMessageTips(true);
		client.getByMethod("postFeedback", params, handler);

	}

}
