// Stand-in for the UMeng WeChat adapter (a sign-in/share service that can't be had here): WeChat never calls back, so the page closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.weixin.umengwx.a;
import com.umeng.weixin.umengwx.b;

public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

	public void a(b resp) {
		finish();
	}

	public void a(a req) {
	}
}
