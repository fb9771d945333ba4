/*
 * Same WebView page as the news tab, overriding only getUrl to load Const.HELP_URL.
 */
package com.valvavan.app.fragment;

import com.valvavan.app.util.Const;

/**
 * 帮助页：与新闻页相同的 WebView，打开 Const.HELP_URL
 */
public class HelpFragment extends NewsFragment {

	public static HelpFragment newIntance() {
		return new HelpFragment();
	}

	@Override
	protected String getUrl() {
		return Const.HELP_URL;
	}
}
