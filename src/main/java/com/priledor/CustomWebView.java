/*
 * WebView that renders HTML strings and exposes resume and pause wrappers for the host screen's
 * lifecycle.
 */
package com.priledor;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 显示 html 片段的 WebView，随界面暂停/恢复
 */
public class CustomWebView extends WebView {

	public CustomWebView(Context context) {
		super(context);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadUrlHtml(Context context, String html) {
		// No base URL is given, so relative links in the HTML are not resolved against any site.
		loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}

	public void onCusResume() {
		onResume();
	}

	public void onCusPause(Context context) {
		onPause();
	}
}
