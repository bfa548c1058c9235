/*
 * Shows the overtime-compensation request screen for one order and submits that request. A caller
 * opens it through startActivity, which puts the order code and a JSON string of compensation
 * details into the intent. onCreate parses that JSON to fill the exceed and amount labels. Tapping
 * the commit view disables it, shows a progress dialog and starts a DataLoader task. The task's
 * result comes back to taskFinished, which re-enables the view, shows any error text, and closes
 * the screen when the reply is a JSONObject.
 */
package com.zc.hsxy.store.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.model.DataLoader;
import com.model.TaskType;
import com.util.JsonUtil;
import com.util.ToastUtils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.entity.GetOrdersIndemnifListEntity;

import org.json.JSONObject;

public class OutTimePayActivity extends BaseActivity {

    TextView mTvOutTimeExceed;
    TextView mTvOutTimeAmount;
    TextView mTvOutTimeCommit;
    private String mOrderNum;

    /**
     * The extra keys "orderNum" and "indemnifList" must match the keys that onCreate reads back.
     */
    public static void startActivity(Context context, String orderCode, String indemnifListJson) {
        Intent intent = new Intent(context, OutTimePayActivity.class);
        intent.putExtra("orderNum", orderCode);
        intent.putExtra("indemnifList", indemnifListJson);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("申请超时赔付");
        setContentView(R.layout.store_order_out_time_pay);
        // Binding has to follow setContentView so that the layout's views exist; the three
        // TextView fields stay null until this call.
        ButterKnife.bind(this);
        mOrderNum = getIntent().getStringExtra("orderNum");
        GetOrdersIndemnifListEntity getOrdersIndemnifListEntity = JsonUtil.fromJson(getIntent().getStringExtra("indemnifList"), GetOrdersIndemnifListEntity.class);
        // When the JSON is missing, can't be parsed, or has no indemnify part, the labels keep
        // their layout text.
        if (getOrdersIndemnifListEntity != null && getOrdersIndemnifListEntity.getOrdersIndemnify() != null) {
            mTvOutTimeExceed.setText(getOrdersIndemnifListEntity.getOrdersIndemnify().getExceed());
            // The amount is turned into a Double before formatting, so an amount of "5" is shown
            // as "¥5.0".
            mTvOutTimeAmount.setText(String.format("¥%s", Double.valueOf(getOrdersIndemnifListEntity.getOrdersIndemnify().getAmount())));
        }
    }

    public void onViewClicked(View view) {
        if (view.getId() == R.id.tv_out_time_commit) {
            // Disabling the view blocks repeat submissions while the request runs; taskFinished
            // enables it again.
            mTvOutTimeCommit.setEnabled(false);
            showDialogCustom(1001);
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_OrdersSetOrdersIndemnif, DataLoader.getInstance().getOrdersIndemnifList(mOrderNum), this);
        }
    }

    @Override
    public void taskFinished(TaskType type, Object result,
                             boolean isRefreshState) {
        super.taskFinished(type, result, isRefreshState);
        removeDialogCustom();
        // The view is re-enabled before the null check, so the button works again even when no
        // result arrives.
        mTvOutTimeCommit.setEnabled(true);
        if (result == null) return;
        if (result instanceof Error) {
            ToastUtils.showShort(((Error) result).getMessage());
            return;
        }
        switch (type) {
            case TaskOrMethod_OrdersSetOrdersIndemnif:
                if (result instanceof JSONObject) {
                    ToastUtils.showShort("操作成功");
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
