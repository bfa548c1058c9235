/*
 * An activity that adds no behaviour of its own: its creation and both single-letter callback
 * overrides pass straight to WXCallbackActivity.
 */
package com.zc.gdlg.wxapi;

import android.os.Bundle;

import com.umeng.socialize.weixin.view.WXCallbackActivity;
import com.umeng.weixin.umengwx.a;
import com.umeng.weixin.umengwx.b;

/**
 * 微信客户端回调activity示例
 */
public class WXEntryActivity extends WXCallbackActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void a(b arg0) {
		super.a(arg0);
	}

	@Override
	public void a(a arg0) {
		super.a(arg0);
	}

	
}
