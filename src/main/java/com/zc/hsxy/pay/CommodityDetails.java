/*
 * Shows an order summary and lets the user pick a pay way before handing off to
 * InThePaymentActivity. onCreate reads the order fields from the intent, and which extras it reads
 * depends on pay_type. The pay_show extra lists pay-way codes separated by commas. initPayWay
 * inflates one row per known code, preselects the first one, then runs initView to fill in the
 * name, number and amount and wire the buttons. Confirming forwards the caller's mode, the chosen
 * way and the order fields, then closes this screen; the back area asks first.
 */
package com.zc.hsxy.pay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.entity.PayResultEntity;

import java.text.DecimalFormat;

/**
 * 支付商品详情
 *
 */
public class CommodityDetails extends BaseActivity implements View.OnClickListener{
	private Intent mIntent;
	private String name, dealNumber, orderNum, wait_pay_id, type;
    private double money;
    /**
     * Mode chosen by the caller. It decides which extras onCreate reads and is forwarded unchanged
     * as pay_type; it is separate from payType.
     */
    private int mPayType; // 支付类型
    private PayResultEntity mPayResultEntity;
    /**
     * Set by the default selection and by row taps; stays 0 when no listed code matched.
     */
    private int payType; // 5:农商行,8:银联卡,7:微信支付,6:支付宝支付
    /**
     * Pay-way codes in pay_show order, which is also the order the rows are added.
     */
    private String[] strarray;
	/**
	 * 支付商品详情 name-中文  money 金额   dealNumber 团购编号
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_way);
		setTitleText(R.string.pay_commodity_details_title);
		if (getIntent() != null) {
            mIntent = getIntent();
            mPayType = mIntent.getIntExtra("pay_type", 0);
            // The entity is only read for modes 1, 3 and 6.
            mPayResultEntity = (PayResultEntity) mIntent.getSerializableExtra("tyfw_entity");
			System.out.println("----------------------" + mPayType);
            // 根据paytype的不同意味着每个状态需要传递的参数也不同
            switch (mPayType) {
                case 1:
                case 3:
                case 6:
                    orderNum = mPayResultEntity.getItem().getOrderNum();
                    name = mPayResultEntity.getItem().getDescription();
                    money = mPayResultEntity.getItem().getMoney();
                    break;
                case 7:
                    dealNumber = mIntent.getStringExtra("dealNumber");
                    name = mIntent.getStringExtra("name");
                    money = mIntent.getDoubleExtra("money", 0);
                    break;
                case 2:
                case 5:
                case 8:
                case 11:
                case 101:
                case 886:
                case 887:
                    orderNum = mIntent.getStringExtra("orderNum");
                    name = mIntent.getStringExtra("name");
                    money = mIntent.getDoubleExtra("money", 0);
                    break;
                case 4:
                case 9:
                case 10:
                    name = mIntent.getStringExtra("name");
                    orderNum = mIntent.getStringExtra("orderNum");
                    wait_pay_id = mIntent.getStringExtra("id");
                    type = mIntent.getStringExtra("type");
                    money = mIntent.getDoubleExtra("money", 0);
                    break;
                case 12:
                    name = mIntent.getStringExtra("name");
                    money = mIntent.getDoubleExtra("money", 0);
                    orderNum = mIntent.getStringExtra("orderNum");
                    break;
            }
		}
        String payshow = getIntent().getStringExtra("pay_show");
        if (!Utils.isTextEmpty(payshow)) {
            // "6,7" splits into ["6","7"], and a lone "5" becomes ["5"].
            if (payshow.contains(",")) {
                strarray = payshow.split(",");
            } else {
                strarray = new String[1];
                strarray[0] = payshow;
            }
            // initPayWay, and through it initView and initData, run only when pay_show has text;
            // otherwise the summary texts and click listeners are never set.
            initPayWay();
        }
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_pay_name)).setText(name);
        // All three write the same TextView, so the last non-null value wins: wait_pay_id over
        // orderNum over dealNumber. Mode 4 with both orderNum and id shows the id.
        if (dealNumber != null) ((TextView)findViewById(R.id.tv_pay_deal_number)).setText(dealNumber);
        if (orderNum != null) ((TextView)findViewById(R.id.tv_pay_deal_number)).setText(orderNum);
        if (wait_pay_id != null) ((TextView)findViewById(R.id.tv_pay_deal_number)).setText(wait_pay_id);
        ((TextView) findViewById(R.id.tv_pay_money)).setText(getString(R.string.pay_commodity_details_yang) + new DecimalFormat(getString(R.string.pay_commodity_details_format)).format(money));
        ((Button) findViewById(R.id.btn_sure_pay)).setText(getString(R.string.pay_commodity_details_btn_sure) + new DecimalFormat(getString(R.string.pay_commodity_details_format)).format(money) + getString(R.string.pay_commodity_details_btn_yuan));
		findViewById(R.id.btn_sure_pay).setOnClickListener(this);
		findViewById(R.id.group_left).setOnClickListener(this);
	}
    private void initPayWay() {
        for (int i = 0; i < strarray.length; i++) {
            try {
                View view = null;
                // A non-numeric code throws NumberFormatException, which the catch logs before the
                // loop continues. A number other than 5 to 8 adds no row.
                switch (Integer.parseInt(strarray[i])) {
                    case 6:
                        // Inflated without a parent; it is attached to pay_way_all further down.
                        view = LayoutInflater.from(this).inflate(R.layout.pay_item_zhifubao_layout,null);
                        view.findViewById(R.id.pic_3).setBackgroundResource(R.drawable.icon_zhifubao);
                        ((TextView) view.findViewById(R.id.tv_yinhangka)).setText(R.string.pay_commodity_details_zhifubao);
                        ((TextView) view.findViewById(R.id.tv_content)).setText(R.string.pay_commodity_details_zhifubao_text);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                payType = 6;
                                // All marks are cleared before the tapped row is marked, so only
                                // one way appears selected at a time.
                                setDefaultStatus();
                                v.findViewById(R.id.view_yinhangka).setBackgroundResource(R.drawable.pay_icon_gou_per);
                            }
                        });
                        break;
                    case 7:
                        view = LayoutInflater.from(this).inflate(R.layout.pay_item_weixin_layout,null);
                        view.findViewById(R.id.pic_3).setBackgroundResource(R.drawable.icon_weixin);
                        ((TextView) view.findViewById(R.id.tv_yinhangka)).setText(R.string.pay_commodity_details_weixin);
                        ((TextView) view.findViewById(R.id.tv_content)).setText(R.string.pay_commodity_details_weixin_text);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                payType = 7;
                                setDefaultStatus();
                                v.findViewById(R.id.view_yinhangka).setBackgroundResource(R.drawable.pay_icon_gou_per);
                            }
                        });
                        break;
                    case 5:
                        view = LayoutInflater.from(this).inflate(R.layout.pay_item_yinhangka_layout,null);
                        view.findViewById(R.id.pic_3).setBackgroundResource(R.drawable.icon_nongshang);
                        ((TextView) view.findViewById(R.id.tv_yinhangka)).setText(R.string.nongshang_bank);
                        ((TextView) view.findViewById(R.id.tv_content)).setText(R.string.nongshang_content);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                payType = 5;
                                setDefaultStatus();
                                v.findViewById(R.id.view_yinhangka).setBackgroundResource(R.drawable.pay_icon_gou_per);
                            }
                        });
                        break;
                    case 8:
                        view = LayoutInflater.from(this).inflate(R.layout.pay_item_yinhangka_layout,null);
                        view.findViewById(R.id.pic_3).setBackgroundResource(R.drawable.icon_yinhangka);
                        ((TextView) view.findViewById(R.id.tv_yinhangka)).setText(R.string.pay_commodity_details_yinhangka);
                        ((TextView) view.findViewById(R.id.tv_content)).setText(R.string.pay_commodity_details_yinhangka_text);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                payType = 8;
                                setDefaultStatus();
                                v.findViewById(R.id.view_yinhangka).setBackgroundResource(R.drawable.pay_icon_gou_per);
                            }
                        });
                        break;
                }
                // Rows are appended in pay_show order.
                if (view != null)((LinearLayout) findViewById(R.id.pay_way_all)).addView(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 默认选中第一种支付方式
        if (strarray.length > 0)
            switch (strarray[0]) {
                case "5":
                    payType = 5;
                    ((LinearLayout) findViewById(R.id.pay_way_all)).getChildAt(0).findViewById(R.id.view_yinhangka).setBackgroundResource(R.drawable.pay_icon_gou_per);
                    break;
                case "6":
                    payType = 6;
                    ((LinearLayout) findViewById(R.id.pay_way_all)).getChildAt(0).findViewById(R.id.view_yinhangka).setBackgroundResource(R.drawable.pay_icon_gou_per);
                    break;
                case "7":
                    payType = 7;
                    ((LinearLayout) findViewById(R.id.pay_way_all)).getChildAt(0).findViewById(R.id.view_yinhangka).setBackgroundResource(R.drawable.pay_icon_gou_per);
                    break;
                case "8":
                    payType = 8;
                    ((LinearLayout) findViewById(R.id.pay_way_all)).getChildAt(0).findViewById(R.id.view_yinhangka).setBackgroundResource(R.drawable.pay_icon_gou_per);
                    break;
            }

        initView();
        initData();
    }

    private void setDefaultStatus() {
        // Each row layout holds a view_yinhangka view, and every one is reset to the unselected
        // drawable.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.pay_way_all);
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            linearLayout.getChildAt(i).findViewById(R.id.view_yinhangka).setBackgroundResource(R.drawable.pay_icon_yuan_nor);
        }
    }
	/**
	 * 确认支付或返回
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// isTybs and id_groupbuying are copied straight from the incoming intent, and the rest
		// come from fields filled in onCreate and by the selection.
		case R.id.btn_sure_pay:
			// 跳转到支付中页面
			startActivity(new Intent(this, InThePaymentActivity.class).putExtra("pay_type", mPayType)
					.putExtra("isTybs", getIntent().getBooleanExtra("isTybs", false))
					.putExtra("dealNumber", dealNumber)
					.putExtra("payType", payType)
					.putExtra("name", name)
					.putExtra("orderNum", orderNum)
					.putExtra("money", money)
                    .putExtra("id_groupbuying", getIntent().getStringExtra("id_groupbuying"))
                    .putExtra("type", type));
			// Finishing removes this screen, so going back from the payment screen does not return
			// here.
			finish();
			break;
		case R.id.group_left:
			// The positive button uses the cancel string and only dismisses the dialog; the
			// negative button uses the sure string and finishes the activity.
			new AlertDialog.Builder(this).setMessage(R.string.pay_commodity_details_alertdialog_message)
					.setPositiveButton(R.string.pay_commodity_details_alertdialog_cancel, null)
					.setNegativeButton(R.string.pay_commodity_details_alertdialog_sure, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).show();
			break;
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		
	}
}
