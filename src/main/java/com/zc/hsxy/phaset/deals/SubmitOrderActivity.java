/*
 * Lets the user pick a quantity for a group-buying package, submit it as an order, and then go to
 * payment based on the server's reply. onCreate parses the "itemObject" and "detaillObj" JSON
 * extras, and initFindView uses them to fill the header views and the first one-unit total. The
 * plus and minus handlers read the quantity field, keep the count between 1 and maxBuyNumber, and
 * recompute accountPrice. onNowPayMoney sends the current goodCounts and accountPrice through
 * DataLoader, and taskFinished takes the reply, closes the waiting dialog and opens the matching
 * next screen.
 */
package com.zc.hsxy.phaset.deals;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.pay.CommodityDetails;
import com.zc.hsxy.pay.PayWebActivity;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交订单界面
 */
public class SubmitOrderActivity extends BaseActivity {

    /**
     * itemObject supplies the item's id, name, image, timeId and maxBuyNumber; detaillObj supplies
     * the chosen package's id, name, digest and price.
     */
    private JSONObject itemObject, detaillObj;

    private TextView buyNumberTV;

    private TextView subcommitTV;

    private TextView summaryPriceTV;

    /**
     * Price of one unit, taken from detaillObj; accountPrice is unitPrice times goodCounts as last
     * computed by the quantity handlers, and is the value sent as the order's money.
     */
    private double unitPrice;

    private double accountPrice;

    /**
     * Starts at 1, so the first total shown equals one unit price.
     */
    private int goodCounts = 1;

    /**
     * Upper limit for goodCounts in addAccount, read from itemObject as text and parsed to an int.
     */
    private int maxBuyNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_order);
        setTitleText(R.string.commitorder);
        try {
            itemObject = new JSONObject(getIntent().getStringExtra("itemObject"));
            detaillObj = new JSONObject(getIntent().getStringExtra("detaillObj"));
            // If either extra throws a JSONException, the remaining assignments are skipped and
            // maxBuyNumber and unitPrice keep their default of 0.
            maxBuyNumber = Integer.parseInt(itemObject.optString("maxBuyNumber"));
            unitPrice = detaillObj.optDouble("price");
            accountPrice = unitPrice * goodCounts;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The handler registered with EventManager adds nothing beyond the base message handling.
        EventManager.getInstance().setHandlerListenner(mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

            }
        });
        initFindView();//初始化itemview
    }

    private void initFindView() {
        ImageLoader.getInstance().displayImage(itemObject.optString("image"),
                (ImageView) findViewById(R.id.imageLogo),
                ImageLoaderConfigs.displayImageOptionsBg);
        ((TextView) findViewById(R.id.shopOrderName)).setText(itemObject.optString("name"));
        ((TextView) findViewById(R.id.rooms)).setText(detaillObj.optString("name"));//团购套餐
        ((TextView) findViewById(R.id.peoples)).setText(detaillObj.optString("digest"));//团购详情信息
        ((TextView) findViewById(R.id.price_tv)).setText("¥ " + new DecimalFormat(getString(R.string.pay_commodity_details_format)).format(unitPrice));
        buyNumberTV = (TextView) findViewById(R.id.editInput);
        buyNumberTV.setText(goodCounts + "");
        summaryPriceTV = (TextView) findViewById(R.id.countMoney);
        summaryPriceTV.setText(String.format(getString(R.string.price_avator), new DecimalFormat(getString(R.string.pay_commodity_details_format)).format(accountPrice)));
        subcommitTV = (TextView) findViewById(R.id.subcommit);
    }

    //立即支付
    public void onNowPayMoney(View view) {
        // Shows a waiting dialog, which taskFinished removes whatever the result.
        showDialogCustom(1001);
        HashMap<String, Object> params = new HashMap<>();
        params.put("goodsId", itemObject.optInt("id"));
        params.put("count", goodCounts);
        // The money sent is the client-side total from the last quantity change, not one fetched
        // from the server.
        params.put("money", accountPrice);
        params.put("detailId", detaillObj.optInt("id"));
        params.put("timeId", itemObject.optInt("timeId"));
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupBuyingSaveNewOrder, params, this);
    }

    @Override
    public void taskFinished(TaskType taskType, Object taskResult, boolean forResult) {
        super.taskFinished(taskType, taskResult, forResult);
        removeDialogCustom();
        // Failures are sorted out before the switch: a null result is ignored silently, while
        // Error, Exception and String results show their message in a toast. Error gets its own
        // check because it is not a subclass of Exception.
        if (taskResult == null) {
            return;
        } else if (taskResult instanceof Error) {
            Toast.makeText(SubmitOrderActivity.this, ((Error) taskResult).getMessage(),
                    Toast.LENGTH_SHORT).show();
            return;
        } else if (taskResult instanceof Exception) {
            Toast.makeText(SubmitOrderActivity.this, ((Exception) taskResult).getMessage(),
                    Toast.LENGTH_SHORT).show();
            return;
        } else if (taskResult instanceof String) {
            Toast.makeText(SubmitOrderActivity.this, (String) taskResult,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent;
        switch (taskType) {
            case TaskOrMethod_GroupBuyingSaveNewOrder://团购订单保存
                if (taskResult instanceof JSONObject) {
                    JSONObject result_json = (JSONObject) taskResult;
                    if (result_json.has("item")) {
                        JSONObject orderObj = result_json.optJSONObject("item");
                        if (orderObj.has("paymentType")) {
                            // paymentType 1 is online payment and 2 is offline; any other value
                            // opens no screen, and only the delayed finish below closes this one.
                            switch (orderObj.optInt("paymentType")) {
                                case 1://线上支付
                                    // If the payTools string contains the character 9, the web
                                    // payment screen opens, otherwise the commodity details
                                    // screen; both get the same extras, with pay_type 2 marking a
                                    // group-buying order.
                                    if (result_json.optString("payTools").contains("9")) {
                                        intent = new Intent(this, PayWebActivity.class);//跳转网页
                                    } else {
                                        intent = new Intent(this, CommodityDetails.class);//跳转详情
                                    }
                                    intent.putExtra("orderNum", orderObj.optString("orderNum"));
                                    intent.putExtra("id_groupbuying", orderObj.optString("id"));
                                    intent.putExtra("name", itemObject.optString("name"));
                                    intent.putExtra("money", orderObj.optDouble("money"));
                                    intent.putExtra("pay_show", result_json.optString("payTools"));
                                    intent.putExtra("pay_type", 2);//团购进去
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 2://线下支付
                                    startActivity(new Intent(this, BuySuccessActivity.class)
                                            .putExtra("orderId", orderObj.optLong("id")));
                                    finish();
                                    break;
                            }
                            // Posted after any paymentType is handled, this closes the activity
                            // one second later.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 1000);
                            break;
                        }
                    }
                }
                break;
        }
    }

    //增加数量
    public void addAccount(View view) {
        // An empty field resets the count to 1 instead of incrementing it.
        if (TextUtils.isEmpty(buyNumberTV.getText().toString().trim())) {
            goodCounts = 1;
            accountPrice = unitPrice * goodCounts;
            buyNumberTV.setText(goodCounts + "");
            summaryPriceTV.setText(String.format(getString(R.string.price_avator), Utils.doubleFormatOne(this, accountPrice)));
        } else {
            // The field text is re-read on every press.
            goodCounts = Integer.valueOf(buyNumberTV.getText().toString().trim());
            // Example: with maxBuyNumber 5 and field text "3", goodCounts becomes 4 and
            // accountPrice becomes 4 × unitPrice. With text "5" the count stays 5, a toast states
            // the limit, and accountPrice keeps its earlier value.
            if (goodCounts < maxBuyNumber) {
                accountPrice = unitPrice * (++goodCounts);
            } else {
                Toast.makeText(this, String.format(getString(R.string.most_more_number), maxBuyNumber + ""), Toast.LENGTH_SHORT).show();
            }
            buyNumberTV.setText(goodCounts + "");
            summaryPriceTV.setText(String.format(getString(R.string.price_avator), Utils.doubleFormatOne(this, accountPrice)));
        }
    }

    //减少数量
    public void subtractAccount(View view) {
        if (TextUtils.isEmpty(buyNumberTV.getText().toString().trim())) {
            goodCounts = 1;
            accountPrice = unitPrice * goodCounts;
            buyNumberTV.setText(goodCounts + "");
            // This empty-field branch writes the total with a plain "¥ " prefix, not the
            // price_avator format used in the other branches.
            summaryPriceTV.setText("¥ " + Utils.doubleFormatOne(this, accountPrice));
        } else {
            goodCounts = Integer.valueOf(buyNumberTV.getText().toString().trim());
            // Decrements first and then clamps, so text "1" or "0" both give 1; text "3" gives 2
            // and a total of 2 × unitPrice.
            --goodCounts;
            if (goodCounts <= 1) {
                goodCounts = 1;
            }
            accountPrice = unitPrice * goodCounts;
            buyNumberTV.setText(goodCounts + "");
            summaryPriceTV.setText(String.format(getString(R.string.price_avator), Utils.doubleFormatOne(this, accountPrice)));
        }
    }
}
