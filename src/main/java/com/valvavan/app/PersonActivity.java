/*
 * Profile screen that fetches the user's details from the server when created, fills the form with
 * them, and sends edited values back once the save action passes validation. Hospital, district
 * and department come from two picker activities through onActivityResult and are held in fields.
 * The request sends those ids and names, not the labels' text. Loading the profile also sets these
 * fields, so a save without new picks resends the loaded values. When the server reports the card
 * as bound, hospital, phone, address and department become read-only.
 */
package com.valvavan.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valvavan.app.beans.User;
import com.valvavan.app.net.BaseAsyncHttpClient;
import com.valvavan.app.net.BaseAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

public class PersonActivity extends BaseActivity implements View.OnClickListener {

	// Identity type code -> index in R.array.certificate, and back
	private HashMap<String, Integer> certsValue = new HashMap<String, Integer>();
	private HashMap<Integer, String> certsPostion = new HashMap<Integer, String>();

	private TextView reg_keshi;
	private EditText reg_email;
	private EditText reg_ic;
	private EditText reg_address;
	private EditText reg_real_name;
	private TextView certificate_type;
	private EditText certificate_num;
	private TextView company;
	private EditText phone;

	/**
	 * Request codes let onActivityResult tell which picker is replying: the district and hospital
	 * picker or the department picker.
	 */
	private static final int REQUEST_DISTRICT = 100;
	private static final int REQUEST_DEPART = 101;

	private static final String REG_EMAIL = "^([a-zA-Z0-9]+[_|\\-|\\.]?)*[a-zA-Z0-9]+@([a-zA-Z0-9]+[_|\\-|\\.]?)*[a-zA-Z0-9]+\\.[a-zA-Z]{2,3}$";
	/**
	 * Exactly 11 digits: a 1, then one of 3, 4, 5, 7, 8 or 9, then nine more digits; e.g.
	 * "13912345678" passes and "12912345678" fails on its second digit.
	 */
	private static final String REG_PHONE = "^1[345789][0-9]{9}$";

	/**
	 * These ids and names are set by loadUserInfo or by the pickers, and updateUserInfo sends them
	 * instead of the label text.
	 */
	private String mDistrictId;
	private String mDeptId;
	private String mDeptName;
	private String mHospital;
	private String mHospitalId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		certsValue.clear();
		// The indices must follow the order of R.array.certificate, because loadUserInfo uses them
		// to pick the label; e.g. "PSPT" shows certs[1].
		certsValue.put("CERT", 0);
		certsValue.put("PSPT", 1);
		certsValue.put("OFCR", 2);
		certsPostion.clear();
		certsPostion.put(0, "CERT");
		certsPostion.put(1, "PSPT");
		certsPostion.put(2, "OFCR");

		setContentView(R.layout.person_main);
		setDefaultLeftListener();
		setTitle(R.string.menu_persion);
		setRightString(R.string.save);
		setRightListener(this);

		reg_keshi = (TextView) findViewById(R.id.reg_keshi);
		reg_email = (EditText) findViewById(R.id.reg_email);
		reg_ic = (EditText) findViewById(R.id.reg_ic);

		reg_address = (EditText) findViewById(R.id.reg_address);
		reg_real_name = (EditText) findViewById(R.id.reg_real_name);
		certificate_type = (TextView) findViewById(R.id.certificate_type);
		certificate_num = (EditText) findViewById(R.id.certificate_num);
		company = (TextView) findViewById(R.id.company);
		phone = (EditText) findViewById(R.id.phone);

		// These two labels open pickers instead of taking typed input.
		company.setOnClickListener(this);
		reg_keshi.setOnClickListener(this);

		// The form starts empty and is filled asynchronously when the getUserInfo reply arrives.
		loadUserInfo();
	}

	private void loadUserInfo() {
		BaseAsyncHttpClient operate = new BaseAsyncHttpClient(this);
		BaseAsyncHttpResponseHandler responseHandler = new BaseAsyncHttpResponseHandler(
				this) {
			@Override
			public void parseData(int statusCode, JsonObject data) {
				super.parseData(statusCode, data);
				Gson gson = new Gson();
				// Gson returns null when the reply has no "user" member, and in that case the form
				// stays empty.
				User user = gson.fromJson(data.get("user"), User.class);
				if (user != null) {
					reg_email.setText(user.email);
					reg_address.setText(user.address);
					reg_ic.setText(user.ic_card_id);
					reg_real_name.setText(user.real_name);
					String[] certs = getResources().getStringArray(
							R.array.certificate);
					// An unknown or missing type leaves the field empty.
					if (certsValue.containsKey(user.identity_type))
						certificate_type.setText(certs[certsValue
								.get(user.identity_type)]);
					certificate_num.setText(user.identity_value);
					reg_keshi.setText(user.department_name);
					phone.setText(user.phone);
					company.setText(user.hsp_name);

					// The loaded ids are kept so that a save without new picks still sends the
					// current hospital, district and department.
					mDistrictId = user.county_id;
					mHospital = user.hsp_name;
					mHospitalId = user.hsp_id;
					mDeptId = user.department_id;
					mDeptName = user.department_name;
					// A bound card disables these views, so they take no edits and the two picker
					// labels no longer respond to clicks.
					if (user.is_bind_card) {
						company.setEnabled(false);
						phone.setEnabled(false);
						reg_address.setEnabled(false);
						reg_keshi.setEnabled(false);
					}

				}
			}
		};
		responseHandler.showMessageTips(false);
		RequestParams params = new RequestParams();
		operate.getByMethod("getUserInfo", params, responseHandler);
	}

	private void updateUserInfo() {
		BaseAsyncHttpClient operate = new BaseAsyncHttpClient(this);
		BaseAsyncHttpResponseHandler responseHandler = new BaseAsyncHttpResponseHandler(
				this) {
			@Override
			public void parseData(int statusCode, JsonObject data) {
				super.parseData(statusCode, data);
				// super.parseData runs first. Only CODE_SUCCESS counts as saved; any other code
				// shows the failure toast.
				if (getStatusCode() == CODE_SUCCESS)
					Toast.makeText(PersonActivity.this,
							R.string.user_update_success, Toast.LENGTH_LONG)
							.show();
				else
					Toast.makeText(PersonActivity.this,
							R.string.user_update_fail, Toast.LENGTH_LONG)
							.show();
			}
		};
		responseHandler.showMessageTips(false);
		RequestParams params = new RequestParams();
		// Optional values are added only when non-empty, so a blank field is left out of the
		// request instead of being sent as an empty string; county_id and phone are always put.
		if (!TextUtils.isEmpty(reg_address.getText()))
			params.put("address", reg_address.getText().toString());
		params.put("county_id", mDistrictId);
		if (!TextUtils.isEmpty(mHospital))
			params.put("hsp_name", mHospital);
		if (!TextUtils.isEmpty(mHospitalId))
			params.put("hsp_id", mHospitalId);
		if (!TextUtils.isEmpty(mDeptId))
			params.put("department_id", mDeptId);
		if (!TextUtils.isEmpty(mDeptName))
			params.put("dept_name", mDeptName);
		if (!TextUtils.isEmpty(reg_email.getEditableText().toString()))
			params.put("email", reg_email.getEditableText().toString());
		if (!TextUtils.isEmpty(reg_ic.getEditableText().toString()))
			params.put("ic_card_id", reg_ic.getEditableText().toString());
		params.put("phone", phone.getText().toString());
		if (!TextUtils.isEmpty(certificate_num.getEditableText().toString()))
			params.put("identity_value", certificate_num.getEditableText()
					.toString());
		if (!TextUtils.isEmpty(reg_real_name.getEditableText().toString()))
			params.put("real_name", reg_real_name.getEditableText().toString());
		operate.getByMethod("updateUserInfo", params, responseHandler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker changes nothing here, so the label and ids keep whatever was cleared
		// or set earlier.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_DISTRICT) {
				// Clears any error left by a failed save check, now that a hospital has been
				// chosen.
				company.setError(null);
				mDistrictId = data.getStringExtra("district_id");
				company.setText(data.getStringExtra("company"));
				mHospital = data.getStringExtra("hospital");
				mHospitalId = data.getStringExtra("hospital_id");
			} else if (requestCode == REQUEST_DEPART) {
				// The department id and name are both kept for the request, and the name also
				// becomes the label text.
				mDeptId = data.getStringExtra("keshi_id");
				mDeptName = data.getStringExtra("keshi_name");
				reg_keshi.setText(data.getStringExtra("keshi_name"));
				reg_keshi.setError(null);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Save runs its checks in order, and the first failing field gets the error and focus;
		// updateUserInfo runs only when every check passes.
		case R.id.right:
			// Both branches require a hospital name, so a hospital id that is set without a name
			// still stops the save.
			if (!TextUtils.isEmpty(mHospitalId)) {
				if (TextUtils.isEmpty(mHospital)) {
					company.setError(getString(R.string.tip_reg_company));
					company.requestFocus();
					break;
				}
			} else {
				if (TextUtils.isEmpty(mHospital)) {
					company.setError(getString(R.string.tip_reg_company));
					company.requestFocus();
					break;
				}
			}
			if (TextUtils.isEmpty(reg_keshi.getText())) {
				reg_keshi.setError(getString(R.string.tip_reg_company));
				reg_keshi.requestFocus();
			}
			reg_keshi.setError(null);
			// Both a district id and a department id are required, and a missing one is reported
			// on the department field.
			if (TextUtils.isEmpty(mDistrictId)) {
				reg_keshi.setError(getString(R.string.tip_reg_company));
				reg_keshi.requestFocus();
			} else if (TextUtils.isEmpty(mDeptId)) {
				reg_keshi.setError(getString(R.string.tip_reg_company));
				reg_keshi.requestFocus();
			} else {
				if (TextUtils.isEmpty(phone.getText())) {
					phone.setError(getString(R.string.tip_reg_phone));
					phone.requestFocus();
				} else if (!phone.getText().toString().matches(REG_PHONE)) {
					phone.setError(getString(R.string.tip_reg_phone));
					phone.requestFocus();
				} else {
					reg_address.setError(null);
					// Address is required at this point, even though updateUserInfo adds it only
					// when non-empty.
					if (TextUtils.isEmpty(reg_address.getText().toString())) {
						reg_address
								.setError(getString(R.string.tip_reg_address));
						reg_address.requestFocus();
					} else {
						// Email is optional: an empty field passes, and only a non-empty one must
						// match REG_EMAIL.
						if (!TextUtils.isEmpty(reg_email.getText())
								&& !reg_email.getText().toString()
										.matches(REG_EMAIL)) {
							reg_email.setError(getString(R.string.tip_reg_email));
							reg_email.requestFocus();
						} else {
							updateUserInfo();
						}
					}
				}
			}
			break;
		case R.id.company:
			// The name and district are cleared before the picker opens, so if the user backs out,
			// the next save fails the hospital check until a new pick is made.
			mHospital = null;
			mDistrictId = null;
			Intent intent = new Intent(PersonActivity.this,
					DistrictActivity.class);
			startActivityForResult(intent, REQUEST_DISTRICT);
			break;
		case R.id.reg_keshi:
			// The department reply comes back through onActivityResult under REQUEST_DEPART.
			Intent keshiIntent = new Intent(PersonActivity.this,
					KeshiActivity.class);
			startActivityForResult(keshiIntent, REQUEST_DEPART);
			break;
		}
	}
}
