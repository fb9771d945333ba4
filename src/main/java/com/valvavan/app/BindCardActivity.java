/*
 * Binds a study card to the user by card number and password, and the title bar's right button
 * leads to the card purchase screen. That button and the submit view share onClick, which tells
 * them apart by view id. Submit checks both fields and then calls bindCards, which sends them to
 * the "bindStudyCard" method. A toast appears only when the handler reports CODE_SUCCESS.
 */
package com.valvavan.app;

import android.content.Intent;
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

public class BindCardActivity extends BaseActivity implements View.OnClickListener {

	private EditText mCardNo, mCardPass;
	private TextView mSumit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_card_main);
		setTitle(R.string.bind_card_title);
		setDefaultLeftListener();
		setRightString(R.string.card);
		// The activity itself handles the right title button, and onClick recognises it by the id
		// R.id.right.
		setRightListener(this);
		mCardPass = (EditText) findViewById(R.id.bind_card_pass);
		mCardNo = (EditText) findViewById(R.id.bind_card_no);
		mSumit = (TextView) findViewById(R.id.bind_submit);
		mSumit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right: {
			Intent intent = new Intent(this, BuyCardActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.bind_submit:
			// The number is checked before the password, so only the first empty field gets an
			// error and focus, and the return stops before any request is sent.
			if (TextUtils.isEmpty(mCardNo.getText())) {
				mCardNo.setError(getString(R.string.bind_card_tips_no));
				mCardNo.requestFocus();
				return;
			}
			if (TextUtils.isEmpty(mCardPass.getText())) {
				mCardPass.setError(getString(R.string.bind_card_tips_pass));
				mCardPass.requestFocus();
				return;
			}
			bindCards();
			break;
		}
	}

	private void bindCards() {
		BaseAsyncHttpClient client = new BaseAsyncHttpClient(this);
		BaseAsyncHttpResponseHandler handler = new BaseAsyncHttpResponseHandler(
				this) {
			@Override
			public void parseData(int status, JsonObject result) {
				super.parseData(status, result);
				// parseData runs whatever the outcome, so the success toast is gated here; other
				// statuses are left to the base handler.
				if (getStatusCode() == CODE_SUCCESS) {
					Const.showToast(BindCardActivity.this,
							BindCardActivity.this.getString(R.string.bind_card_tips_success));
				}
			}
		};
		RequestParams params = new RequestParams();
		params.put("card_number", mCardNo.getText().toString());
		params.put("card_password", mCardPass.getText().toString());
		client.getByMethod("bindStudyCard", params, handler);
	}
}
