/*
 * Base for the app's screens: it hides the window title, keeps the DoctorApplication and support
 * FragmentManager for subclasses, and drives a title bar that each layout must contain (title,
 * left, right, right_img, right_text). The title-bar helpers look views up by ID, so they work
 * only after the subclass has called setContentView.
 */
package com.valvavan.app;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 所有界面的基类：持有 Application、Fragment 管理器，并驱动布局中 include 的标题栏（main_title）。
 */
public class BaseActivity extends FragmentActivity {
	protected DoctorApplication mApplication;
	protected FragmentManager mManager;
	protected FragmentTransaction mTransaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which is why subclasses call super.onCreate before
		// inflating their layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mApplication = (DoctorApplication) getApplication();
		mManager = getSupportFragmentManager();
	}

	@Override
	public void setTitle(int titleId) {
		// Overriding the framework's setTitle(int) routes resource titles to the title bar's text
		// view instead of the window title.
		setTitle(getString(titleId));
	}

	public void setTitle(String title) {
		((TextView) findViewById(R.id.title)).setText(title);
	}

	public void setLeftBg(int resId) {
		findViewById(R.id.left).setBackgroundResource(resId);
	}

	public void setRightBg(int resId) {
		ImageView img = (ImageView) findViewById(R.id.right_img);
		img.setImageResource(resId);
		img.setVisibility(View.VISIBLE);
		// Shows the container too, so calling this alone is enough to make the right button
		// appear.
		findViewById(R.id.right).setVisibility(View.VISIBLE);
	}

	public void setLeftListener(View.OnClickListener listener) {
		View left = findViewById(R.id.left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(listener);
	}

	public void setRightListener(View.OnClickListener listener) {
		View right = findViewById(R.id.right);
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(listener);
	}

	public void setDefaultLeftListener() {
		setLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Default left button simply closes the screen, acting as back.
				finish();
			}
		});
	}

	public void setRightString(int resId) {
		getRightTextTextView().setText(resId);
		getRightTextTextView().setVisibility(View.VISIBLE);
		findViewById(R.id.right).setVisibility(View.VISIBLE);
	}

	public TextView getRightTextTextView() {
		return (TextView) findViewById(R.id.right_text);
	}
}
