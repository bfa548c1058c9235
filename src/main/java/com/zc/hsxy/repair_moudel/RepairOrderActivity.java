/*
 * Base class for repair order detail screens. Subclasses provide the layout and init, and init
 * must set mId and mCommonRepairOrderView before loadData and taskSucceed use them. The order is
 * loaded once in onCreate and loaded again whenever EventManager delivers message code 65 to the
 * registered handler, which is removed again in onDestroy. A loaded order fills the shared view
 * and is then passed to setup; a save-order reply instead opens a payment screen with the order's
 * payment extras.
 */
package com.zc.hsxy.repair_moudel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.zc.hsxy.R;
import com.zc.hsxy.pay.CommodityDetails;
import com.zc.hsxy.pay.PayWebActivity;
import com.zc.hsxy.repair_moudel.model.GetRepairOrderResultBean;
import com.zc.hsxy.repair_moudel.view.CommonRepairOrderView;

import org.json.JSONObject;

public abstract class RepairOrderActivity extends UpLoadingImgActivity {
	protected String mId;
	protected CommonRepairOrderView mCommonRepairOrderView;
	/**
	 * This screen's own handler, registered in onCreate and removed in onDestroy.
	 */
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init runs right after the layout is set and before loadData, which reads mId at once.
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		init();
		setTitleText(getString(R.string.repair_detail));
		showDialogCustom(1001);
		loadData();
		// Built with no Looper argument inside onCreate, so messages are handled on the main
		// thread, where calling loadData and later UI updates is allowed.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what==65){
					loadData();
				}
			}
		};
		EventManager.getInstance().setHandlerListenner(handler);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops EventManager from sending reload messages to a screen that has been
		// closed.
		EventManager.getInstance().removeHandlerListenner(handler);
	}
	
	protected  void loadData(){
		// 网络请求
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_GetRepairOrder,
				DataLoader.getInstance().getRepairOrderParams(
						mId), this);
	}

	/**
	 * 布局id
	 */
	protected abstract int getLayoutId();

	protected abstract void init();

	protected abstract void setup(GetRepairOrderResultBean data);

	/**
	 * 任务完成 成功
	 *
	 */
	@Override
	protected void taskSucceed(TaskType taskType, JSONObject result) {
		removeDialogCustom();
		if (result != null) {
			switch (taskType) {
				case TaskOrMethod_GetRepairOrder:
					GetRepairOrderResultBean getRepairOrderResultBean = new Gson().fromJson(String.valueOf(result),GetRepairOrderResultBean.class);
					// The shared view is filled before setup, so subclasses can rely on it already
					// showing the order.
					mCommonRepairOrderView.setView(getRepairOrderResultBean.getRepairOrder());
					setup(getRepairOrderResultBean);
					break;
				case TaskOrMethod_RepairSaveOrders:
				Intent intent;
				if (result.has("payTools")){
					// The payTools value picks the payment screen: one containing "9" opens
					// PayWebActivity, and anything else, including a missing key, opens
					// CommodityDetails.
					if (result.optString("payTools").contains("9")){
						intent = new Intent(RepairOrderActivity.this,PayWebActivity.class);
					}else {
						intent = new Intent(RepairOrderActivity.this,CommodityDetails.class);
					}
				}else {
					intent = new Intent(RepairOrderActivity.this,CommodityDetails.class);
				}
				Bundle bundle = new Bundle();
				intent.putExtra("pay_show",result.optString("payTools"));
				intent.putExtra("money", result.optDouble("money"));
				intent.putExtra("name", result.optString("remark"));
				// The order number is passed twice, as "orderNum" and as "dealNumber", and
				// pay_type is fixed at 887 for repair payments.
				intent.putExtra("orderNum",result.optString("orderNum"));
				intent.putExtra("dealNumber", result.optString("orderNum"));
				intent.putExtra("pay_type",887);
				intent.putExtras(bundle);
				startActivityForResult(intent,0);
				break;
			}
			
		}else if(taskType==TaskType.TaskOrMethod_GroupBuyingConfirmOrder){
			finish();
		}
	}
}
