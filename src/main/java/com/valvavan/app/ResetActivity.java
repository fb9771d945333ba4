/*
 * Lets the user change a password from three fields: old, new and confirmation. Tapping the reset
 * button runs onClick, which checks the fields in that order and stops at the first failure by
 * setting an error on that field and focusing it. Only when every check passes does reset send the
 * old and new passwords to the server's resetPassword method. A success status shows a toast and
 * closes the screen.
 */
package com.valvavan.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.valvavan.app.net.BaseAsyncHttpClient;
import com.valvavan.app.net.BaseAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class ResetActivity extends BaseActivity implements View.OnClickListener{
	private EditText reset_new_pass;
	private EditText reset_old_pass;
	private EditText reset_confirm_pass;

	/**
	 * Letters and digits only, at least one character; onClick adds a 6 to 12 length check, so
	 * "abc123" passes and "abc-123" fails on the pattern.
	 */
	private static final String REG_PASS = "^[a-zA-Z\\d]+$";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_reset_main);
		setTitle(R.string.menu_pass);
		setDefaultLeftListener();
		
		reset_new_pass = (EditText) findViewById(R.id.reset_new_pass);
		reset_old_pass = (EditText) findViewById(R.id.reset_old_pass);
		reset_confirm_pass = (EditText) findViewById(R.id.reset_confirm_pass);
		
		TextView reset = (TextView)findViewById(R.id.reset);
		reset.setOnClickListener(this);
	}

	/**
	 * Builds the request from the current field texts; the confirmation is not sent, because
	 * onClick has already compared it with the new password.
	 */
	public void reset(){
		 
		BaseAsyncHttpClient client = new BaseAsyncHttpClient(this);
		BaseAsyncHttpResponseHandler handler = new BaseAsyncHttpResponseHandler(this){
			@Override
			public void parseData(int code,JsonObject data) {
				super.parseData(code, data);
			
				// Only a success status closes the screen; any other status leaves the typed
				// values in place for another try.
				if(getStatusCode()==CODE_SUCCESS){
					Toast.makeText(ResetActivity.this,  R.string.reset_pass, Toast.LENGTH_SHORT).show();
					ResetActivity.this.finish();
				}
			}
		};
		handler.showMessageTips(true);

		RequestParams params = new RequestParams();
		params.put("oldPassword", (reset_old_pass.getText().toString()));
		params.put("newPassword", (reset_new_pass.getText().toString()));
		client.getByMethod("resetPassword", params, handler);
	}

	@Override
	public void onClick(View v) {
		// Each password goes through the same three checks in turn: empty, then length 6 to 12,
		// then the pattern. For example, a 5-character old password stops at the length branch,
		// and the new password is not examined at all.
		if (TextUtils.isEmpty(reset_old_pass.getText())) {
			reset_old_pass.setError(getString(R.string.tip_reg_pass_empty));
			reset_old_pass.requestFocus();
		} else if (reset_old_pass.getText().length() < 6 || reset_old_pass.getText().length()> 12) {
			reset_old_pass.setError(getString(R.string.tip_reg_pass_check));
			reset_old_pass.requestFocus();
		} else if (!reset_old_pass.getText().toString().matches(REG_PASS)) {
			reset_old_pass.setError(getString(R.string.tip_reg_pass_check));
			reset_old_pass.requestFocus();
		} else if (TextUtils.isEmpty(reset_new_pass.getText())) {
			reset_new_pass.setError(getString(R.string.tip_reg_pass_empty));
			reset_new_pass.requestFocus();
		} else if (reset_new_pass.getText().length() < 6 || reset_new_pass.getText().length()> 12) {
			reset_new_pass.setError(getString(R.string.tip_reg_pass_check));
			reset_new_pass.requestFocus();
		} else if (!reset_new_pass.getText().toString().matches(REG_PASS)) {
			reset_new_pass.setError(getString(R.string.tip_reg_pass_check));
			reset_new_pass.requestFocus();
		} else if (TextUtils.isEmpty(reset_confirm_pass.getText())) {
			reset_confirm_pass.setError(getString(R.string.tip_reg_pass_empty));
			reset_confirm_pass.requestFocus();
		} else if (!reset_confirm_pass.getText().toString()
				.equals(reset_new_pass.getText().toString())) {
			// The confirmation must equal the new password exactly, compared as plain strings.
			reset_confirm_pass
					.setError(getString(R.string.tip_reg_pass_check_same));
			reset_confirm_pass.requestFocus();
		}else {
			// Reached only when all eight checks above have passed.
			reset();
		}
	}
}
