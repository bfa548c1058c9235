/*
 * Renders the repair progress block of an order: status text, repair worker name and phone, and
 * the worker's remark. setView fills every field from one order bean each time it is called.
 * CommonRepairOrderView.getStatusText turns the raw status into a label.
 */
package com.zc.hsxy.repair_moudel.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.repair_moudel.model.GetRepairOrderResultBean;

/**
 * 维修进度：状态、维修师傅及电话、维修说明
 */
public class RepairMessageItemView extends LinearLayout {

	public RepairMessageItemView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.view_repair_message, this);
	}

	public void setView(GetRepairOrderResultBean.RepairOrderBean bean) {
		Context context = getContext();
		((TextView) findViewById(R.id.tvStatus)).setText(context.getString(R.string.repair_state_format,
				CommonRepairOrderView.getStatusText(context, bean.getRepairStatus())));
		((TextView) findViewById(R.id.tv_name)).setText(context.getString(R.string.repair_master_name, Utils.noNullString(bean.getName())));
		((TextView) findViewById(R.id.tv_phone)).setText(context.getString(R.string.repair_phone, Utils.noNullString(bean.getRepairPhone())));
		TextView tvRemark = (TextView) findViewById(R.id.tv_repair_remark);
		// The remark line is hidden when the remark is empty or null. setText still runs on the
		// next line and passes the raw remark into the format string.
		tvRemark.setVisibility(TextUtils.isEmpty(bean.getRepairRemark()) ? GONE : VISIBLE);
		tvRemark.setText(context.getString(R.string.repair_desc_format, bean.getRepairRemark()));
	}
}
