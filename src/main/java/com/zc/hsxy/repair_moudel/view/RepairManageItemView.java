/*
 * Lets an administrator assign a repair order. It shows the current repair worker's name and, when
 * the staff row is tapped, opens a bottom picker built from the online worker list. The host calls
 * setRepairWorkerList before the user taps, and setView to capture the order status. After a pick,
 * getSelectedItem and getStatus give the chosen worker and that status for the dispatch request.
 */
package com.zc.hsxy.repair_moudel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPopupWindow;
import com.util.ToastUtils;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.repair_moudel.model.GetOnlineRepairPeopleResultBean;
import com.zc.hsxy.repair_moudel.model.GetRepairOrderResultBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理员派单：显示当前维修师傅，从在线维修人员中选一个
 */
public class RepairManageItemView extends LinearLayout {
	/**
	 * Supplied by setRepairWorkerList. The picker indexes into it, so it must stay in the same
	 * order as the names built from it.
	 */
	private List<GetOnlineRepairPeopleResultBean.ItemsBean> mWorkerList;
	/**
	 * Null until the user confirms a choice in the picker.
	 */
	private GetOnlineRepairPeopleResultBean.ItemsBean mSelectedItem;
	private int mStatus;
	/**
	 * Created on the first tap and reused on later taps.
	 */
	private OptionsPopupWindow mOptionsPopup;

	public RepairManageItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.view_repair_manage, this);
		findViewById(R.id.ll_repair_staff).setOnClickListener(v -> showWorkerWindow());
	}

	public void setView(GetRepairOrderResultBean.RepairOrderBean bean) {
		// Throws NumberFormatException if the status is empty or not numeric.
		mStatus = Integer.parseInt(bean.getRepairStatus());
		((TextView) findViewById(R.id.tv_name)).setText(getContext().getString(R.string.repair_master_name, Utils.noNullString(bean.getName())));
	}

	public void setRepairWorkerList(List<GetOnlineRepairPeopleResultBean.ItemsBean> list) {
		mWorkerList = list;
	}

	public GetOnlineRepairPeopleResultBean.ItemsBean getSelectedItem() {
		return mSelectedItem;
	}

	/**
	 * 派单时报修单所处的状态：0 首次派单，1 改派
	 */
	public int getStatus() {
		return mStatus;
	}

	private void showWorkerWindow() {
		// A null or empty list shows a toast and opens nothing.
		if (mWorkerList == null || mWorkerList.size() == 0) {
			ToastUtils.showShort("数据为空");
			return;
		}
		List<String> names = new ArrayList<String>();
		for (GetOnlineRepairPeopleResultBean.ItemsBean item : mWorkerList) {
			names.add(item.getXm());
		}
		if (mOptionsPopup == null) {
			mOptionsPopup = new OptionsPopupWindow(getContext());
		}
		mOptionsPopup.setPicker(names);
		// Each open resets the wheel to the first worker, whatever was chosen before.
		mOptionsPopup.setSelectOptions(0);
		mOptionsPopup.setOnoptionsSelectListener((options1, option2, options3) -> {
			// options1 indexes names, which were built in mWorkerList order, so the same index
			// picks the matching bean.
			mSelectedItem = mWorkerList.get(options1);
			((TextView) findViewById(R.id.tv_repair_staff)).setText(names.get(options1));
			mOptionsPopup.dismiss();
		});
		mOptionsPopup.setOnOptionsCancelListener(() -> mOptionsPopup.dismiss());
		mOptionsPopup.showAtLocation(this, Gravity.BOTTOM, 0, 0);
	}
}
