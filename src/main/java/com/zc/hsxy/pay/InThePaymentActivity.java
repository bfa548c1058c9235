package com.zc.hsxy.pay;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.BuildConfig;
import com.zc.hsxy.R;

import java.text.DecimalFormat;

/**
 * 支付中：显示待付订单；支付服务在此不可用，订单保持未支付
 */
public class InThePaymentActivity extends BaseActivity {
	/**
	 * 微信支付的 AppId，WXPayEntryActivity 用它接收支付结果
	 */
	public static String mAppid = BuildConfig.WXAppId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_in_the_payment);
		setTitleText(R.string.in_the_payment_title);
		Intent intent = getIntent();
		String number = intent.getStringExtra("dealNumber");
		((TextView) findViewById(R.id.tv_pay_name)).setText(intent.getStringExtra("name"));
		((TextView) findViewById(R.id.tv_pay_deal_number)).setText(number != null ? number : intent.getStringExtra("orderNum"));
		((TextView) findViewById(R.id.tv_pay_money)).setText(getString(R.string.pay_commodity_details_yang)
				+ new DecimalFormat(getString(R.string.pay_commodity_details_format)).format(intent.getDoubleExtra("money", 0)));
	}
}
