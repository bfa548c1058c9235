/*
 * Shows a document: startActivity puts the file name and link into intent extras, and onCreate
 * shows the name as both title and label, then loads the link in a WebView.
 */
package com.common.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

/**
 * 文档预览（X5 文档阅读器的替身）：显示文件名，用 WebView 打开文档链接
 */
public class TbsReaderActivity extends BaseActivity {

	/**
	 * The extra keys "name" and "link" must match the ones onCreate reads.
	 */
	public static void startActivity(Context context, String name, String link) {
		Intent intent = new Intent(context, TbsReaderActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("link", link);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tbs_reader);
		String name = getIntent().getStringExtra("name");
		setTitleText(name);
		((TextView) findViewById(R.id.tv_file_name)).setText(name);
		WebView webView = (WebView) findViewById(R.id.webview);
		// Setting a plain WebViewClient keeps link navigation inside this WebView instead of
		// handing it to an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("link"));
	}
}
