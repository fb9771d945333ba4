/*
 * Recovers forgotten account details from a real name, an identity document type chosen in a
 * spinner, and a document number. onClick validates the inputs and then calls retrieve, which
 * sends them to the server's retrivePassword method. On success, the returned user name and
 * password are shown in a dialog that cannot be cancelled. Its login button hands both values back
 * to the calling activity with RESULT_OK, while its return button just closes the screen.
 */
package com.valvavan.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valvavan.app.net.BaseAsyncHttpClient;
import com.valvavan.app.net.BaseAsyncHttpResponseHandler;
import com.valvavan.app.util.Const;
import com.valvavan.app.util.IDCard;
import com.loopj.android.http.RequestParams;

public class RetrieveActivity extends BaseActivity implements View.OnClickListener {

	private EditText reg_real_name;
	private Spinner certificate_type;
	private EditText certificate_num;
	
	/**
	 * Codes sent as identity_type, indexed by the spinner's selected position, so the spinner
	 * entries must stay in this order and count; position 0 is the type that onClick checks with
	 * IDCard.
	 */
	private String[] certs={"CERT","PSPT","OFCR"};
    
	private static final String REG_CERT_ARMY = "政字第(\\d{8})号";
	private static final String REG_CERT_PASSPORT = "^1[45][0-9]{7}|G[0-9]{8}|P[0-9]{7}|S[0-9]{7,8}|D[0-9]+$";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retrieve_main);
		setTitle(R.string.tip_retrieve);
		setDefaultLeftListener();
		
		reg_real_name = (EditText) findViewById(R.id.reg_real_name);
		certificate_type = (Spinner) findViewById(R.id.certificate_type);
		certificate_num = (EditText) findViewById(R.id.certificate_num);

		TextView retrieve = (TextView) findViewById(R.id.retrieve);
		retrieve.setOnClickListener(this);

	}
	private void retrieve(){
		BaseAsyncHttpClient operate = new BaseAsyncHttpClient(this);

		RequestParams params = new RequestParams();
		params.put("real_name", reg_real_name.getText().toString());
		// The selected position indexes certs directly, so it must stay between 0 and 2, or the
		// array access throws.
		params.put("identity_type", certs[certificate_type.getSelectedItemPosition()]);
		params.put("identity_value", certificate_num.getText().toString());

		operate.getByMethod("retrivePassword", params,
				new BaseAsyncHttpResponseHandler(this) {
					@Override
					public void parseData(int code, JsonObject data) {
						super.parseData(code, data);

						if (getStatusCode() == CODE_SUCCESS) {
							// The success data must carry user_name and password strings; both are
							// held in final variables so the dialog's listeners can use them.
							final String name = data.get("user_name")
									.getAsString();
							final String password = data.get("password")
									.getAsString();
							RetrieveActivity.this.showDialog(name, password);

						}

					}

				});
	}
	/**
	 * Width is a fixed fraction of the screen width stored on DoctorApplication, so the dialog
	 * scales with the device. Because setCancelable(false) blocks back and outside taps, only the
	 * two buttons in the layout can close it.
	 */
	protected void showDialog(final String name, final String password) {

		final Dialog dialog = new Dialog(this, R.style.AppTheme_dailog);
		Window dialogWindow = dialog.getWindow();
		dialog.setContentView(R.layout.retrieve_dialog_layout);
		dialog.setCancelable(false);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = (int) (((DoctorApplication) getApplicationContext()).mWidth * Const.DIALOG_WIDTH_FACTOR);
		dialogWindow.setAttributes(lp);

		TextView userName = (TextView) dialog.getWindow().getDecorView()
				.findViewById(R.id.user_name);
		TextView userPwd = (TextView) dialog.getWindow().getDecorView()
				.findViewById(R.id.user_password);

		userName.setText(name);
		userPwd.setText(password);

		TextView ok = (TextView) dialog.getWindow().getDecorView()
				.findViewById(R.id.dialog_login);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Reuses the intent that started this activity as the result, adding the recovered
				// values under userName and password for the caller to read.
				Intent intent = getIntent();
				intent.putExtra("userName", name);
				intent.putExtra("password", password);
				setResult(Activity.RESULT_OK, intent);
				RetrieveActivity.this.finish();
			}
		});

		TextView str_return = (TextView) dialog.getWindow().getDecorView()
				.findViewById(R.id.dialog_return);
		str_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes without setting a result, so the caller sees RESULT_CANCELED unless a
				// result was set earlier.
				dialog.dismiss();
				RetrieveActivity.this.finish();
			}
		});
		dialog.show();

	}
	@Override
	public void onClick(View v) {
		// The name and the number must both be non-empty before the number is checked according to
		// the chosen type.
		if (TextUtils.isEmpty(reg_real_name.getText())) {
			reg_real_name.setError(getString(R.string.tip_reg_real_name));
			reg_real_name.requestFocus();
		} else if (TextUtils.isEmpty(certificate_num.getText())) {
			certificate_num.setError(getString(R.string.tip_reg_certificate));
			certificate_num.requestFocus();
		} else {
			// Position 0 runs IDCard.IDCardValidate on the lower-cased number, which returns "YES"
			// when the number is valid and otherwise a message that becomes the field error. Other
			// types are only rejected when Const.isIncludeSpecialChar reports special characters.
			if (certificate_type.getSelectedItemPosition() == 0) {
				String result = IDCard.IDCardValidate(certificate_num
						.getText().toString().toLowerCase());
				if (!"YES".equals(result)) {
					certificate_num.setError(result);
					certificate_num.requestFocus();
					return;
				}
			} else {
				if (Const.isIncludeSpecialChar(certificate_num.getText().toString())) {
					certificate_num.setError(getString(R.string.tip_reg_certificate));
					certificate_num.requestFocus();
					return;
				}
			}
			
			// Reached only after the check for the selected type has passed.
			retrieve();

		}
		
	}
}
