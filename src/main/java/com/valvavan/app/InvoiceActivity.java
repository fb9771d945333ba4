/*
 * Lets the user choose whether an invoice is needed and, if so, enter its title, recipient, phone
 * and address, then hands the choice back to the caller as an activity result. onCreate reads
 * earlier values from the launching intent and prefills the form. The radio group listener keeps
 * isNeed in step with the checked button. The confirm click validates the fields only when an
 * invoice is needed, then returns RESULT_OK with the extras.
 */
package com.valvavan.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class InvoiceActivity extends BaseActivity {

	/**
	 * Extra keys used both by the launch intent that prefills the form and by the result intent,
	 * so both directions read and write the same names.
	 */
	public static final String INVOICE_IS_NEED = "invoice_is_need";
	public static final String INVOICE_TITLE = "invoice_title";
	public static final String INVOICE_RECIPIENT = "invoice_recipient";
	public static final String INVOICE_ADDRESS = "invoice_address";
	public static final String INVOICE_PHONE = "invoice_phone";
	public static final String INVOICE_CONTENT = "invoice_content";

	boolean isNeed = false;

	String mInvoiceTitle;

	String mInvoiceRecipient;

	String mInvoiceAddress;

	String mInvoicePhone;

	String mInvoiceContent;

	private RadioGroup mIsNeedGroup;

	private RadioButton mNeed;

	private RadioButton mNoNeed;

	private EditText mInvoiceTitleText;

	private EditText mPhone;

	private EditText mAddress;

	private EditText mRecipient;

	private TextView mContentValue;

	private TextView mSure;
	/**
	 * Position handed in under "pos" (0 when absent) and echoed back unchanged in every result.
	 */
	private int mPos = 0;

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent data = new Intent();
			// isNeed and pos go into every result, so choosing no invoice returns just these two
			// extras.
			data.putExtra(INVOICE_IS_NEED, isNeed);
			data.putExtra("pos", mPos);
			// Fields are checked in a fixed order: title, recipient, phone, address. The first
			// failure shows an error on that field, focuses it and returns without setting a
			// result, so the screen stays open.
			if (mNeed.isChecked()) {
				if (TextUtils.isEmpty(mInvoiceTitleText.getText())) {
					mInvoiceTitleText.setError(getString(R.string.invoice_title));
					mInvoiceTitleText.requestFocus();
					return;
				}
				mRecipient.setError(null);
				if (TextUtils.isEmpty(mRecipient.getText())) {
					mRecipient.setError(getString(R.string.invoice_recipient));
					mRecipient.requestFocus();
					return;
				}
				mPhone.setError(null);
				if (TextUtils.isEmpty(mPhone.getText())) {
					mPhone.setError(getString(R.string.tip_reg_phone));
					mPhone.requestFocus();
					return;
				} else if (!mPhone.getText().toString().matches(REG_PHONE)) {
					mPhone.setError(getString(R.string.tip_reg_phone));
					mPhone.requestFocus();
					return;
				}
				if (TextUtils.isEmpty(mAddress.getText())) {
					mAddress.setError(getString(R.string.invoice_address));
					mAddress.requestFocus();
					return;
				}
				data.putExtra(INVOICE_PHONE, mPhone.getText().toString());
				data.putExtra(INVOICE_RECIPIENT, mRecipient.getText().toString());
				data.putExtra(INVOICE_ADDRESS, mAddress.getText().toString());
				data.putExtra(INVOICE_TITLE, mInvoiceTitleText.getText().toString());
				// The content value is whatever the content view currently displays.
				data.putExtra(INVOICE_CONTENT, mContentValue.getText().toString());
			}
			setResult(RESULT_OK, data);
			finish();
		}

	};

	private RadioGroup.OnCheckedChangeListener mListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.invoice_no_need:

				// isNeed mirrors the checked button and is the value the click handler writes into
				// the result.
				isNeed = false;

				break;
			case R.id.invoice_need:

				isNeed = true;

				break;

			default:
				break;
			}

		}
	};
	private static final String REG_PHONE = "^1[345789][0-9]{9}$";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invoice_main);

		setDefaultLeftListener();

		setTitle(R.string.invoice_info);

		// Missing extras fall back to no invoice and null strings.
		isNeed = getIntent().getBooleanExtra(INVOICE_IS_NEED, false);

		mInvoiceTitle = getIntent().getStringExtra(INVOICE_TITLE);

		mInvoiceRecipient = getIntent().getStringExtra(INVOICE_RECIPIENT);

		mInvoiceAddress = getIntent().getStringExtra(INVOICE_ADDRESS);

		mInvoicePhone = getIntent().getStringExtra(INVOICE_PHONE);

		mInvoiceContent = getIntent().getStringExtra(INVOICE_CONTENT);

		mPos = getIntent().getIntExtra("pos", 0);

		mContentValue = (TextView) findViewById(R.id.invoice_content_value);
		mNoNeed = (RadioButton) findViewById(R.id.invoice_no_need);
		mNeed = (RadioButton) findViewById(R.id.invoice_need);
		mIsNeedGroup = (RadioGroup) findViewById(R.id.invoice_group);
		mInvoiceTitleText = (EditText) findViewById(R.id.invoice_title);
		mPhone = (EditText) findViewById(R.id.invoice_phone);
		mAddress = (EditText) findViewById(R.id.invoice_address);
		mRecipient = (EditText) findViewById(R.id.invoice_recipient);

		// Buttons are checked here, before the listener is attached at the end of onCreate, so
		// this initial check does not call mListener; isNeed already holds the value read from the
		// intent.
		if (!isNeed) {

			mNoNeed.setChecked(true);
		} else {
			mNeed.setChecked(true);
		}

		// Only non-empty values are prefilled; TextUtils.isEmpty treats a null extra as empty, so
		// absent fields keep the layout's initial text.
		if (!TextUtils.isEmpty(mInvoiceTitle)) {
			mInvoiceTitleText.setText(mInvoiceTitle);
		}

		if (!TextUtils.isEmpty(mInvoiceRecipient)) {
			mRecipient.setText(mInvoiceRecipient);
		}

		if (!TextUtils.isEmpty(mInvoiceAddress)) {
			mAddress.setText(mInvoiceAddress);
		}

		if (!TextUtils.isEmpty(mInvoicePhone)) {
			mPhone.setText(mInvoicePhone);
		}

		mIsNeedGroup.setOnCheckedChangeListener(mListener);

		mSure = (TextView) findViewById(R.id.invoice_confirm);
		mSure.setOnClickListener(mClickListener);

	}

}
