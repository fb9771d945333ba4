/*
 * Inflates a layout holding one WebView and loads a JavaScript-enabled page into it once the view
 * exists.
 */
package com.valvavan.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvavan.app.R;
import com.valvavan.app.util.Const;

/**
 * 新闻页：用 WebView 打开 Const.NEWS_URL
 */
public class NewsFragment extends BaseFragment {
	private WebView mWebView;

	public static NewsFragment newIntance() {
		return new NewsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.news_main, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mWebView = (WebView) view.findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本 WebView 中打开
		mWebView.setWebViewClient(new WebViewClient());
		// Subclasses such as HelpFragment change the page by overriding getUrl, which is read here
		// once the view exists.
		mWebView.loadUrl(getUrl());
	}

	/**
	 * Hook for subclasses; the default is the news page.
	 */
	protected String getUrl() {
		return Const.NEWS_URL;
	}
}
