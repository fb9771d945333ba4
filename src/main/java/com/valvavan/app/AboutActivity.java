/*
 * Shows the about screen with the shared title bar and a back button, filling one text view with
 * the version label followed by Const.VERSION.
 */
package com.valvavan.app;

import android.os.Bundle;
import android.widget.TextView;

import com.valvavan.app.util.Const;

/**
 * 关于：显示应用版本
 */
public class AboutActivity extends BaseActivity {

	private TextView mVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_main);
		setTitle(R.string.menu_about);
		setDefaultLeftListener();
		mVersion = (TextView) findViewById(R.id.about_verison);
		mVersion.setText(getString(R.string.version) + Const.VERSION);
	}
}
