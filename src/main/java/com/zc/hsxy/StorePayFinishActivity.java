package com.zc.hsxy;

import android.os.Bundle;
import android.widget.TextView;

import com.util.Utils;
import com.zc.hsxy.store.activity.StoreOrderBaseActivity;

/**
 * 下单完成页：货到付款直接进入，网页支付带支付单号 dealNumber 返回
 */
public class StorePayFinishActivity extends StoreOrderBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_pay_finish);
		setTitleText(R.string.store_pay_finish_title);
		String dealNumber = getIntent().getStringExtra("dealNumber");
		if (!Utils.isTextEmpty(dealNumber))
			((TextView) findViewById(R.id.tv_deal_number)).setText(getString(R.string.store_pay_finish_deal_number, dealNumber));
	}
}
