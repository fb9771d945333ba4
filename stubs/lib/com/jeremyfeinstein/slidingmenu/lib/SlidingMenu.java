// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which no package
// registry serves. Own code written from the app's calls (MainActivity): it wraps the activity's
// content and keeps the menu layout on the right, hidden until showMenu().
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu extends FrameLayout {
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_CONTENT = 1;

	// mAbove holds the activity's content; mBehind covers it while the menu shows: a strip on the
	// left (taps there close the menu) and mMenu on the right with the menu layout.
	private FrameLayout mAbove;
	private LinearLayout mBehind;
	private View mMargin;
	private FrameLayout mMenu;

	// Kept only; a plain show/hide does not use them.
	private int mMode = RIGHT;
	private int mShadowWidth;
	private float mBehindScrollScale;
	private float mFadeDegree;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;

	public SlidingMenu(Context context) {
		super(context);
		mAbove = new FrameLayout(context);
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mBehind = new LinearLayout(context);
		mBehind.setOrientation(LinearLayout.HORIZONTAL);
		mBehind.setVisibility(View.GONE);
		mMargin = new View(context);
		mMargin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent();
			}
		});
		mBehind.addView(mMargin, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
		mMenu = new FrameLayout(context);
		mMenu.setClickable(true);
		mBehind.addView(mMenu, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	/** Width of the content strip left visible beside the open menu. */
	public void setBehindOffsetRes(int resId) {
		mMargin.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
		mMargin.requestLayout();
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	/** Moves the views of the activity's content into this view and puts this view in their place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			mAbove.addView(child);
		}
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		mMenu.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, mMenu, true);
	}

	public void showMenu() {
		mBehind.setVisibility(View.VISIBLE);
	}

	public void showContent() {
		mBehind.setVisibility(View.GONE);
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	public boolean isMenuShowing() {
		return mBehind.getVisibility() == View.VISIBLE;
	}
}
