/*
 * Loads a cashier page for the order from the server (TaskOrMethod_GetWay) into a WebView and
 * watches its navigation. The payment-result link opens the order page; other links go first to
 * the CMB keyboard helper, then to default WebView handling.
 */
package com.zc.hsxy.pay;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.R;
import com.zc.hsxy.StorePayFinishActivity;
import com.zc.hsxy.base.TaskActivity;

import org.json.JSONObject;

import java.util.HashMap;

import cmb.pb.util.CMBKeyboardFunc;

/**
 * 网页收银台：按支付单号/订单号向服务器取收银台页面 (TaskOrMethod_GetWay) 并显示；页面的支付完成链接进入订单页
 */
public class PayWebActivity extends TaskActivity {
	private WebView mWebView;

	@Override
	protected void setupLayoutSubview() {
		setContentView(R.layout.activity_pay_web);
		setTitleText(R.string.pay_web_title);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 支付完成页的链接：带支付单号进入订单页
				if (url.toLowerCase().startsWith("localaccesshsej://paymentresult")) {
					// The scheme check is case-insensitive, but dealNumber is read from the
					// original url, so its value keeps its case.
					startActivity(new Intent(mContext, StorePayFinishActivity.class).putExtra("dealNumber", Uri.parse(url).getQueryParameter("dealNumber")));
					finish();
					return true;
				}
				// HandleUrlCall returning true means the helper consumed the link; otherwise the
				// default WebViewClient decision applies.
				return new CMBKeyboardFunc(PayWebActivity.this).HandleUrlCall(mWebView, url) || super.shouldOverrideUrlLoading(view, url);
			}
		});
		HashMap<String, Object> params = new HashMap<>();
		for (String key : new String[]{"dealNumber", "orderNum"})
			if (getIntent().getStringExtra(key) != null)
				params.put(key, getIntent().getStringExtra(key));
		// The pay type comes from the extra named pay_type and defaults to 0.
		params.put("payType", getIntent().getIntExtra("pay_type", 0));
		params.put("money", getIntent().getDoubleExtra("money", 0));
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetWay, params, this);
	}

	@Override
	protected void taskSucceed(TaskType type, JSONObject result) {
		removeDialogCustom();
		if (result != null) {
			// The returned html field is loaded as a string with an empty base URL.
			mWebView.loadDataWithBaseURL("", result.optString("html"), "text/html", "UTF-8", "");
		}
	}
}
