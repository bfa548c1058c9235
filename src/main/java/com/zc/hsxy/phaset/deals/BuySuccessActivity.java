/*
 * Confirmation screen for a group-buy order paid offline: shows the long extra orderId, 0 when
 * absent, through the buy_success_order_id format string.
 */
package com.zc.hsxy.phaset.deals;

import android.os.Bundle;
import android.widget.TextView;

import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

/**
 * 团购下单成功（线下支付）
 */
public class BuySuccessActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_success);
		setTitleText(R.string.buy_success_title);
		((TextView) findViewById(R.id.tv_order_id)).setText(getString(R.string.buy_success_order_id, getIntent().getLongExtra("orderId", 0)));
	}
}
