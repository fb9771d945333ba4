/*
 * CheckedTextView that flips its own checked state on every click.
 */
package com.valvavan.app.wdiget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

/**
 * 点击时切换选中状态的 CheckedTextView，点击监听中读到的已是切换后的状态
 */
public class ClickableCheckedTextView extends CheckedTextView {

	public ClickableCheckedTextView(Context context) {
		super(context);
	}

	public ClickableCheckedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClickableCheckedTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean performClick() {
		// Toggled before super.performClick calls the listener, so an unchecked view is already
		// checked when the listener runs.
		toggle();
		return super.performClick();
	}
}
