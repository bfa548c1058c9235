/*
 * Shows a repair order's cost: the amount, the cost details and the payment time. It inflates
 * view_repair_cost and fills the fields in setView. setUnPairVisible reveals the add-cost entry,
 * which opens AddRepairCostActivity for the given order.
 */
package com.zc.hsxy.repair_moudel.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.repair_moudel.AddRepairCostActivity;
import com.zc.hsxy.repair_moudel.model.GetRepairOrderResultBean;

/**
 * 维修费用：金额、明细、支付时间；setUnPairVisible 显示“添加维修费用”入口
 */
public class RepairCostItemView extends LinearLayout {

	public RepairCostItemView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.view_repair_cost, this);
	}

	public void setView(GetRepairOrderResultBean.RepairOrderBean bean) {
		Context context = getContext();
		((TextView) findViewById(R.id.tv_repair_money)).setText(context.getString(R.string.repair_money, bean.getMoney()));
		((TextView) findViewById(R.id.tv_cost_item)).setText(context.getString(R.string.cost_item, Utils.noNullString(bean.getMoneyRemark())));
		TextView tvPayTime = (TextView) findViewById(R.id.tv_pay_time);
		// Hidden when there is no payment date. The text is still set either way.
		tvPayTime.setVisibility(TextUtils.isEmpty(bean.getPaymentDate()) ? GONE : VISIBLE);
		tvPayTime.setText(context.getString(R.string.pay_time2, bean.getPaymentDate()));
	}

	/**
	 * Once shown, the entry stays visible, since nothing here hides it. The host context is cast
	 * to Activity, and orderId and desc are passed on with both flags false.
	 */
	public void setUnPairVisible(String desc, String orderId) {
		TextView tvAdd = (TextView) findViewById(R.id.tv_click_to_add);
		tvAdd.setVisibility(VISIBLE);
		tvAdd.setOnClickListener(v -> AddRepairCostActivity.StartAddRepairCostActivity((Activity) getContext(), orderId, desc, false, false));
	}
}
