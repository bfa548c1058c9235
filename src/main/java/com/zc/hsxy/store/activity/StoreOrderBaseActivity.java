/*
 * Shared base for order screens, giving subclasses a cancel-reason picker, a remind-button styler
 * and a timeout-compensation button. showPopUpWindows lists mReasonList in a bottom picker and
 * sends a cancel request for the chosen reason. setOutTimePayStatue's button remembers the order
 * number and requests that order's compensation list. taskFinished closes the progress dialog;
 * after a cancel it broadcasts event 58 and closes the picker, and after a compensation reply it
 * opens OutTimePayActivity with the saved order number and the reply's JSON text.
 */
package com.zc.hsxy.store.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.priledor.OptionsPickerPopuWindow;
import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.util.ToastUtils;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.PlatformApp;
import com.zc.hsxy.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreOrderBaseActivity extends BaseActivity {
    /**
     * Cancel reasons that subclasses must fill before calling showPopUpWindows; with none, a toast
     * says the data is empty.
     */
    protected JSONArray mReasonList;
    protected OptionsPickerPopuWindow mOptionsPopup;
    /**
     * Order number of the last tapped timeout button, kept until its list request returns so the
     * next screen gets the right order.
     */
    private String mOrderNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void showPopUpWindows(final View parent, final String orderNum) {
        if(mReasonList == null || mReasonList.length() == 0){
            ToastUtils.showShort("数据为空");
            return;
        }
        // The popup is built once from mReasonList and then reused; its listener is replaced on
        // every call so it cancels the current orderNum.
        if(mOptionsPopup == null){
            mOptionsPopup = new OptionsPickerPopuWindow(mContext,mReasonList);
        }
        mOptionsPopup.setOnoptionsSelectListener(new OptionsPickerPopuWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, String buyerMessage) {
                showDialogCustom(1001);
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CancelOrders, DataLoader.getInstance().shopAndOrdersCancelOrders(orderNum,buyerMessage), StoreOrderBaseActivity.this);
            }
        });
        mOptionsPopup.backgroundAlpha(0.5f);
        mOptionsPopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    protected void btnStatusChange(TextView tv,JSONObject entry){
        tv.setVisibility(View.VISIBLE);
        if (tv== null||entry==null){
            return;
        }
        // A non-empty remindDate gives the grey "done" look; otherwise the button shows the black
        // active style.
        if(entry.has("remindDate") && !Utils.isTextEmptyNull(entry.optString("remindDate"))){
            tv.setBackgroundResource(R.drawable.shape_store_car_bg);
            tv.setText(getString(R.string.store_orders_hurryup_do));
            tv.setTextColor(Color.parseColor("#999999"));

        }else{
            tv.setBackgroundResource(R.drawable.shape_store_car_bg_black);
            tv.setText(getString(R.string.store_orders_hurryup));
            tv.setTextColor(Color.BLACK);
        }
    }
    protected void setOutTimePayStatue(TextView tv, int state, final String orderSn){
        // Visible only when DataLoader's order-timeout setting is on.
        tv.setVisibility(DataLoader.getInstance().getOrdersTimeOutConfigKey()? View.VISIBLE: View.GONE);

        // States 6 and 9 enable the button in black; any other state disables it in grey.
        if (state == 6 || state ==9  ) {
            tv.setBackgroundResource(R.drawable.shape_store_car_bg_black);
            tv.setEnabled(true);
            tv.setTextColor(Color.BLACK);
        } else {
            tv.setBackgroundResource(R.drawable.shape_store_car_bg);
            tv.setEnabled(false);
            tv.setTextColor(Color.parseColor("#999999"));
        }

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOrderNum = orderSn;
                showDialogCustom(1001);
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_OrdersGetOrdersIndemnifList, DataLoader.getInstance().getOrdersIndemnifList(orderSn), StoreOrderBaseActivity.this);
            }
        });


    }

    @Override
    public void taskFinished(TaskType taskType, Object param, boolean isSuccess) {
        super.taskFinished(taskType, param, isSuccess);
        // The progress dialog is removed before the null and Error checks, so it closes on failure
        // too.
        removeDialogCustom();
        if (param == null) {
            return;
        }
        if (param instanceof Error) {
            return;
        }

        switch (taskType) {
            case TaskOrMethod_CancelOrders:
                EventManager.getInstance().sendMessage(58);
                if(mOptionsPopup != null && mOptionsPopup.isShowing()){
                    mOptionsPopup.dismiss();
                }
                break;
            case TaskOrMethod_OrdersGetOrdersIndemnifList:
                if (param instanceof JSONObject){
                    OutTimePayActivity.startActivity(StoreOrderBaseActivity.this,mOrderNum,param.toString());
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a popup that is still showing so it does not outlive the activity.
        if(mOptionsPopup != null && mOptionsPopup.isShowing()){
            mOptionsPopup.dismiss();
            mOptionsPopup = null;
        }
        ((PlatformApp)getApplication()).removeActivityStore(this);
    }

}
