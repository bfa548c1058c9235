package com.zc.hsxy.store.activity;

import android.os.Bundle;

import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

/**
 * 商城搜索；isShop 为 true 时从店铺列表进入，搜索店铺
 */
public class StoreSearchActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getIntent().getBooleanExtra("isShop", false) ? R.string.store_search_shop : R.string.store_search_goods);
	}
}
