/*
 * Lets a manager assign a repair order to a repair worker. init reads the order id from the "id"
 * extra and wires the submit button. Whenever setup receives a loaded order, it requests the
 * online worker list, decides whether submit is shown and fills the item view. Pressing submit
 * with a worker chosen calls sendOrders. taskSucceed handles both the dispatch reply and the
 * worker-list reply, and reloads the order after a dispatch.
 */
package com.zc.hsxy.repair_moudel;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.Gson;
import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.zc.hsxy.R;
import com.zc.hsxy.repair_moudel.model.GetOnlineRepairPeopleResultBean;
import com.zc.hsxy.repair_moudel.model.GetRepairOrderResultBean;
import com.zc.hsxy.repair_moudel.view.CommonRepairOrderView;
import com.zc.hsxy.repair_moudel.view.RepairManageItemView;

import java.util.HashMap;

import org.json.JSONObject;

public class RepairOrderManageActivity extends RepairOrderActivity {
    private Button mBtnSubmit;
    private RepairManageItemView mRepairManageItemView;
    private View.OnClickListener mViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_submit:
                    // getSelectedItem returning null means no worker is chosen; sendOrders
                    // dereferences it, so this check must stay in front of that call.
                    if (mRepairManageItemView.getSelectedItem() == null) {
                        Toast.makeText(mContext, getString(R.string.please_select_repair_worker), Toast.LENGTH_LONG).show();
                    } else {
                        sendOrders();
                    }
                    break;
            }
        }
    };

    /**
     * Puts the order id under "id", the key init reads back, and the type under "subType".
     */
    public static void StartRepairOrderManageActivity(String orderId, String type, Context context) {
        Intent intent = new Intent(context, RepairOrderManageActivity.class);
        intent.putExtra("id", orderId);
        intent.putExtra("subType", type);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_repair_order_manage;
    }

    @Override
    protected void init() {
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mCommonRepairOrderView = (CommonRepairOrderView) findViewById(R.id.commonRepairOrderView);
        mRepairManageItemView = (RepairManageItemView) findViewById(R.id.repairManageItemView);
        mId = getIntent().getStringExtra("id");
        mBtnSubmit.setOnClickListener(mViewOnClickListener);
    }

    @Override
    protected void setupLayoutSubview() {

    }

    @Override
    protected void setup(GetRepairOrderResultBean mBean) {
        GetRepairOrderResultBean.RepairOrderBean repairOrderBean = mBean.getRepairOrder();
        // Because the worker list is requested inside setup, every reload of the order fetches it
        // again, including the reload after a dispatch; the reply arrives in the
        // TaskOrMethod_GetOnlineRepairPeople branch of taskSucceed.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetOnlineRepairPeople, null, this);
        // The status text must be an integer or valueOf throws NumberFormatException. Statuses 0
        // and 1 keep submit visible; any other value, for example 3, hides it.
        int status = Integer.valueOf(repairOrderBean.getRepairStatus());
        switch (status) {
            case 0:
                mBtnSubmit.setVisibility(View.VISIBLE);
                break;
            case 1:
                mBtnSubmit.setVisibility(View.VISIBLE);
                break;
            default:
                mBtnSubmit.setVisibility(View.GONE);
                break;
        }
        mRepairManageItemView.setView(repairOrderBean);
    }

    @Override
    public void startSend() {
    }

    private void sendOrders() {
        HashMap<String, Object> params = new HashMap<>();
        // The selected worker's id goes out as userId, the order id from the intent as ids, and
        // the status chosen in the item view as status.
        params.put("userId", mRepairManageItemView.getSelectedItem().getId());
        params.put("ids", mId);
        params.put("status", mRepairManageItemView.getStatus());
        showDialogCustom(1001);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SendOrders, params, this);
    }

    @Override
    protected void taskSucceed(TaskType type, JSONObject jsonObject) {
        super.taskSucceed(type, jsonObject);
        switch (type) {
            case TaskOrMethod_SendOrders:
                if (jsonObject != null) {
                    Toast.makeText(mContext, R.string.send_order_success, Toast.LENGTH_LONG).show();
                }
                // Event 64 and the reload run whether or not the reply body was null; only the
                // toast depends on it.
                EventManager.getInstance().sendMessage(64);
                loadData();
                break;
            case TaskOrMethod_GetOnlineRepairPeople:
                Gson gson = new Gson();
                // The JSONObject is turned back into text so Gson can map it onto the result bean,
                // whose items become the selectable workers.
                GetOnlineRepairPeopleResultBean bean = gson.fromJson(String.valueOf(jsonObject), GetOnlineRepairPeopleResultBean.class);
                mRepairManageItemView.setRepairWorkerList(bean.getItems());
                break;
        }
    }

    @Override
    public void taskStarted(TaskType taskType) {
        super.taskStarted(taskType);
    }
}
