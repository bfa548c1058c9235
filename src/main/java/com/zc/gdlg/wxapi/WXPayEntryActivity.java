/*
 * Receives the WeChat SDK's callback after a WeChat payment and turns its result into UI feedback.
 * onCreate and onNewIntent both hand the launching intent to the same IWXAPI instance, which calls
 * back into onResp. Only pay responses are acted on: a cancel shows a toast, a success posts event
 * 33 through EventManager, and the activity then finishes.
 */
package com.zc.gdlg.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.model.EventManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zc.gdlg.R;
import com.zc.hsxy.pay.InThePaymentActivity;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "WXPayEntryActivity";

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weixin_pay_result_layout);

		// The API object is created and registered with the app id held in
		// InThePaymentActivity.mAppid before handleIntent, so the callback is parsed for that app.
		api = WXAPIFactory.createWXAPI(this, InThePaymentActivity.mAppid);
		api.registerApp(InThePaymentActivity.mAppid);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Updating the stored intent keeps getIntent() consistent with the newest payment callback
		// when this activity is reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		// Responses of any other type are ignored and leave the activity open; finish() is reached
		// only for pay responses.
		if (resp.getType() == com.tencent.mm.opensdk.constants.ConstantsAPI.COMMAND_PAY_BY_WX) {
			Log.d("weixin_pay", "onPayFinish, errCode = " + resp.errCode);
			switch (resp.errCode) {
			// In the SDK's error codes, -2 is a user cancel and 0 is success.
			case -2:
				Toast.makeText(this, getString(R.string.cancelpay), Toast.LENGTH_SHORT).show();
				break;
			case -1:
				break;
			case 0:
				EventManager.getInstance().sendMessage(33, new Object());
				break;
			}
			finish();
		}
	}
}
