package com.zc.hsxy.phaset.deals;

import android.os.Bundle;

import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

/**
 * 团购详情；"id" 有的调用方传 long，有的传 int
 */
public class GroupBuyDetailActivity extends BaseActivity {
	protected long mId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.group_buy_detail_title);
		Object id = getIntent().getExtras() == null ? null : getIntent().getExtras().get("id");
		mId = id instanceof Number ? ((Number) id).longValue() : 0;
	}
}
