/*
 * Shows a student the state of their repair order and the actions open to them. setup rebuilds the
 * ll_main container from item views chosen by the numeric repair status, adding cost, payment,
 * message and evaluation views as the status advances. Paying runs from RepairCostUnPayItem's
 * listener through onPayButton to payOrder, which sends TaskOrMethod_RepairSaveOrders. The
 * evaluate button opens RepairCommentActivity. init registers PayHandler with EventManager, and
 * the screen closes itself when that handler gets message 65 or when request 102 returns
 * RESULT_OK.
 */
package com.zc.hsxy.repair_moudel;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.zc.hsxy.R;
import com.zc.hsxy.repair_moudel.model.GetRepairOrderResultBean;
import com.zc.hsxy.repair_moudel.view.CommonRepairOrderView;
import com.zc.hsxy.repair_moudel.view.RepairCostItemView;
import com.zc.hsxy.repair_moudel.view.RepairCostUnPayItem;
import com.zc.hsxy.repair_moudel.view.RepairEvaluateItemView;
import com.zc.hsxy.repair_moudel.view.RepairMessageItemView;
import com.zc.hsxy.repair_moudel.view.RepairUnassignedItemView;

import java.util.HashMap;

public class RepairOrderStudentActivity extends RepairOrderActivity implements RepairCostUnPayItem.PayButtonListener {
    private LinearLayout mLlMain;
    private Button mBtnEvaluate;
    private PayHandler mHandler;
    private View.OnClickListener mViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_evaluate:
                    // Long.valueOf throws NumberFormatException if the id extra is not numeric, so
                    // the comment screen needs a numeric order id.
                    RepairCommentActivity.StartAct(mContext, Long.valueOf(mId));
                    break;
            }
        }
    };

    public static void StartRepairOrderStudentActivity(Context context, String dataStr) {
        Intent intent = new Intent(context, RepairOrderStudentActivity.class);
        intent.putExtra("id", dataStr);
        context.startActivity(intent);
    }

    @Override
    protected void init() {
        mCommonRepairOrderView = (CommonRepairOrderView) findViewById(R.id.commonRepairOrderView);
        mLlMain = (LinearLayout) findViewById(R.id.ll_main);
        mBtnEvaluate = (Button) findViewById(R.id.btn_evaluate);
        mId = getIntent().getStringExtra("id");
        mBtnEvaluate.setOnClickListener(mViewOnClickListener);
        mCommonRepairOrderView.isStudent(true);
        mHandler = new PayHandler(this);
        // Registering the handler lets events sent through EventManager reach PayHandler, which
        // holds this activity so it can finish it.
        EventManager.getInstance().setHandlerListenner(mHandler);
    }

    @Override
    protected void setupLayoutSubview() {
    }

    @Override
    protected void setup(GetRepairOrderResultBean mBean) {
        RepairCostItemView repairCostItemView;
        GetRepairOrderResultBean.RepairOrderBean repairOrderBean = mBean.getRepairOrder();
        // Clearing first means a second call to setup replaces the views rather than stacking a
        // new set under the old one; a status outside the cases below leaves the container empty.
        mLlMain.removeAllViews();
        int status = Integer.parseInt(repairOrderBean.getRepairStatus());
        // The money value must be empty (no cost yet, read as 0) or parse as a float. A cost item
        // is added only when the amount is non-zero.
        float money = TextUtils.isEmpty(repairOrderBean.getMoney()) ? 0 : Float.parseFloat(repairOrderBean.getMoney());
        switch (status) {
            case 0:
                RepairUnassignedItemView unassignedItemView = new RepairUnassignedItemView(mContext);
                mLlMain.addView(unassignedItemView);
                break;
            case 1:
                RepairMessageItemView repairMessageItemView = new RepairMessageItemView(mContext);
                repairMessageItemView.setView(repairOrderBean);
                mLlMain.addView(repairMessageItemView);
                break;
            case 2:
                RepairMessageItemView repairMessageItemView2 = new RepairMessageItemView(mContext);
                repairMessageItemView2.setView(repairOrderBean);
                mLlMain.addView(repairMessageItemView2);
                break;
            case 3:
                // Status 3 is the only one with an unpaid cost item, and this activity becomes its
                // pay listener so the button lands in onPayButton.
                RepairCostUnPayItem repairCostUnPayItem = new RepairCostUnPayItem(mContext);
                repairCostUnPayItem.setView(repairOrderBean);
                repairCostUnPayItem.setListener(this);
                mLlMain.addView(repairCostUnPayItem);
                RepairMessageItemView repairMessageItemView3 = new RepairMessageItemView(mContext);
                repairMessageItemView3.setView(repairOrderBean);
                mLlMain.addView(repairMessageItemView3);
                break;
            case 4:
                // For example, a money string of "0.00" parses to 0 and skips the cost item, while
                // "12.5" adds it above the message view.
                if (money != 0) {
                    repairCostItemView = new RepairCostItemView(mContext);
                    repairCostItemView.setView(repairOrderBean);
                    mLlMain.addView(repairCostItemView);
                }
                RepairMessageItemView repairMessageItemView4 = new RepairMessageItemView(mContext);
                repairMessageItemView4.setView(repairOrderBean);
                mLlMain.addView(repairMessageItemView4);
                break;
            case 5:
                if (money != 0) {
                    repairCostItemView = new RepairCostItemView(mContext);
                    repairCostItemView.setView(repairOrderBean);
                    mLlMain.addView(repairCostItemView);
                }
                RepairMessageItemView repairMessageItemView5 = new RepairMessageItemView(mContext);
                repairMessageItemView5.setView(repairOrderBean);
                mLlMain.addView(repairMessageItemView5);
                // Only status 5 makes the evaluate button visible; no branch here hides it again.
                mBtnEvaluate.setVisibility(View.VISIBLE);
                break;
            case 6:
            case 9:
                if (money != 0) {
                    repairCostItemView = new RepairCostItemView(mContext);
                    repairCostItemView.setView(repairOrderBean);
                    mLlMain.addView(repairCostItemView);
                }
                RepairMessageItemView repairMessageItemView6 = new RepairMessageItemView(mContext);
                repairMessageItemView6.setView(repairOrderBean);
                mLlMain.addView(repairMessageItemView6);
                // In statuses 6 and 9 the evaluation is shown as an item view rather than through
                // the evaluate button, and only for type 1.
                if (repairOrderBean.getType() == 1) {
                    RepairEvaluateItemView repairEvaluateItemView = new RepairEvaluateItemView(mContext);
                    repairEvaluateItemView.setView(repairOrderBean);
                    mLlMain.addView(repairEvaluateItemView);
                }
                break;
        }
    }

    @Override
    public void startSend() {

    }

    private void payOrder() {
        // With no id, nothing is sent and no dialog appears.
        if (mId != null) {
            showDialogCustom(1001);
            HashMap<String, Object> params = new HashMap<>();
            params.put("id", mId);
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_RepairSaveOrders, params, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    // A RESULT_OK reply to request code 102 broadcasts event 64 and closes the
                    // screen; other codes and results are ignored.
                    case 102:
                        EventManager.getInstance().sendMessage(64);
                        finish();
                        break;
                }
                break;
        }
    }

    @Override
    public void onPayButton() {
        payOrder();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_repair_order_student;
    }

    /**
     * Static nested class, so the handler keeps only the explicit activity reference passed in,
     * not an implicit outer one.
     */
    private static class PayHandler extends Handler {
        private RepairOrderStudentActivity mActivity;

        PayHandler(RepairOrderStudentActivity activity) {
            mActivity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 65 is answered by sending message 66 back through EventManager before the
            // activity finishes; all other messages are ignored.
            if (msg.what == 65) {
                EventManager.getInstance().sendMessage(66);
                mActivity.finish();
            }
        }
    }
}
