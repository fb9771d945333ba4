/*
 * Opens a courseware page in a JavaScript-enabled WebView, from the downloaded file when
 * FileDownloadHelper reports it can play locally, otherwise from play_address. When a page
 * finishes loading, a courseware still at study_status 0 is synced as studying. On destroy, a
 * locally played file is relocked.
 */
package com.valvavan.app;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvavan.app.beans.Ware;
import com.valvavan.app.util.CommonMethodHelper;
import com.valvavan.app.util.Const;
import com.valvavan.app.util.FileDownloadHelper;
import com.valvavan.app.util.Md5FileNameGenerator;

/**
 * 网页课件：用 WebView 打开课件（已下载的打开本地文件，否则打开 play_address），页面加载完成后同步学习状态
 */
public class HtmlActivity extends BaseActivity {

	public static final String WARE = "ware";

	private WebView mWebView;
	private Ware mWare;
	private boolean isPlayLocal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html_main);
		setDefaultLeftListener();
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// 与幻灯片、视频课件相同：未学状态的课件打开后同步为在学
				if (mWare.study_status == 0) {
					CommonMethodHelper.getInstance().syncStudyedCourseToServer(
							mWare.course_id, mWare.id, "0", Const.SYNC_TYPE_STUDYING, true);
				}
			}
		});
		mWare = (Ware) getIntent().getSerializableExtra(WARE);
		if (mWare != null) {
			setTitle(mWare.name);
			isPlayLocal = FileDownloadHelper.getInstance().isPlayInLocal(mWare);
			// The local name is the MD5 of download_url plus Const.SUFFIX indexed by the
			// courseware type, so the file is found only under the name it was downloaded with.
			mWebView.loadUrl(isPlayLocal ? "file:///sdcard/valvavan/"
					+ Md5FileNameGenerator.generate(mWare.download_url)
					+ Const.SUFFIX[mWare.type] : mWare.play_address);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 与幻灯片课件相同：本地播放的课件关闭时重新加密
		if (isPlayLocal) {
			FileDownloadHelper.relockWare(mWare);
		}
	}
}
