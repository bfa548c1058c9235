package com.zc.hsxy.store.activity;

import android.os.Bundle;

import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

/**
 * 商品详情；调用方把商品 id 放在 "shopId" 里
 */
public class StoreGoodsMoreDetailsActivity extends BaseActivity {
	protected String mGoodsId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.store_goods_details_title);
		mGoodsId = getIntent().getStringExtra("shopId");
	}
}
