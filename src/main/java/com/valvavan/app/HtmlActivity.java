package com.valvavan.app;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvavan.app.beans.Ware;

/**
 * 网页课件：用 WebView 打开课件的 play_address
 */
public class HtmlActivity extends BaseActivity {

	public static final String WARE = "ware";

	private WebView mWebView;
	private Ware mWare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html_main);
		setDefaultLeftListener();
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		mWare = (Ware) getIntent().getSerializableExtra(WARE);
		if (mWare != null) {
			setTitle(mWare.name);
			mWebView.loadUrl(mWare.play_address);
		}
	}
}
