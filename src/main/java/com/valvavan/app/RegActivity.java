/*
 * Registration form that checks each field in a fixed order, sends a clientRegister request, and
 * on success records the login locally and opens the main screen. The user name is stored as the
 * login token. A separate button asks the server to send a verification code to the entered phone
 * number. It also starts a three-minute countdown that blocks repeat requests. Hospital and
 * district come back from a picker through onActivityResult and are held in fields that reg()
 * sends.
 */
package com.valvavan.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valvavan.app.net.BaseAsyncHttpClient;
import com.valvavan.app.net.BaseAsyncHttpResponseHandler;
import com.valvavan.app.util.Const;
import com.valvavan.app.util.IDCard;
import com.valvavan.app.util.SharePreUtil;
import com.loopj.android.http.RequestParams;

public class RegActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Matches only characters from U+4E00 to U+9FA5, so Latin letters, digits and spaces fail. An
	 * empty name is rejected before this check runs, so the pattern's match on empty input never
	 * lets a blank name through.
	 */
	private static final String CHINA = "^[\\u4e00-\\u9fa5]*$";
	/**
	 * Letters and digits only; the 6 to 12 length limit is checked separately in onClick.
	 */
	private static final String REG_PASS = "^[a-zA-Z\\d]+$";
	/**
	 * Lowercase letters and digits only, e.g. "user01" passes and "User01" fails; the 4 to 12
	 * length limit is checked separately.
	 */
	private static final String REG_NAME = "^[a-z\\d]+$";
	/**
	 * String.matches tests the whole input, so the missing $ changes nothing: 11 digits, a 1 and
	 * then one of 3, 4, 5, 7, 8 or 9, e.g. "13912345678".
	 */
	private static final String REG_PHONE = "^1[345789][0-9]{9}";
	private static final String REG_CERT_PASSPORT = "^1[45][0-9]{7}|G[0-9]{8}|P[0-9]{7}|S[0-9]{7,8}|D[0-9]+$";
	private static final String REG_CERT_ARMY = "政字第(\\d{8})号";

	/**
	 * This is the only request code started here, which is why onActivityResult does not check it.
	 */
	private static final int REQUEST_DISTRICT = 100;
	private EditText reg_name;
	private EditText reg_pass;
	private TextView company;
	private EditText phone;
	private TextView mVerifyCodeTips;
	private EditText message;

	private EditText reg_real_name;
	private EditText certificate_num;
	private Spinner certificate_type;

	/**
	 * Kept so that a new code request or onDestroy can cancel a running countdown.
	 */
	private CountDownTimer mCounter;
	private String mDistrictId;
	private String mHospital;
	private String mHospitalId;
	/**
	 * The spinner's selected position indexes this array directly, so the spinner must list at
	 * most three entries, in this order. Position 0, "CERT", is the type checked with IDCard.
	 */
	private String[] certs = { "CERT", "PSPT", "OFCR" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_main);
		setTitle(R.string.reg);
		setDefaultLeftListener();

		mVerifyCodeTips = (TextView) findViewById(R.id.message_tips);
		reg_name = (EditText) findViewById(R.id.reg_name);
		reg_pass = (EditText) findViewById(R.id.reg_pass);
		reg_real_name = (EditText) findViewById(R.id.reg_real_name);
		certificate_type = (Spinner) findViewById(R.id.certificate_type);
		certificate_num = (EditText) findViewById(R.id.certificate_num);
		company = (TextView) findViewById(R.id.company);
		phone = (EditText) findViewById(R.id.phone);
		message = (EditText) findViewById(R.id.message);

		TextView reg = (TextView) findViewById(R.id.reg);
		reg.setOnClickListener(this);
		company.setOnClickListener(this);
		mVerifyCodeTips.setOnClickListener(this);
	}

	private void reg() {
		BaseAsyncHttpClient operate = new BaseAsyncHttpClient(this);
		RequestParams params = new RequestParams();
		// These values are read straight from the fields, which onClick has already validated.
		params.put("user_name", reg_name.getText().toString());
		params.put("password", reg_pass.getText().toString());
		params.put("real_name", reg_real_name.getText().toString());
		params.put("identity_type",
				certs[certificate_type.getSelectedItemPosition()]);
		params.put("identity_value", certificate_num.getText().toString());
		// county_id is always put, while the hospital name and id are added only when non-empty,
		// since validation accepts either one alone.
		params.put("county_id", mDistrictId);
		if (!TextUtils.isEmpty(mHospital))
			params.put("hsp_name", mHospital);
		if (!TextUtils.isEmpty(mHospitalId))
			params.put("hsp_id", mHospitalId);
		params.put("phone", phone.getText().toString());
		// 验证码由服务器核对
		params.put("verify_code", message.getText().toString());
		operate.getByMethod("clientRegister", params,
				new BaseAsyncHttpResponseHandler(RegActivity.this) {
					@Override
					public void parseData(int statusCode, JsonObject data) {
						super.parseData(statusCode, data);
						// Only CODE_SUCCESS logs in. The user name becomes the token, and it is
						// set with the real name on the application object and saved to
						// preferences under "token" and "key_real_name".
						if (getStatusCode() == CODE_SUCCESS) {
							mApplication.isLogin = true;
							mApplication.mRealName = reg_real_name.getText()
									.toString();
							mApplication.mToken = reg_name.getText().toString();
							SharePreUtil.getInstance().putString("token",
									reg_name.getText().toString());
							SharePreUtil.getInstance().putString(
									"key_real_name",
									reg_real_name.getText().toString());
							goToMain();
						}
					}
				});
	}

	private void getVerfiyCode() {
		// The phone field and the button stay disabled until the countdown ends, so the number
		// cannot change and no second code is requested in the meantime.
		phone.setEnabled(false);
		mVerifyCodeTips.setEnabled(false);
		// Any earlier timer is cancelled so that two countdowns never write to the same label.
		if (mCounter != null)
			mCounter.cancel();
		// Counts down 180000 ms and ticks every 1000 ms. A tick at 179500 ms shows "179 (s)"
		// because the integer division truncates.
		mCounter = new CountDownTimer(3 * 60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				mVerifyCodeTips.setText(String.valueOf(millisUntilFinished
						/ 1000) + " (s)");
			}

			@Override
			public void onFinish() {
				phone.setEnabled(true);
				mVerifyCodeTips.setEnabled(true);
				mVerifyCodeTips.setText(R.string.reg_getverify_code);
			}
		};
		// The timer starts before the request is sent and runs its full length whatever the reply.
		mCounter.start();
		BaseAsyncHttpClient operate = new BaseAsyncHttpClient(this);
		RequestParams params = new RequestParams();
		params.put("phone", phone.getText().toString());
		BaseAsyncHttpResponseHandler responseHandler = new BaseAsyncHttpResponseHandler(
				RegActivity.this);
		responseHandler.showLoading(false);
		operate.getByMethod("getVerifyCode", params, responseHandler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.company:
			mHospital = null;
			mDistrictId = null;
			Intent intent = new Intent(RegActivity.this, DistrictActivity.class);
			startActivityForResult(intent, REQUEST_DISTRICT);
			break;
		// A code is requested only when the phone is non-empty and matches REG_PHONE.
		case R.id.message_tips:
			if (TextUtils.isEmpty(phone.getText())) {
				phone.setError(getString(R.string.tip_reg_phone));
				phone.requestFocus();
			} else if (!phone.getText().toString().matches(REG_PHONE)) {
				phone.setError(getString(R.string.tip_reg_phone));
				phone.requestFocus();
			} else {
				getVerfiyCode();
			}
			break;
		// Each check clears its field's error, then the first failure sets the error and focus and
		// stops there; reg() runs only after every field passes.
		case R.id.reg:
			reg_name.setError(null);
			if (TextUtils.isEmpty(reg_name.getText())) {
				reg_name.setError(getString(R.string.tip_reg_name_check));
				reg_name.requestFocus();
			} else if (reg_name.getText().length() < 4
					|| reg_name.getText().length() > 12) {
				reg_name.setError(getString(R.string.tip_reg_name_check));
				reg_name.requestFocus();
			} else if (!reg_name.getText().toString().matches(REG_NAME)) {
				reg_name.setError(getString(R.string.tip_reg_name_check));
				reg_name.requestFocus();
			} else {
				reg_pass.setError(null);
				if (TextUtils.isEmpty(reg_pass.getText())) {
					reg_pass.setError(getString(R.string.tip_reg_pass_empty));
					reg_pass.requestFocus();
				} else if (reg_pass.getText().length() < 6
						|| reg_pass.getText().length() > 12) {
					reg_pass.setError(getString(R.string.tip_reg_pass_check));
					reg_pass.requestFocus();
				} else if (!reg_pass.getText().toString().matches(REG_PASS)) {
					reg_pass.setError(getString(R.string.tip_reg_pass_check));
					reg_pass.requestFocus();
				} else {
					reg_real_name.setError(null);
					if (TextUtils.isEmpty(reg_real_name.getText())) {
						reg_real_name
								.setError(getString(R.string.tip_reg_real_name));
						reg_real_name.requestFocus();
					} else if (Const.isIncludeSpecialChar(reg_real_name
							.getText().toString())
							|| !reg_real_name.getText().toString()
									.matches(CHINA)) {
						reg_real_name
								.setError(getString(R.string.tip_reg_real_name_check));
						reg_real_name.requestFocus();
					} else {
						certificate_num.setError(null);
						if (TextUtils.isEmpty(certificate_num.getText())) {
							certificate_num
									.setError(getString(R.string.tip_reg_certificate_empty));
							certificate_num.requestFocus();
						} else {
							// Position 0 is validated by IDCard on the lowercased number, so
							// upper- and lowercase letters are checked the same; any result other
							// than "YES" is shown as the error text.
							if (certificate_type.getSelectedItemPosition() == 0) {
								String resultStr = IDCard
										.IDCardValidate(certificate_num
												.getText().toString()
												.toLowerCase());
								if (!"YES".equals(resultStr)) {
									certificate_num.setError(resultStr);
									certificate_num.requestFocus();
									// This break leaves the switch, which skips the company, phone
									// and code checks.
									break;
								}
							} else {
								if (Const.isIncludeSpecialChar(certificate_num
										.getText().toString())) {
									certificate_num
											.setError(getString(R.string.tip_reg_certificate));
									certificate_num.requestFocus();
									break;
								}
							}
							company.setError(null);
							// && binds tighter than ||, so this fails when the district is empty,
							// or when the hospital name and id are both empty. E.g. id set, name
							// empty and district set gives false || false, and the check passes.
							if (TextUtils.isEmpty(mHospital)
									&& TextUtils.isEmpty(mHospitalId)
									|| TextUtils.isEmpty(mDistrictId)) {
								company.setError(getString(R.string.tip_reg_company));
								company.requestFocus();
							} else {
								phone.setError(null);
								if (TextUtils.isEmpty(phone.getText())) {
									phone.setError(getString(R.string.tip_reg_phone));
									phone.requestFocus();
								} else if (!phone.getText().toString()
										.matches(REG_PHONE)) {
									phone.setError(getString(R.string.tip_reg_phone));
									phone.requestFocus();
								} else {
									message.setError(null);
									if (TextUtils.isEmpty(message.getText())) {
										message.setError(getString(R.string.tip_reg_code));
										message.requestFocus();
									} else {
										reg();
									}
								}
							}
						}
					}
				}
			}
			break;

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result is treated as the district picker's reply, and its four extras replace the
		// values cleared when the picker was opened.
		if (resultCode == Activity.RESULT_OK) {
			company.setError(null);
			mDistrictId = data.getStringExtra("district_id");
			company.setText(data.getStringExtra("company"));
			mHospital = data.getStringExtra("hospital");
			mHospitalId = data.getStringExtra("hospital_id");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so onTick and onFinish no longer update this activity's views once
		// it is destroyed.
		if (mCounter != null)
			mCounter.cancel();
	}

	private void goToMain() {
		Intent intent = new Intent(RegActivity.this, MainActivity.class);
		startActivity(intent);
		// finish removes the registration screen, so pressing back on the main screen does not
		// return to it.
		finish();
	}

}
