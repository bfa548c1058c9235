/*
 * Uses the same view_repair_cost layout as RepairCostItemView but turns on the pay status and pay
 * button. setView fills only the amount and cost details, with no payment time. Button taps go to
 * the PayButtonListener.
 */
package com.zc.hsxy.repair_moudel.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.repair_moudel.model.GetRepairOrderResultBean;

/**
 * 待支付的维修费用，带支付按钮
 */
public class RepairCostUnPayItem extends LinearLayout {
	private PayButtonListener mListener;

	public interface PayButtonListener {
		void onPayButton();
	}

	public RepairCostUnPayItem(Context context) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.view_repair_cost, this);
		findViewById(R.id.tv_pay_status).setVisibility(VISIBLE);
		findViewById(R.id.btn_pay).setVisibility(VISIBLE);
		findViewById(R.id.btn_pay).setOnClickListener(v -> {
			// Taps before setListener is called are ignored.
			if (mListener != null) {
				mListener.onPayButton();
			}
		});
	}

	public void setListener(PayButtonListener listener) {
		mListener = listener;
	}

	public void setView(GetRepairOrderResultBean.RepairOrderBean bean) {
		Context context = getContext();
		((TextView) findViewById(R.id.tv_repair_money)).setText(context.getString(R.string.repair_money, bean.getMoney()));
		((TextView) findViewById(R.id.tv_cost_item)).setText(context.getString(R.string.cost_item, Utils.noNullString(bean.getMoneyRemark())));
	}
}
