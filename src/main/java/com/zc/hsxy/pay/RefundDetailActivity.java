/*
 * Shows an order's goods so the user can choose which items, and how many of each, to refund,
 * shows the resulting refund and submits it. The order JSON arrives as an intent extra. initData
 * records each row's ordered number as maxNum and starts with every row selected, while a
 * shop-data request runs in the background to supply a new-customer discount. Row and quantity
 * changes come back from GoodsRefundAdapter through selectGoods and notifyGoodsNum, which update
 * the per-row flags, recompute isSelectAll and call getRefundAmount. Submitting needs a non-empty
 * reason and a confirmation, sends the selected rows, and taskFinished closes the screen on
 * success.
 */
package com.zc.hsxy.pay;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.AlertDialog;
import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.mall.adapter.GoodsRefundAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: RefundDetailActivity.java
 * @Description: 确认退款页
 */
public class RefundDetailActivity extends BaseActivity implements GoodsRefundAdapter.IGoodsRefundCallback {

    private LinearLayout mLlSelectAll;
    private ImageView mIvSelectAll;
    private RecyclerView mRvGoods;
    private ImageView mIvDeliveryFare;
    private TextView mTvDeliveryFare;
    private TextView mTvRefundMoney;
    private EditText mEtRefundReason;
    private Button mBtnRefundSubmit;

    /**
     * Parsed from the orderData extra; money, deliverFee and the discount fields feed
     * getRefundAmount, and orderNum goes into the submit request.
     */
    private JSONObject mOrderData;
    /**
     * Rows from orderGoods, edited in place (number, maxNum); the same array is handed to the
     * adapter, so edits made here show in the list after notifyDataSetChanged.
     */
    private JSONArray mOrderGoodsList;
    /**
     * One flag per goods row, matched to mOrderGoodsList by index.
     */
    private List<Boolean> mIsSelectList;
    /**
     * True only while every row is selected at its maxNum; then the whole order money is shown and
     * isRefundDeliverFee is sent as 1.
     */
    private Boolean isSelectAll;
    private GoodsRefundAdapter mAdapter;
    /**
     * Null until the shop-data task returns; getRefundAmount falls back to the order's
     * firstDiscountMoney while it is null.
     */
    private Double mNewCustomerDiscount;
    /**
     * Can become negative in getRefundAmount; only the displayed text is clamped to zero.
     */
    private double mRefundAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_detail);
        setTitleText(getString(R.string.pay_refund_detail_title));
        // Order matters: initData uses the views found by initView, and the listeners read the
        // fields initData fills.
        initView();
        initData();
        setListener();
    }

    private void initView() {
        mLlSelectAll = (LinearLayout) findViewById(R.id.ll_select_all);
        mIvSelectAll = (ImageView) findViewById(R.id.iv_select_all);
        mRvGoods = (RecyclerView) findViewById(R.id.rv_goods);
        mIvDeliveryFare = (ImageView) findViewById(R.id.iv_delivery_fare);
        mTvDeliveryFare = (TextView) findViewById(R.id.tv_delivery_fare);
        mTvRefundMoney = (TextView) findViewById(R.id.tv_refund_money);
        mEtRefundReason = (EditText) findViewById(R.id.et_refund_reason);
        mBtnRefundSubmit = (Button) findViewById(R.id.btn_refund_submit);

        // The delivery-fee icon cannot be tapped; its selected state only mirrors isSelectAll.
        mIvDeliveryFare.setEnabled(false);
    }

    /**
     * The shop-data request is started first; its result arrives later in taskFinished and only
     * fills mNewCustomerDiscount.
     */
    private void initData() {
        //获取商店数据
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ShopShopData,
                DataLoader.getInstance().getShopShopDataTypeParams(getIntent().getStringExtra("shopId")), this);
        try {
            mOrderData = new JSONObject(getIntent().getStringExtra("orderData"));
            mOrderGoodsList = mOrderData.optJSONArray("orderGoods");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mIsSelectList = new ArrayList<>();
        int len = mOrderGoodsList.length();
        for (int i = 0; i < len; i++) {
            JSONObject goodsData = mOrderGoodsList.optJSONObject(i);
            try {
                // maxNum keeps the ordered quantity, because number may change later; selecting a
                // row resets number from maxNum, and getRefundAmount counts maxNum - number as
                // kept.
                goodsData.put("maxNum", goodsData.optInt("number"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mIsSelectList.add(true);
        }
        isSelectAll = true;
        mIvSelectAll.setSelected(true);
        mIvDeliveryFare.setSelected(true);
        mBtnRefundSubmit.setSelected(true);
        mBtnRefundSubmit.setEnabled(true);

        mRvGoods.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mAdapter = new GoodsRefundAdapter(mOrderGoodsList, mIsSelectList, this);
        mRvGoods.setAdapter(mAdapter);

        // The initial refund is the full order money, matching the all-selected start; deliverFee
        // is shown on its own and is not subtracted here.
        mRefundAmount = mOrderData.optDouble("money");
        mTvDeliveryFare.setText(String.format(mContext.getResources().getString(R.string.money_sigh_format2),
                new DecimalFormat("0.00").format(mOrderData.optDouble("deliverFee"))));
        mTvRefundMoney.setText(String.format(mContext.getResources().getString(R.string.money_sigh_format2),
                new DecimalFormat("0.00").format(mRefundAmount)));
    }

    private void setListener() {
        mLlSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling select-all also toggles every row; selecting all also resets each
                // quantity to maxNum. With nothing selected, submit is disabled.
                mIvSelectAll.setSelected(!mIvSelectAll.isSelected());
                mIvDeliveryFare.setSelected(mIvSelectAll.isSelected());
                mBtnRefundSubmit.setSelected(mIvSelectAll.isSelected());
                mBtnRefundSubmit.setEnabled(mIvSelectAll.isSelected());
                if (mIvSelectAll.isSelected()) {
                    int len = mIsSelectList.size();
                    for (int i = 0; i < len; i++) {
                        mIsSelectList.set(i, true);
                        try {
                            mOrderGoodsList.optJSONObject(i).put("number", mOrderGoodsList.optJSONObject(i).optInt("maxNum"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    isSelectAll = true;
                } else {
                    int len = mIsSelectList.size();
                    for (int i = 0; i < len; i++) {
                        mIsSelectList.set(i, false);
                    }
                    isSelectAll = false;
                }
                mAdapter.notifyDataSetChanged();
                getRefundAmount();
            }
        });

        mBtnRefundSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reason is trimmed, so a reason made only of spaces counts as empty.
                final String content = mEtRefundReason.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(mContext, "退款原因不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext).setContent(R.string.refund_content)
                            .setOption(R.string.cancel, null)
                            .setOption(R.string.credit_apply_sure, new AlertDialog.OnItemClickListener() {
                                @Override
                                public void onClick(AlertDialog dialog) {
                                    // Only selected rows are sent, each as its id and current
                                    // number; unselected rows are left out.
                                    JSONArray dataList = new JSONArray();
                                    JSONObject data;
                                    int len = mIsSelectList.size();
                                    for (int i = 0; i < len; i++) {
                                        if (mIsSelectList.get(i)) {
                                            data = new JSONObject();
                                            try {
                                                data.putOpt("id", mOrderGoodsList.optJSONObject(i).optString("id"));
                                                data.putOpt("num", mOrderGoodsList.optJSONObject(i).optInt("number"));
                                                dataList.put(data);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    HashMap<String, Object> params = new HashMap<>();
                                    params.put("orderNum", mOrderData.optString("orderNum"));
                                    params.put("content", content);
                                    // The delivery-fee flag follows isSelectAll, the same
                                    // condition getRefundAmount uses to refund the whole money.
                                    params.put("isRefundDeliverFee", isSelectAll ? 1 : 0);
                                    params.put("data", dataList.toString());
                                    // The progress dialog shown here is removed in taskFinished.
                                    showDialogCustom(1001);
                                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_OrdersNewUpdateOrderGoods, params, RefundDetailActivity.this);
                                }
                            })
                            .builder();
                    alertDialog.show();
                }
            }
        });
    }

    /**
     * On the partial path the refund is the order money minus the value of goods kept, less
     * deliverFee. Example with no discounts: money 100, deliverFee 5, row A price 20 maxNum 2
     * selected at number 1, row B price 30 number 1 unselected; kept = 30*1 + 20*(2-1) = 50,
     * refund = 100 - 50 - 5 = 45.
     */
    private void getRefundAmount() {
        if (isSelectAll) {
            mRefundAmount = mOrderData.optDouble("money", 0d);
        } else {
            mRefundAmount = 0d;
            //未退款商品的金额
            JSONObject goodsData;
            int len = mIsSelectList.size();
            for (int i = 0; i < len; i++) {
                goodsData = mOrderGoodsList.optJSONObject(i);
                if (!mIsSelectList.get(i)) {
                    // An unselected row is kept in full at its current number.
                    mRefundAmount += goodsData.optDouble("price") * goodsData.optInt("number");
                } else {
                    // A selected row at a reduced number keeps the difference from maxNum.
                    if (goodsData.optInt("number") != goodsData.optInt("maxNum")) {
                        mRefundAmount += goodsData.optDouble("price") * (goodsData.optInt("maxNum") - goodsData.optInt("number"));
                    }
                }
            }
            //折扣
            if (mOrderData.optDouble("discountMoney", 0d) > 0) {
                // The kept value is scaled by discount divided by ten before it is subtracted;
                // with discount 8 and kept 50 the scaled value is 40, so money 100 leaves 60
                // before the delivery fee.
                mRefundAmount = (mOrderData.optDouble("discount") / 10d) * mRefundAmount;
                mRefundAmount = mOrderData.optDouble("money", 0d) - mRefundAmount;
            } else if (mOrderData.optDouble("firstDiscountMoney") > 0) {//新用户优惠
                mRefundAmount = mOrderData.optDouble("money", 0d) - mRefundAmount;
                // The newCustomerDiscount is added to the refund only while the kept value still
                // reaches firstDiscountLimit. It comes from the TaskOrMethod_ShopShopData result;
                // until that arrives (or when it fails) the order's own firstDiscountMoney is used.
                if (mOrderData.optDouble("money", 0d) - mRefundAmount >= mOrderData.optDouble("firstDiscountLimit", 0d)) {
                    mRefundAmount += mNewCustomerDiscount != null ? mNewCustomerDiscount : mOrderData.optDouble("firstDiscountMoney");
                }
            } else {
                mRefundAmount = mOrderData.optDouble("money", 0d) - mRefundAmount;
            }
            //配送费
            mRefundAmount = mRefundAmount - mOrderData.optDouble("deliverFee");
        }
        // A negative result is displayed as 0.00.
        mTvRefundMoney.setText(String.format(mContext.getResources().getString(R.string.money_sigh_format2),
                new DecimalFormat("0.00").format(mRefundAmount >= 0 ? mRefundAmount : 0.0)));
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isSucceeded) {
        super.taskFinished(taskType, result, isSucceeded);
        // The progress dialog is removed for every task result, the shop-data one included.
        removeDialogCustom();
        // A null result changes nothing; an Error result only shows its message.
        if (result == null) {
            return;
        } else if (result instanceof Error) {
            Toast.makeText(mContext, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (taskType) {
            case TaskOrMethod_ShopShopData:
                mNewCustomerDiscount = ((JSONObject) result).optDouble("newCustomerDiscount");
                break;
            case TaskOrMethod_OrdersNewUpdateOrderGoods:
                Toast.makeText(mContext, "退款成功", Toast.LENGTH_SHORT).show();
                // RESULT_OK tells the starting screen that the refund request succeeded.
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void selectGoods(int position, Boolean isSelect) {
        // isSelect is the row's state before the tap, so storing its inverse toggles the row;
        // number is reset to maxNum in either direction.
        mIsSelectList.set(position, !isSelect);
        JSONObject goodsData = mOrderGoodsList.optJSONObject(position);
        try {
            goodsData.put("number", goodsData.optInt("maxNum"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mAdapter.notifyDataSetChanged();
        // The header, delivery-fee icon and submit button all follow isSelectAll first.
        isSelectAll = everyRowWhole();
        if (isSelectAll) {
            mIvSelectAll.setSelected(true);
            mBtnRefundSubmit.setSelected(true);
            mBtnRefundSubmit.setEnabled(true);
            mIvDeliveryFare.setSelected(true);
        } else {
            mIvSelectAll.setSelected(false);
            mBtnRefundSubmit.setSelected(false);
            mBtnRefundSubmit.setEnabled(false);
            mIvDeliveryFare.setSelected(false);
        }
        // Submit then depends only on whether any row is selected, overriding the button state set
        // just above; a single partially selected row still allows submitting.
        boolean allNotSelect = true;
        for (boolean s : mIsSelectList) {
            if (s) {
                allNotSelect = false;
                break;
            }
        }
        if (allNotSelect) {
            mBtnRefundSubmit.setSelected(false);
            mBtnRefundSubmit.setEnabled(false);
        } else {
            mBtnRefundSubmit.setSelected(true);
            mBtnRefundSubmit.setEnabled(true);
        }
        getRefundAmount();
    }

    @Override
    public void notifyGoodsNum(int position, Boolean isPlus) {
        // Any unselected row, or any row whose number differs from maxNum, clears isSelectAll. Then
        // the delivery fee is not refunded and getRefundAmount takes the partial path.
        isSelectAll = everyRowWhole();
        // Only the fee icon and the amount follow the change; the submit button keeps its state,
        // since quantity changes do not alter which rows are selected.
        mIvDeliveryFare.setSelected(isSelectAll);
        getRefundAmount();
    }

    /** True when every row is selected at its maxNum; with no goods, true. */
    private boolean everyRowWhole() {
        JSONObject goodsData;
        int len = mIsSelectList.size();
        for (int i = 0; i < len; i++) {
            goodsData = mOrderGoodsList.optJSONObject(i);
            // One unselected row or one reduced quantity is enough to return false.
            if (!mIsSelectList.get(i) || goodsData.optInt("number") != goodsData.optInt("maxNum")) {
                return false;
            }
        }
        return true;
    }
}
