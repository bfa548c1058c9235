/*
 * Shows the order passed in the intent, asks the server for its payment state and reacts to the
 * reply. A paid order fires events 52 and 65, opens the order page when a deal number exists, and
 * closes the screen. An unpaid WeChat order starts one WeChat payment request. A handler
 * registered on EventManager reruns the query when event 33 arrives, and onDestroy removes that
 * handler again.
 */
package com.zc.hsxy.pay;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zc.hsxy.BuildConfig;
import com.zc.hsxy.R;
import com.zc.hsxy.StorePayFinishActivity;
import com.zc.hsxy.base.TaskActivity;

import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 支付中：显示待付订单并向服务器查询支付状态（支付服务在此不可用，订单保持未支付）；微信支付（payType 7）
 * 未支付时向微信发起支付，结果回到 WXPayEntryActivity；微信回调（事件 33）后再查一次，已支付则发出事件 52、65 并进入订单页
 */
public class InThePaymentActivity extends TaskActivity {
	/**
	 * 微信支付的 AppId，WXPayEntryActivity 用它接收支付结果
	 */
	public static String mAppid = BuildConfig.WXAppId;
	private Handler mEventHandler;
	private IWXAPI mWXApi;

	@Override
	protected void setupLayoutSubview() {
		setContentView(R.layout.activity_in_the_payment);
		setTitleText(R.string.in_the_payment_title);
		Intent intent = getIntent();
		// The number shown prefers dealNumber and falls back to orderNum, matching the keys that
		// queryStatus sends.
		String number = intent.getStringExtra("dealNumber");
		((TextView) findViewById(R.id.tv_pay_name)).setText(intent.getStringExtra("name"));
		((TextView) findViewById(R.id.tv_pay_deal_number)).setText(number != null ? number : intent.getStringExtra("orderNum"));
		((TextView) findViewById(R.id.tv_pay_money)).setText(getString(R.string.pay_commodity_details_yang)
				+ new DecimalFormat(getString(R.string.pay_commodity_details_format)).format(intent.getDoubleExtra("money", 0)));
		// Kept in a field so onDestroy can unregister the same handler from the app-wide
		// EventManager.
		EventManager.getInstance().setHandlerListenner(mEventHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 33：微信支付回调成功
				if (msg.what == 33)
					queryStatus();
			}
		});
		queryStatus();
	}

	private void queryStatus() {
		HashMap<String, Object> params = new HashMap<>();
		// Sends each of dealNumber and orderNum that the intent carries; both go when both are
		// present.
		for (String key : new String[]{"dealNumber", "orderNum"})
			if (getIntent().getStringExtra(key) != null)
				params.put(key, getIntent().getStringExtra(key));
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_OrdersGetOrders, params, this);
	}

	@Override
	protected void taskSucceed(TaskType type, JSONObject result) {
		removeDialogCustom();
		if (result != null) {
			boolean paid = result.optInt("payStatus") == 1;
			((TextView) findViewById(R.id.tv_pay_status)).setText(paid ? R.string.in_the_payment_paid : R.string.in_the_payment_unpaid);
			if (paid) {
				EventManager.getInstance().sendMessage(52, new Object());
				EventManager.getInstance().sendMessage(65, new Object());
				// Without a deal number no order page opens, but the screen still finishes.
				if (getIntent().getStringExtra("dealNumber") != null)
					startActivity(new Intent(mContext, StorePayFinishActivity.class).putExtra("dealNumber", getIntent().getStringExtra("dealNumber")));
				finish();
			} else if (getIntent().getIntExtra("payType", 0) == 7 && mWXApi == null && result.optJSONArray("items").length() > 0) {
				JSONObject order = result.optJSONArray("items").optJSONObject(0);
				PayReq req = new PayReq();
				req.appId = mAppid;
				// Uses the first item's dealNumber, or its orderNum when dealNumber is absent.
				req.prepayId = order.optString("dealNumber", order.optString("orderNum"));
				mWXApi = WXAPIFactory.createWXAPI(this, mAppid);
				mWXApi.sendReq(req);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventManager.getInstance().removeHandlerListenner(mEventHandler);
	}
}
