/*
 * Signs the user in and sends them on to wherever the launching intent asked. onClick checks that
 * name and password are non-empty, then login sends them to the clientLogin method through
 * BaseAsyncHttpClient. On success the token and real name are stored in the application object and
 * SharePreUtil, and the screen either returns a result or starts a forwarded intent before
 * finishing. The register link opens RegActivity; the forgot link opens RetrieveActivity for a
 * result that refills the fields.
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
import com.valvavan.app.util.SharePreUtil;
import com.loopj.android.http.RequestParams;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private static final int REQUEST_CODE = 1002;
	private TextView mLogin;

	private TextView mRegForget;

	private TextView mRegReg;

	private EditText mUserName;

	private EditText mPasswrd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_main);
		setTitle(R.string.login);
		setDefaultLeftListener();
		mLogin= (TextView) findViewById(R.id.login);
		mRegForget= (TextView) findViewById(R.id.reg_forget);
		mRegReg= (TextView) findViewById(R.id.reg_immediately);

		mUserName= (EditText) findViewById(R.id.login_name);
		mPasswrd= (EditText) findViewById(R.id.login_pass);

		mRegForget.setOnClickListener(this);
		mRegReg.setOnClickListener(this);
		mLogin.setOnClickListener(this);
	}

	private void login(){
		BaseAsyncHttpClient login =new BaseAsyncHttpClient(this);
		RequestParams params =new RequestParams();
		// Values are trimmed before sending, while onClick checks emptiness on the raw text, so
		// whitespace-only input passes validation and is sent as an empty string.
		params.put("user_name", mUserName.getText().toString().trim());
		params.put("password", mPasswrd.getText().toString().trim());

		login.getByMethod("clientLogin", params, new BaseAsyncHttpResponseHandler(this){

			@Override
			public void parseData(int code, JsonObject data) {
				// Success is judged by the handler's status code; token and real_name are then
				// read from data.
				if(getStatusCode() == CODE_SUCCESS) {
					mApplication.isLogin = true;
					String token = data.get("token").getAsString();
					String realName = data.get("real_name").getAsString();
					if(!TextUtils.isEmpty(realName)) {
						mApplication.mRealName = realName;
						SharePreUtil.getInstance().putString("key_real_name", realName);
					}
					// The screen finishes only when a non-empty token came back; with an empty
					// token isLogin is already set but the activity stays open.
					if(!TextUtils.isEmpty(token)) {
						mApplication.mToken = token;
						SharePreUtil.getInstance().putString("token",token);
						if(getIntent() != null) {
							// Callers wanting a result pass transfer_intent_for_result and get
							// their own launch intent back with RESULT_OK; otherwise the
							// Parcelable under transferIntent is started as the next screen.
							boolean isForResult = getIntent().getBooleanExtra("transfer_intent_for_result", false);
							if(isForResult) {
								setResult(RESULT_OK,getIntent());
							} else {
								Intent transferIntent = (Intent)getIntent().getExtras().getParcelable("transferIntent");
								startActivity(transferIntent);
							}
						}
						finish();
					}
				}
			}
		});
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK result, which here comes only from the RetrieveActivity launch, prefills
		// name and password from its userName and password extras.
		if(resultCode == RESULT_OK) {
			String userName = data.getStringExtra("userName");
			String password= data.getStringExtra("password");
			mUserName.setText(userName);
			mPasswrd.setText(password);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Login is sent only when both fields are non-empty; the first empty field gets an error
		// and focus.
		switch (v.getId()) {
			case R.id.login :
				if(TextUtils.isEmpty(mUserName.getText())){
					mUserName.setError(getString(R.string.tip_reg_name_check));
					mUserName.requestFocus();
				}else if (TextUtils.isEmpty(mPasswrd.getText())) {
					mPasswrd.setError(getString(R.string.tip_reg_pass_empty));
					mPasswrd.requestFocus();
				}else{
					login();
				}
				break;
			case R.id.reg_immediately :
				Intent reg =new Intent(this,RegActivity.class);
				startActivity(reg);
				break;
			case R.id.reg_forget :
				Intent forget =new Intent(this,RetrieveActivity.class);
				startActivityForResult(forget, REQUEST_CODE);
				break;
		}
	}

}
