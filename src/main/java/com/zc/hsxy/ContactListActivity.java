package com.zc.hsxy;

import android.os.Bundle;

/**
 * 站内好友（分享给好友时打开，不带 extra）；好友列表没有对应的接口
 */
public class ContactListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.contactlist_title);
	}
}
