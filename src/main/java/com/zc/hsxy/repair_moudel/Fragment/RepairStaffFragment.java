/*
 * Shows the repair-staff tab of a repair order. newInstance passes the order and an id in through
 * the fragment arguments. onCreateView inflates the layout, finds the container and then fills it
 * according to the order's repair status. Statuses "0", "3" and "4" add a cost view followed by a
 * staff message view, and every other status leaves the container empty.
 */
package com.zc.hsxy.repair_moudel.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.model.TaskType;
import com.zc.hsxy.BaseFragment;
import com.zc.hsxy.R;
import com.zc.hsxy.repair_moudel.model.GetRepairOrderResultBean;
import com.zc.hsxy.repair_moudel.view.RepairCostItemView;
import com.zc.hsxy.repair_moudel.view.RepairStaffMessageItemView;

/**
 * 维修人员
 */
public class RepairStaffFragment extends BaseFragment {

    private View mView;
    private String mId;
    private GetRepairOrderResultBean.RepairOrderBean mRepairOrderBean;

    private LinearLayout mLlMain;
    private Context mContext;


    /**
     * Packs the order, as a Serializable, and the id into the arguments bundle so they are
     * restored with the fragment; initData reads them back under the same two keys.
     */
    public static RepairStaffFragment newInstance(GetRepairOrderResultBean.RepairOrderBean repairOrderBean, String id) {
        RepairStaffFragment fragment = new RepairStaffFragment();
        Bundle args = new Bundle();
        args.putSerializable("repairOrderBean", repairOrderBean);
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_repair_staff, container, false);
        mContext = getActivity();
        // initView has to run before initData, because initData adds its child views to the
        // mLlMain container found there.
        initView();
        initData(mRepairOrderBean);
        return mView;
    }

    private void initView() {
        mLlMain = mView.findViewById(R.id.ll_main);
    }


    private void initData(GetRepairOrderResultBean.RepairOrderBean repairOrderBean) {
        // The arguments are read again on every call, so both fields always hold what newInstance
        // stored.
        mRepairOrderBean = (GetRepairOrderResultBean.RepairOrderBean) getArguments().getSerializable("repairOrderBean");
        mId = getArguments().getString("id");
        // 首次创建视图时字段尚未赋值，改用参数中的订单
        if (repairOrderBean == null) {
            repairOrderBean = mRepairOrderBean;
        }

        // The status is compared as a string, so any status outside "0" to "7" matches no case and
        // adds nothing to the container.
        switch (repairOrderBean.getRepairStatus()) {
            case "0":
                RepairCostItemView managementView = new RepairCostItemView(mContext);
                mLlMain.addView(managementView);

                RepairStaffMessageItemView repairStaffMessageItemView = new RepairStaffMessageItemView(mContext);
                mLlMain.addView(repairStaffMessageItemView);

                // Only in status "0" is the cost view given the staff view's description and the
                // order id; the staff view has to be created before this call so getDesc has an
                // object to read from.
                managementView.setUnPairVisible(repairStaffMessageItemView.getDesc(), mId);
                break;
            case "1":
                break;
            case "2":
                break;
            case "3":
                //订单费用管理
                RepairCostItemView repairCostItemView = new RepairCostItemView(mContext);
                // Statuses "3" and "4" build the same pair of views, with the cost view filled
                // from the order before it is attached.
                repairCostItemView.setView(repairOrderBean);
                mLlMain.addView(repairCostItemView);
                //维修人员View
                RepairStaffMessageItemView staffMessageItemView = new RepairStaffMessageItemView(mContext);
                mLlMain.addView(staffMessageItemView);
                break;
            case "4":
                //订单费用管理
                RepairCostItemView descView = new RepairCostItemView(mContext);
                descView.setView(repairOrderBean);
                mLlMain.addView(descView);
                //维修人员View
                RepairStaffMessageItemView mStaffMessageItemView = new RepairStaffMessageItemView(mContext);
                mLlMain.addView(mStaffMessageItemView);
                break;
            case "5":
                break;
            case "6":
                break;
            case "7":
                break;
        }
    }


    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
        // Only GET_REPAIR_ITEMS is matched here and it does nothing, so task results are handled
        // by the base class alone.
        super.taskFinished(taskType, result, isSuccess);
        switch (taskType) {
            case GET_REPAIR_ITEMS:
                break;
        }
    }
}
