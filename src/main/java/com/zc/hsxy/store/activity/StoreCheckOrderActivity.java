/*
 * Shows a checkout screen for a cart passed in as a JSON array of shops and submits the order. The
 * buyer picks an address, a pay type, delivery or pickup per shop, and one discount per shop.
 * onCreate parses the cart and seeds per-shop flags, and initViewGroup builds one card and one
 * DiscountAdapter per shop. offerOrDiscount, setShopAllCost and setAllPrices reprice shops and the
 * order when a choice changes, and saveData writes the chosen discount amounts back into the cart
 * for comBination to send. Addresses arrive from the address request in taskFinished or from
 * EventManager messages in initEventHandler, and taskFinished routes the save reply onward.
 */
package com.zc.hsxy.store.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.ListViewForScrollView;
import com.model.DataLoader;
import com.model.EventManager;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.model.data.Deliver;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ToastUtils;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.PlatformApp;
import com.zc.hsxy.R;
import com.zc.hsxy.StorePayFinishActivity;
import com.zc.hsxy.WebViewActivity;
import com.zc.hsxy.entity.FullDiscountEntity;
import com.zc.hsxy.pay.CommodityDetails;
import com.zc.hsxy.pay.PayWebActivity;
import com.zc.hsxy.phaset_unlinkage.MaxTextLengthFilter;
import com.zc.hsxy.store.adapter.DiscountAdapter;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the state that all the callbacks share. mShoppingCarArr holds one object per shop with
 * money (goods plus deliverFee), deliverFee, deliver, shopId, goods and discount settings. The
 * pricing methods read and change that array in place, and the views only mirror it.
 */
public class StoreCheckOrderActivity extends BaseActivity {
    //用于处理添加地址事件的Handler
    Handler mHandlerAddress;
    //本界面的参数
    private JSONArray mShoppingCarArr, mAddressList;
    /**
     * Request body built by comBination. It stays a field because taskFinished reads its data
     * array after a successful save to build the order name for the payment screen.
     */
    private JSONObject newJsonObj = new JSONObject();
    //支付类型
    private String mPayType;
    /**
     * Order total shown in total_price. setAllPrices rounds it half-even to two decimals, while
     * direct-purchase mode sets it straight from the shop card total. It is sent in the request
     * body and passed to the payment screen.
     */
    private double allPrices = 0;//总共的价格
    //listView的头部
    private LinearLayout mListViewHeaderView;
    //判断返回的时候是否刷新
    private boolean isRefresh = false, isRefresh_tolist = false;
    private PopupWindow mPopWindowForList;
    private View view;
    //添加地址的请求码
    private static final int REQUEST_CODE = 1;
    //显示购买成功的窗口
    private PopupWindow popWindow;
    /**
     * Id of the address now shown in the header. Event 20 and 30 messages act only when their
     * first element matches it, ignoring case.
     */
    String mCurrentAddressId = null;
    /**
     * Position of the shown address in the address list, handed to StoreAddressPickerActivity when
     * the header is tapped.
     */
    int mAddressIndex = 0;
    /**
     * Building of the shown address, sent with the order inside Deliver.
     */
    private String mbuilding;
    private Context mContext;
    //标记商家是上门自提还是送货上门
    HashMap<String, Integer> mMeansMap = new HashMap<>();
    /**
     * 显示优惠的view
     */
    List<DiscountAdapter> adapterList = new ArrayList<>();

    /**
     * Discount type last chosen through setShopAllCost. setAllPrices falls back to it only when
     * adapterList does not hold one adapter per shop.
     */
    private DiscountAdapter.DiscountType mDiscountType;
    /**
     * True for a direct purchase. Goods rows then get plus and minus buttons, saveOrder runs a
     * minimum-order check, and allPrices is taken from the shop card total.
     */
    private boolean isBuy = false;


    /**
     * The freight view of the shop card being built; each shop's total view keeps its own in its tag.
     */
    private TextView mTvFullReduction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((PlatformApp) getApplication()).addActivityStore(this);
        // Clears the base layout's content before this screen installs its own layout.
        mMainLayout.removeAllViews();
        mContext = this;

        setContentView(R.layout.store_order);

        // The cart arrives as a JSON string extra. A parse failure leaves mShoppingCarArr null,
        // and the empty check below then stops setup.
        String shoppingCar = getIntent().getStringExtra("ShoppingCar");
        isBuy = getIntent().getBooleanExtra("isBuy", false);
        try {
            mShoppingCarArr = new JSONArray(shoppingCar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no shops nothing else is wired up, because initPayType and initViewGroup both read
        // the first cart entry.
        if (null == mShoppingCarArr || mShoppingCarArr.length() == 0) {
            return;
        }
        //初始化预处理
        for (int i = 0; i < mShoppingCarArr.length(); i++) {
            JSONObject object = mShoppingCarArr.optJSONObject(i);
            try {
                // Every shop starts with all three discount amounts at "0", so comBination finds
                // them even if the buyer never touches a discount.
                object.put("discountMoney", "0");
                object.put("fullDiscountMoney", "0");
                object.put("firstDiscountMoney", "0");
                // deliverSelectFlag becomes "0" when deliver lists several means separated by a
                // comma, which leaves the choice open; any other value gives "1".
                String means = object.optString("deliver");
                if (!TextUtils.isEmpty(means) && means.contains(",")) {
                    object.put("deliverSelectFlag", "0");
                } else {
                    object.put("deliverSelectFlag", "1");
                }
                // mMeansMap gets 1 only when deliver is exactly "1"; every other value, including
                // a comma list such as "0,1", starts at 0. Value 0 charges deliverFee and makes
                // hasDeliver require the buyer's address. Value 1 hides the fee and shows the
                // shop's own address.
                if (!Utils.isTextEmpty(means) && means.equalsIgnoreCase("1")) {
                    mMeansMap.put(object.optString("shopId"), 1);
                } else {
                    mMeansMap.put(object.optString("shopId"), 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Order matters here. initViewGroup fills adapterList before setAllPrices runs, so the
        // first total already uses each card's chosen discount. Shop id 0 tells setAllPrices to
        // recompute every shop.
        initView();
        initViewGroup();
        setAllPrices(0, 0);
        // Opened before the address request; taskFinished calls removeDialogCustom as soon as any
        // reply arrives.
        showDialogCustom(1001);
        loadUserAddress();
        // Registered last, after the header views exist, because the handler writes into
        // mListViewHeaderView.
        initEventHandler();
    }

    //加载地址
    private void loadUserAddress() {
        // Asks for the user's addresses on the stored campus. The reply comes back in taskFinished
        // under TaskOrMethod_UserAddressListUserAddress, which fills the header and mAddressList.
        HashMap<String, Object> params = new HashMap<>();
        params.put("campusCode", SharedPreferenceHandler.getCampusCode(mContext));
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserAddressListUserAddress, params, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isRefresh is raised by event 30 when the picked address is the one on screen. The list
        // is reloaded once on return and the flag is cleared so the request is not repeated.
        if (isRefresh) {
            isRefresh = false;
            showDialogCustom(1001);
            loadUserAddress();
        }
        // Puts the header back to the add-address prompt when isRefresh_tolist was raised, then
        // clears the flag.
        if (isRefresh_tolist) {
            isRefresh_tolist = false;
            mListViewHeaderView.findViewById(R.id.store_add_address).setVisibility(View.VISIBLE);
            mListViewHeaderView.findViewById(R.id.store_order_layout).setVisibility(View.GONE);
            mListViewHeaderView.findViewById(R.id.store_order_arrow).setVisibility(View.GONE);
        }
    }

    private void initView() {
        // Submit button; saveOrder validates the address and other rules before any request is
        // sent.
        findViewById(R.id.pay_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveOrder();
            }
        });
        /** 选择支付类型*/
        initPayType();

        // Back button: simply closes the screen without saving anything.
        findViewById(R.id.group_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //支付类型
    private void initPayType() {
        // Pay types come only from the first shop's payType string: "1" offers online payment and
        // "2" offers cash on delivery. A type not listed keeps its views in the layout's default
        // state.
        JSONObject obj = mShoppingCarArr.optJSONObject(0);
        String payType = obj.optString("payType");
        if (payType.contains("1")) {
            findViewById(R.id.tv_store_pay_online).setVisibility(View.VISIBLE);
            findViewById(R.id.store_pay_online).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.store_pay_online)).setImageResource(R.drawable.list_red_option_tick);
            ((ImageView) findViewById(R.id.store_goods_cash)).setImageResource(R.drawable.list_option_no);
            mPayType = "1";
        }
        if (payType.contains("2")) {
            findViewById(R.id.tv_store_goods_cash).setVisibility(View.VISIBLE);
            findViewById(R.id.store_goods_cash).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.store_pay_online)).setImageResource(R.drawable.list_option_no);
            ((ImageView) findViewById(R.id.store_goods_cash)).setImageResource(R.drawable.list_red_option_tick);
            mPayType = "2";
        }
        // When both types are offered, the block above leaves cash selected, so this block makes
        // online the default again.
        if (payType.contains("1") && payType.contains("2")) {
            findViewById(R.id.tv_store_pay_online).setVisibility(View.VISIBLE);
            findViewById(R.id.store_pay_online).setVisibility(View.VISIBLE);
            mPayType = "1";
            findViewById(R.id.tv_store_goods_cash).setVisibility(View.VISIBLE);
            findViewById(R.id.store_goods_cash).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.store_pay_online)).setImageResource(R.drawable.list_red_option_tick);
            ((ImageView) findViewById(R.id.store_goods_cash)).setImageResource(R.drawable.list_option_no);
        }
        // The two option images act as a radio pair. Each tap swaps the ticks and sets mPayType,
        // which comBination sends and taskFinished uses to pick the next screen.
        findViewById(R.id.store_pay_online).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImageView) findViewById(R.id.store_pay_online)).setImageResource(R.drawable.list_red_option_tick);
                ((ImageView) findViewById(R.id.store_goods_cash)).setImageResource(R.drawable.list_option_no);
                mPayType = "1";
            }
        });
        findViewById(R.id.store_goods_cash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImageView) findViewById(R.id.store_pay_online)).setImageResource(R.drawable.list_option_no);
                ((ImageView) findViewById(R.id.store_goods_cash)).setImageResource(R.drawable.list_red_option_tick);
                mPayType = "2";
            }
        });
    }


    //保存订单
    private void saveOrder() {
        // checkAddress shows its own dialog and returns null when no usable address exists, so
        // saveOrder just stops.
        String address = checkAddress();
        if (address == null) {
            return;
        }
        // Cuts off the first five characters of the header text, where the label before the
        // address sits. checkAddress has already rejected anything shorter than five characters.
        String realAddress = address.substring(5);
        String name = ((TextView) mListViewHeaderView.findViewById(R.id.store_consignee)).getText().toString();
        // The consignee view may carry the goods_consignee label before the name, so it is
        // stripped before sending.
        name = name.replace(getResources().getString(R.string.goods_consignee), "");
        String phone = ((TextView) mListViewHeaderView.findViewById(R.id.store_consignee_phone)).getText().toString();
        // Address, name and phone are required only when at least one shop is set to deliver
        // (mMeansMap value 0). An order where every shop is pickup goes through with blanks.
        if (hasDeliver() && (Utils.isTextEmpty(realAddress) || Utils.isTextEmpty(name) || Utils.isTextEmpty(phone) )) {
            Toast.makeText(mContext,getResources().getString(R.string.selcted_address_null),Toast.LENGTH_SHORT).show();
            return;
        }

        // Minimum-order check for a direct purchase, priced from the first goods of the first shop
        // only. Example: 2 × 4.5 = 9 against a sendingFee of 15 blocks the order, and the toast
        // reports 6 still missing.
        if (isBuy) {
            if (mShoppingCarArr.optJSONObject(0).has("sendingFee")) {
                JSONObject obj = mShoppingCarArr.optJSONObject(0);
                JSONArray goods = obj.optJSONArray("goods");
                DecimalFormat df = new DecimalFormat("##0.##");
                JSONObject object = goods.optJSONObject(0);
                double money = object.optInt("number") * object.optDouble("price");
                if (money < obj.optDouble("sendingFee")) {
                    Toast.makeText(mContext, obj.optString("shopName") + obj.optDouble("sendingFee") + "起送，还差" + df.format(obj.optDouble("sendingFee") - money) + "元", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        // Opens the dialog that taskFinished closes when the save reply comes back.
        showDialogCustom(1001);
        Deliver deliver = new Deliver(realAddress, name, phone, mbuilding);
        // The body is the string from comBination passed through DataLoader.setsaveOrders. The
        // reply is handled in taskFinished under TaskOrMethod_OrdersSaveNewOrders.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_OrdersSaveNewOrders, DataLoader.getInstance().setsaveOrders(comBination(mShoppingCarArr, deliver)), this);
    }


    private String checkAddress() {
        // A list that is null (not loaded yet) or empty blocks submission. A non-cancelable dialog
        // offers StoreAddAddressActivity, flagged with isFromOrder.
        if (null == mAddressList || mAddressList.length() == 0) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setCancelable(false).setMessage(mContext.getResources().getString(R.string.add_address_null)).setPositiveButton(mContext.getResources().getString(R.string.go_add_address), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(mContext, StoreAddAddressActivity.class);
                    intent.putExtra("isFromOrder", true);
                    StoreCheckOrderActivity.this.startActivity(intent);
                }
            }).setNegativeButton(getResources().getString(R.string.store_shopping_car_cancle), null).show();
            return null;
        }
        // The header text must also be at least five characters long, because saveOrder cuts the
        // first five off.
        String address = ((TextView) mListViewHeaderView.findViewById(R.id.store_address)).getText().toString();
        if (Utils.isTextEmpty(address) || address.length() < 5) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setCancelable(false).setMessage(mContext.getResources().getString(R.string.add_address_null)).setPositiveButton(mContext.getResources().getString(R.string.go_add_address), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(mContext, StoreAddAddressActivity.class);
                    intent.putExtra("isFromOrder", true);
                    StoreCheckOrderActivity.this.startActivity(intent);
                }
            }).setNegativeButton(getResources().getString(R.string.store_shopping_car_cancle), null).show();
            return null;
        }
        return address;
    }

    /**
     * 商家配送方式格式不正确
     */
    private boolean hadSelectDeliverType() {
        boolean has = true;
        for (int i = 0; i < mShoppingCarArr.length(); i++) {
            JSONObject object = mShoppingCarArr.optJSONObject(i);
            Object flag = object.opt("deliverSelectFlag");
            if ("0".equals(flag)) {
                has = false;
                break;
            }
        }
        if (!has) {
            ToastUtils.showShort(R.string.store_buyer_select_way);
        }
        return has;
    }

    /**
     * Builds one card per shop inside view_group, in cart order. comBination relies on that order
     * to find each shop's message box by child index. The count buttons call this method again to
     * rebuild all cards from the updated cart.
     */
    private void initViewGroup() {
        ((TextView) findViewById(R.id.total_price)).setText(getResources().getString(R.string.money_sigh) + new DecimalFormat("0.00").format(allPrices));
        // Tapping the header opens the address picker at the current index. The picked address
        // comes back through EventManager messages, not a result intent.
        mListViewHeaderView = (LinearLayout) findViewById(R.id.head_view);
        mListViewHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, StoreAddressPickerActivity.class);
                intent.putExtra("index", mAddressIndex);
                startActivity(intent);
            }
        });
        LinearLayout parent = (LinearLayout) findViewById(R.id.view_group);
        // Cleared first because this method runs again after every count change. Without it, cards
        // would pile up and the child indexes would shift.
        parent.removeAllViews();
        if (mShoppingCarArr != null) {
            for (int i = 0; i < mShoppingCarArr.length(); i++) {
                final JSONObject obj = mShoppingCarArr.optJSONObject(i);
                final View convertView = LayoutInflater.from(mContext).inflate(R.layout.store_check_order_list_item, null);
                convertView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ((TextView) convertView.findViewById(R.id.store_name)).setText(obj.optString("shopName"));
                ((EditText) convertView.findViewById(R.id.et_customer_message)).setFilters(new InputFilter[]{new MaxTextLengthFilter(mContext, R.string.text_not_exceed_word, 100)});
                ((TextView) convertView.findViewById(R.id.store_my_order_count)).setText(String.format(getResources().getString(R.string.sum_to_order), obj.optString("totality")));
                ((TextView) convertView.findViewById(R.id.textview_deliver_address)).setText(getResources().getString(R.string.goods_consignee_shopname) + obj.optString("address"));
                // Freight label of this card. It is also stored in the total view's tag so
                // setShopAllCost can zero it later without another lookup.
                mTvFullReduction = ((TextView) convertView.findViewById(R.id.store_my_order_sum));

                final TextView tvShopAllCount = ((TextView) convertView.findViewById(R.id.store_my_order_count_sum));
                tvShopAllCount.setTag(mTvFullReduction);

                /**优惠信息列表*/

                String discount = "0.00";

                // The message box is made clickable and asks for focus. The getFocus view at the
                // end of the method then takes focus away again.
                convertView.findViewById(R.id.et_customer_message).setClickable(true);
                convertView.findViewById(R.id.et_customer_message).requestFocus();
                convertView.findViewById(R.id.et_customer_message).requestFocusFromTouch();

                // money on a cart entry includes deliverFee, so the goods total is their
                // difference. Example: money 55 with deliverFee 5 gives 50.
                double deliverFee = obj.optDouble("deliverFee");
                double money = Utils.aSubtract(obj.optDouble("money"), obj.optDouble("deliverFee"));

                // fullReduction is the goods total at which delivery becomes free. The
                // fullReduction > 0 checks below disable the rule when it is 0.
                double fullReductionLimit = obj.optDouble("fullReduction");
                // Both first-order values default to 0 when missing, so a shop without them never
                // gets a first-order entry.
                double newCustomerDiscount = obj.optDouble("newCustomerDiscount", 0);
                double newCustomerLimit = obj.optDouble("newCustomerLimit", 0);

                // Candidate discounts for this shop, in the order full discount, rate discount,
                // first-order discount. Each entry is a one-key object whose key names the type
                // and whose value is the saving as a two-decimal string.
                final JSONArray discountJsonArr = new JSONArray();
                String isFirst = obj.optString("isFirst");
                JSONArray fullDiscountArr = obj.optJSONArray("fullDiscount");
                // discount is a rate on a ten-point scale, where the payable goods amount is sum ×
                // rate × 0.1. Only values strictly between 0 and 10 count.
                double discounted = obj.optDouble("discount", 0);

                // Defaults for a delivering shop: freight row shown and shop address hidden. The
                // pickup branch below swaps them.
                convertView.findViewById(R.id.order_freight).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.group_deliver_address).setVisibility(View.GONE);
                /**该优惠券 **/
                if (fullDiscountArr != null && fullDiscountArr.length() > 0) {
                    // Tiers are sorted with FullDiscountEntity's own ordering and scanned from the
                    // end. The first tier whose amount the goods total reaches supplies the listed
                    // saving, and the loop stops there. No entry is added when no tier is reached.
                    double moneyfullReduction = Utils.aSubtract(obj.optDouble("money"), obj.optDouble("deliverFee"));
                    ArrayList<FullDiscountEntity> fullDiscountEntities = new ArrayList<FullDiscountEntity>();
                    for (int j = 0; j < fullDiscountArr.length(); j++) {
                        // A missing amount or discountAamount becomes 0.
                        FullDiscountEntity fullDiscountEntity = new FullDiscountEntity(fullDiscountArr.optJSONObject(j).optDouble("amount", 0), fullDiscountArr.optJSONObject(j).optDouble("discountAamount", 0));
                        fullDiscountEntities.add(fullDiscountEntity);
                    }
                    Collections.sort(fullDiscountEntities);
                    for (int j = fullDiscountEntities.size() - 1; j >= 0; j--) {
                        if (moneyfullReduction >= fullDiscountEntities.get(j).getAmount()) {
                            try {
                                JSONObject fullDiscountObj = new JSONObject().putOpt("fullDiscount", new DecimalFormat("0.00").format(fullDiscountEntities.get(j).getDiscountAamount()));
                                discountJsonArr.put(fullDiscountObj);
                                break;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                /**该优惠券 **/
                if (discounted > 0 && discounted < 10) {

                    try {
                        JSONArray goods = obj.optJSONArray("goods");

                        // The rate saving sums price × number over the goods instead of using
                        // money, so deliverFee never enters it.
                        double allMoney = 0;
                        for (int j = 0; j < goods.length(); j++) {
                            double price = goods.optJSONObject(j).optDouble("price");
                            int number = goods.optJSONObject(j).optInt("number");
                            allMoney += price * number;
                        }

                        // The listed saving is the goods sum minus the rounded discounted sum.
                        // Example: goods 50 at rate 8 gives 50 − 40.00 = 10, shown as 10.00.
                        double realAmount = Utils.aSubtract(allMoney, Utils.round(Double.valueOf(allMoney * discounted * 0.1), 2));

                        JSONObject discountObj = new JSONObject().putOpt("discount", new DecimalFormat("0.00").format(realAmount));
                        discountJsonArr.put(discountObj);
                        // This saving is kept as a string for the comparison with the first-order
                        // saving further down.
                        discount = realAmount + "";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Without a valid rate the saving compared below is zero.
                    discount = "0.00";
                }

                /**该优惠券 **/
                if (!Utils.isTextEmptyNull(isFirst) && "1".equalsIgnoreCase(isFirst) && newCustomerDiscount > 0 && money >= newCustomerLimit) {
                    // The first-order entry needs isFirst "1", a positive amount and a goods total
                    // of at least newCustomerLimit. Otherwise newCustomerDiscount is set to 0 so
                    // it cannot win the comparison below.
                    try {
                        JSONObject discountObj = new JSONObject().putOpt("isFirst", new DecimalFormat("0.00").format(newCustomerDiscount));
                        discountJsonArr.put(discountObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    newCustomerDiscount = 0;
                }

                //最终显示优惠列表的选项
                final ListViewForScrollView listViewShopDiscount = (ListViewForScrollView) convertView.findViewById(R.id.listViewShopDiscount);
                // The adapter keeps this shop's cart object, so setShopAllCost can reprice the
                // shop from the adapter alone.
                final DiscountAdapter discountAdapter = new DiscountAdapter(discountJsonArr, StoreCheckOrderActivity.this, obj);
                listViewShopDiscount.setAdapter(discountAdapter);

                if (discountJsonArr.length() > 1 && newCustomerDiscount >= Double.valueOf(discount)) {
                    discountAdapter.setCurrentPosition(1);
                }
                // Starts on the entry chosen by getBestDiscountPosition. Example: entries
                // [fullDiscount, discount 10.00, isFirst 12.00] give 12 ≥ 10, so position 2 is
                // selected.
                discountAdapter.setCurrentPosition(getBestDiscountPosition(discountJsonArr, newCustomerDiscount, Double.valueOf(discount)));

                listViewShopDiscount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Tapping the selected entry clears the choice with position -1; tapping
                        // another entry selects it. Either way the shop total and the order total
                        // are recomputed.
                        if (discountAdapter.discountPosition == position) {
                            discountAdapter.setCurrentPosition(-1);
                        } else {
                            discountAdapter.setCurrentPosition(position);
                        }
                        setShopAllCost(discountAdapter, tvShopAllCount);
                    }
                });
                //添加到集合
                adapterList.add(discountAdapter);



                //商家的总价
                double shopAllCount = offerOrDiscount(obj, discountAdapter.getItem(discountAdapter.discountPosition));

                //设置是否是送货服务
                if (mMeansMap.get(obj.optString("shopId")) == 1) {
                    // Pickup: a shop offering both means has deliverFee inside money, so the fee
                    // is taken out; a pickup-only shop's money is used as it stands. The freight
                    // row gives way to the shop address, and the shown fee becomes 0.
                    if (obj.optString("deliver").contains(",")) {
                        shopAllCount = Utils.aSubtract(shopAllCount, obj.optDouble("deliverFee"));
                    }
                    convertView.findViewById(R.id.order_freight).setVisibility(View.GONE);
                    convertView.findViewById(R.id.group_deliver_address).setVisibility(View.VISIBLE);
                    deliverFee = 0;
                } else if (money >= fullReductionLimit && fullReductionLimit > 0) {
                    shopAllCount = Utils.aSubtract(shopAllCount, obj.optDouble("deliverFee"));
                    deliverFee = 0;
                }

                //只能配送的才计算配送费
                if (mMeansMap.get(obj.optString("shopId")) == 0) {
                    // For delivering shops, the freight row appears only when deliverFee is
                    // present and nonzero. The amount shown may already be 0 from the
                    // free-shipping rule above.
                    if (obj.has("deliverFee") && !Utils.isTextEmpty(obj.optString("deliverFee")) && obj.optDouble("deliverFee", 0) != 0) {
                        convertView.findViewById(R.id.order_freight).setVisibility(View.VISIBLE);
                        ((TextView) convertView.findViewById(R.id.store_my_order_sum)).setText(getResources().getString(R.string.money_sigh) + new DecimalFormat("0.00").format(deliverFee));
                    } else {
                        convertView.findViewById(R.id.order_freight).setVisibility(View.GONE);
                    }
                }
                tvShopAllCount.setText(getResources().getString(R.string.money_sigh) + new DecimalFormat("0.00").format(shopAllCount));
                // In direct-purchase mode the order total is this card's total, set here without
                // going through setAllPrices.
                if (isBuy) {
                    allPrices = shopAllCount;
                    ((TextView) findViewById(R.id.total_price)).setText(getResources().getString(R.string.money_sigh) + new DecimalFormat("0.00").format(allPrices));
                }
                //我的地址、商家地址选择
                showSelectType(obj, convertView, discountAdapter, tvShopAllCount);
                // Each goods entry gets its own row in the card's goods list, which is emptied
                // first for the same rebuild reason as view_group.
                final JSONArray goodsArr = obj.optJSONArray("goods");
                LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.order_goods_list);
                linearLayout.removeAllViews();
                for (int k = 0; k < goodsArr.length(); k++) {
                    View view = LayoutInflater.from(mContext).inflate(R.layout.store_order_list_item, null);
                    view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    final JSONObject goodsObj = goodsArr.optJSONObject(k);
                    ((TextView) view.findViewById(R.id.store_my_order_goods_name)).setText(goodsObj.optString("goodsName"));

                    // Goods with newClasses show that single text in the colour slot and hide the
                    // size slot; other goods show colour and spec.
                    if (!Utils.isTextEmptyNull(goodsObj.optString("newClasses"))) {
                        ((TextView) view.findViewById(R.id.store_my_order_goods_color)).setText(goodsObj.optString("newClasses"));
                        view.findViewById(R.id.store_my_order_goods_size).setVisibility(View.GONE);
                    } else {
                        if (null != goodsObj.optString("colour")) {
                            ((TextView) view.findViewById(R.id.store_my_order_goods_color)).setText(goodsObj.optString("colour"));
                        }
                        if (null != goodsObj.optString("spec")) {
                            ((TextView) view.findViewById(R.id.store_my_order_goods_size)).setText(goodsObj.optString("spec"));
                        }
                    }
                    ((TextView) view.findViewById(R.id.store_my_order_goods_price)).setText(getResources().getString(R.string.money_sigh) + new DecimalFormat("0.00").format(goodsObj.optDouble("price")));
                    ((TextView) view.findViewById(R.id.store_my_order_goods_sum)).setText("X" + goodsObj.optString("number"));

                    // Direct purchase: the fixed quantity label is swapped for a counter, and
                    // totality is rewritten from the goods number so the count line matches it.
                    if (isBuy) {
                        try {
                            obj.put("totality", goodsObj.optString("number"));
                            ((TextView) convertView.findViewById(R.id.store_my_order_count)).setText(String.format(getResources().getString(R.string.sum_to_order), obj.optString("totality")));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        view.findViewById(R.id.ll_count).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.store_my_order_goods_sum).setVisibility(View.GONE);
                        final TextView tvCount = (TextView) view.findViewById(R.id.tv_count);
                        tvCount.setText(goodsObj.optString("number"));
                        view.findViewById(R.id.fl_add).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Increments the displayed count and writes it into the first
                                // goods of the first shop. That shop's money becomes number ×
                                // price + deliverFee, and then every card is rebuilt. Example:
                                // price 12.5, fee 3, count 2 → 3 gives money 40.5.
                                int i = Integer.valueOf(tvCount.getText().toString());
                                tvCount.setText(String.valueOf(++i));
                                try {
                                    JSONObject shop = mShoppingCarArr.optJSONObject(0);
                                    JSONObject firstGoods = shop.optJSONArray("goods").optJSONObject(0);
                                    firstGoods.put("number", i);
                                    obj.put("totality", goodsObj.optString("number"));
                                    double money = i * firstGoods.optDouble("price");
                                    shop.put("money", money + shop.optDouble("deliverFee"));

                                    initViewGroup();
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        });
                        view.findViewById(R.id.fl_minus).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int i = Integer.valueOf(tvCount.getText().toString());
                                // Decrements only while the count is above 1, and then updates the
                                // cart and rebuilds exactly as the plus button does.
                                if (i > 1) {
                                    try {
                                        tvCount.setText(String.valueOf(--i));
                                        JSONObject shop = mShoppingCarArr.optJSONObject(0);
                                        JSONObject firstGoods = shop.optJSONArray("goods").optJSONObject(0);
                                        firstGoods.put("number", i);
                                        obj.put("totality", goodsObj.optString("number"));
                                        double money = i * firstGoods.optDouble("price");
                                        shop.put("money", money + shop.optDouble("deliverFee"));
                                        initViewGroup();
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                    // Loads the goods image asynchronously into the row with the shared background
                    // display options.
                    ImageLoader.getInstance().displayImage(goodsObj.optString("image"), (ImageView) view.findViewById(R.id.store_my_order_goods_images), ImageLoaderConfigs.displayImageOptionsBg);

                    ((LinearLayout) convertView.findViewById(R.id.order_goods_list)).addView(view);
                }

                // A shop whose deliver is exactly "1" shows money as the goods cost; every other
                // shop shows money minus deliverFee.
                if (obj.optString("deliver").equals("1")) {
                    ((TextView) convertView.findViewById(R.id.tvGoodsCost)).setText(getResources().getString(R.string.money_sigh) +
                            new DecimalFormat("0.00").format(obj.optDouble("money")));
                } else {
                    ((TextView) convertView.findViewById(R.id.tvGoodsCost)).setText(getResources().getString(R.string.money_sigh) +
                            new DecimalFormat("0.00").format(Utils.aSubtract(Double.valueOf(obj.optDouble("money")), Double.valueOf(obj.optDouble("deliverFee")))));
                }
                // Adding cards in cart order keeps child index i matched to mShoppingCarArr entry
                // i.
                parent.addView(convertView);
            }
        }
        //把焦点移到 getFocus 控件上
        findViewById(R.id.getFocus).setFocusable(true);
        // Moves focus to the getFocus view, so none of the message boxes that requested focus
        // above keeps it.
        findViewById(R.id.getFocus).setFocusableInTouchMode(true);
        findViewById(R.id.getFocus).requestFocus();
    }

    //获取最有利的优惠方式,当没有满减且等于最高的直首单立减的时候，直接使首单立减的
    private int getBestDiscountPosition(JSONArray array, double firstDiscount, double allDiscount) {

        // Returns 0 when there is at most one entry or when the rate saving beats the first-order
        // saving. Otherwise it returns the index of the isFirst entry, so a tie goes to the
        // first-order discount. It falls back to 0 when no isFirst entry exists.
        if (array.length() <= 1 || firstDiscount < allDiscount) {
            return 0;
        }
        for (int k = 0; k < array.length(); k++) {
            try {
                JSONObject object = array.getJSONObject(k);
                if (object.has("isFirst")) {
                    return k;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    //全局事件处理
    private void initEventHandler() {
        // The Handler is kept in mHandlerAddress so onDestroy can unregister it. Each message's
        // obj is cast to Object[] before dispatch.
        EventManager.getInstance().setHandlerListenner(mHandlerAddress = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Object[] data = (Object[]) msg.obj;
                switch (msg.what) {
                    // 设置默认地址
                    case 18:
                        // An empty payload or a Boolean first element resets the header to the
                        // add-address prompt, clears its texts and sets the index back to 0.
                        if (null == data || data.length == 0 || data[0] instanceof Boolean) {
                            mListViewHeaderView.findViewById(R.id.store_add_address).setVisibility(View.VISIBLE);
                            mListViewHeaderView.findViewById(R.id.store_order_layout).setVisibility(View.GONE);
                            mListViewHeaderView.findViewById(R.id.store_order_arrow).setVisibility(View.GONE);
                            ((TextView) mListViewHeaderView.findViewById(R.id.store_consignee)).setText("");
                            ((TextView) mListViewHeaderView.findViewById(R.id.store_consignee_phone)).setText("");
                            ((TextView) mListViewHeaderView.findViewById(R.id.store_address)).setText("");
                            mAddressIndex = 0;
                        } else {
                            // Otherwise data[0] and data[1] fill the consignee and phone views.
                            // data[2] and data[5] form the address, with the building in brackets
                            // when both exist. data[3] is the list index as an Integer and data[4]
                            // the address id.
                            mListViewHeaderView.findViewById(R.id.store_add_address).setVisibility(View.GONE);
                            mListViewHeaderView.findViewById(R.id.store_order_layout).setVisibility(View.VISIBLE);
                            mListViewHeaderView.findViewById(R.id.store_order_arrow).setVisibility(View.VISIBLE);

                            ((TextView) mListViewHeaderView.findViewById(R.id.store_consignee)).setText((String) data[0]);
                            ((TextView) mListViewHeaderView.findViewById(R.id.store_consignee_phone)).setText((String) data[1]);

                            if (Utils.isTextEmpty((String) data[5])) {
                                ((TextView) mListViewHeaderView.findViewById(R.id.store_address)).setText(getResources().getString(R.string.goods_consignee_shopname2) + " " + (String) data[2]);
                            } else if (Utils.isTextEmpty((String) data[2])) {
                                ((TextView) mListViewHeaderView.findViewById(R.id.store_address)).setText(getResources().getString(R.string.goods_consignee_shopname2) + " " + (String) data[5]);
                            } else {
                                ((TextView) mListViewHeaderView.findViewById(R.id.store_address)).setText(getResources().getString(R.string.goods_consignee_shopname2) + " " + (String) data[2] + "(" + (String) data[5] + ")");
                            }
                            mbuilding = (String) data[5];
                            mAddressIndex = (int) data[3];
                            mCurrentAddressId = (String) data[4];
                        }
                        break;
                    // 地址列表变动，重新加载
                    case 19:
                        // The address list changed elsewhere, so it is requested again and the
                        // header is refilled in taskFinished.
                        loadUserAddress();
                        break;
                    // 编辑了地址
                    case 20:
                        // Applies an edited address only when data[0] matches the shown id.
                        // data[1] and data[2] fill consignee and phone, data[3] and data[4] form
                        // the address text, and data[4] becomes the building.
                        if (mCurrentAddressId != null && mCurrentAddressId.equalsIgnoreCase((String) data[0])) {
                            ((TextView) mListViewHeaderView.findViewById(R.id.store_consignee)).setText((String) data[1]);
                            ((TextView) mListViewHeaderView.findViewById(R.id.store_consignee_phone)).setText((String) data[2]);
                            if (Utils.isTextEmpty((String) data[4])) {
                                ((TextView) mListViewHeaderView.findViewById(R.id.store_address)).setText(getResources().getString(R.string.goods_consignee_shopname2) + " " + (String) data[3]);
                            } else if (Utils.isTextEmpty((String) data[3])) {
                                ((TextView) mListViewHeaderView.findViewById(R.id.store_address)).setText(getResources().getString(R.string.goods_consignee_shopname2) + " " + (String) data[4]);
                            } else {
                                ((TextView) mListViewHeaderView.findViewById(R.id.store_address)).setText(getResources().getString(R.string.goods_consignee_shopname2) + " " + (String) data[3] + "(" + (String) data[4] + ")");
                            }
                            mbuilding = (String) data[4];
                        }
                        break;
                    // 点选了地址
                    case 30:
                        // Only marks a reload for onResume, so the request waits until the screen
                        // is visible again.
                        if (mCurrentAddressId != null && mCurrentAddressId.equalsIgnoreCase((String) data[0])) {
                            isRefresh = true;
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    //本店家，送货上门的
    private void showSelectType(final JSONObject obj, final View convertView, final DiscountAdapter discountAdapter, final TextView tvShopAllCount) {
        // Wires the two means rows of one card. The ll_cabinet row sets the shop's mMeansMap value
        // to 0 and shows any fee; the ll_byUser row sets 1 and shows the shop address. Both
        // reprice through setShopAllCost.
        final CheckBox cbCabinet = (CheckBox) convertView.findViewById(R.id.cb_cabinet);
        final CheckBox cbByUser = (CheckBox) convertView.findViewById(R.id.cb_byUser);
        final LinearLayout linearLayoutCabinet = (LinearLayout) convertView.findViewById(R.id.ll_cabinet);
        final LinearLayout linearLayoutByUser = (LinearLayout) convertView.findViewById(R.id.ll_byUser);
        linearLayoutCabinet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbCabinet.setChecked(true);
                cbByUser.setChecked(false);
                // Value 0 brings the freight row back when the shop has a nonzero deliverFee;
                // otherwise the row stays hidden.
                mMeansMap.put(obj.optString("shopId"), 0);
                convertView.findViewById(R.id.group_deliver_address).setVisibility(View.GONE);
                //只能配送的才计算配送费
                if (obj.has("deliverFee") && !Utils.isTextEmpty(obj.optString("deliverFee")) && obj.optDouble("deliverFee", 0) != 0) {
                    convertView.findViewById(R.id.order_freight).setVisibility(View.VISIBLE);
                    ((TextView) convertView.findViewById(R.id.store_my_order_sum)).setText(getResources().getString(R.string.money_sigh) + new DecimalFormat("0.00").format(obj.optDouble("deliverFee")));
                } else {
                    convertView.findViewById(R.id.order_freight).setVisibility(View.GONE);
                }

                setShopAllCost(discountAdapter, tvShopAllCount);

            }
        });
        linearLayoutByUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbCabinet.setChecked(false);
                cbByUser.setChecked(true);
                // Value 1 hides the freight row and shows the shop address, and setShopAllCost
                // then removes the fee as the pickup rule says.
                mMeansMap.put(obj.optString("shopId"), 1);
                convertView.findViewById(R.id.order_freight).setVisibility(View.GONE);
                convertView.findViewById(R.id.group_deliver_address).setVisibility(View.VISIBLE);
                setShopAllCost(discountAdapter, tvShopAllCount);

            }
        });
        // Starting state follows deliver. "1" hides the cabinet row and checks by-user, "0" hides
        // the by-user row and checks cabinet. A comma list keeps both rows with cabinet checked,
        // matching the 0 that onCreate stored.
        String means = obj.optString("deliver");
        if (!Utils.isTextEmpty(means) && means.equalsIgnoreCase("1")) {
            linearLayoutCabinet.setVisibility(View.GONE);
            cbByUser.setChecked(true);
        } else if (!Utils.isTextEmpty(means) && means.equalsIgnoreCase("0")) {
            linearLayoutByUser.setVisibility(View.GONE);
            cbCabinet.setChecked(true);
        } else if (means.contains(",")) {
            cbCabinet.setChecked(true);
            cbByUser.setChecked(false);
        }
    }

    /**
     * 设置一个商家的总价
     */
    private void setShopAllCost(DiscountAdapter discountAdapter, TextView tvShopAllCount) {

        // Reprices one shop from the adapter's current choice, applies the same delivery rules as
        // initViewGroup, then pushes the result into the order total.
        double shopMoney = 0;
        DiscountAdapter.DiscountType discountType = discountAdapter.getItem(discountAdapter.discountPosition);
        JSONObject obj = discountAdapter.getObj();

        if (obj != null) {
            double money = obj.optDouble("money") - obj.optDouble("deliverFee");
            double fullReductionLimit = obj.optDouble("fullReduction");
            double newCustomerDiscount = obj.optDouble("newCustomerDiscount", 0);
            double newCustomerLimit = obj.optDouble("newCustomerLimit", 0);
            double discounted = obj.optDouble("discount", 0);

            String isFirst = obj.optString("isFirst");
            JSONArray fullDiscountArr = obj.optJSONArray("fullDiscount");
            double realMonay = offerOrDiscount(obj, discountType);
            // Remembered for the fallback branches of setAllPrices.
            mDiscountType = discountType;
            if (mMeansMap.get(obj.optString("shopId")) == 1) {
                if (obj.optString("deliver").contains(",")) {
                    realMonay = Utils.aSubtract(realMonay, obj.optDouble("deliverFee"));
                }
            } else if (money >= fullReductionLimit && fullReductionLimit > 0) {
                realMonay = Utils.aSubtract(realMonay, obj.optDouble("deliverFee"));
                // The tag holds this card's freight view, set in initViewGroup; it shows 0.00 once
                // free shipping applies.
                if (tvShopAllCount.getTag() != null) {
                    ((TextView) tvShopAllCount.getTag()).setText(getResources().getString(R.string.money_sigh) + new DecimalFormat("0.00").format(0));
                }
            }
            shopMoney = realMonay;

            tvShopAllCount.setText(getResources().getString(R.string.money_sigh) + new DecimalFormat("0.00").format(shopMoney));
        }


        // Refreshes the list so the selection mark follows discountPosition.
        discountAdapter.notifyDataSetChanged();
        // setAllPrices takes this amount as final for the matching shop and recomputes every other
        // shop.
        setAllPrices(obj.optLong("shopId"), shopMoney);

    }


    /**
     * Builds the save-order body. Each shop entry holds buyer contact, means, pay type, remark,
     * the discount fields saved by offerOrDiscount and its goods. Top level adds the order total
     * and pay type, and the whole object stays in newJsonObj for taskFinished.
     */
    public String comBination(JSONArray shopping_car, Deliver deliveryInfo) {
        JSONArray data = new JSONArray();
        for (int i = 0; i < shopping_car.length(); i++) {
            JSONObject object = new JSONObject();
            JSONObject obj = shopping_car.optJSONObject(i);//获取到商家的价钱
            JSONObject deliver = new JSONObject();
            try {
                String price = ((TextView) findViewById(R.id.total_price)).getText().toString();
                // Drops the first character of the total text, the currency sign the total view
                // starts with, before parsing.
                double money = (Utils.isTextEmpty(price) || price.length() <= 0) ? 0 : Double.parseDouble(price.substring(1, price.length()));
                int means = mMeansMap.get(obj.optString("shopId"));//0 送货上门 1 自提
                // Finds this shop's message box by child index, which works because initViewGroup
                // adds one card per shop in cart order.
                EditText editText = (EditText) ((LinearLayout) findViewById(R.id.view_group)).getChildAt(i).findViewById(R.id.et_customer_message);//界面
                deliver.put("address", deliveryInfo.getAddress());
                deliver.put("name", deliveryInfo.getName());
                deliver.put("phone", deliveryInfo.getPhone());
                deliver.put("building", deliveryInfo.getBuilding());
                object.put("shopId", obj.optString("shopId"));
                object.put("shopName", obj.optString("shopName"));
                object.put("money", money);
                object.put("deliver", deliver);
                object.put("means", means);
                object.put("payType", mPayType);
                object.put("userRemark", editText.getText().toString());
                object.put("discountMoney", mShoppingCarArr.optJSONObject(i).optString("discountMoney"));
                object.put("discountType", mShoppingCarArr.optJSONObject(i).optString("discountType"));
                object.put("fullDiscountMoney", mShoppingCarArr.optJSONObject(i).optString("fullDiscountMoney"));
                object.put("firstDiscountMoney", mShoppingCarArr.optJSONObject(i).optString("firstDiscountMoney"));
                object.put("firstDiscountLimit", mShoppingCarArr.optJSONObject(i).optString("newCustomerLimit"));
                object.put("discount", mShoppingCarArr.optJSONObject(i).optString("discount"));

                object.remove("totality");
                JSONArray jsonArray = new JSONArray();
                JSONArray array = obj.optJSONArray("goods");
                double useNewCustomerDiscount = 0;
                // Each goods entry is sent with either newClasses or colour and spec, never both.
                // Its price × number also adds to the shop amount.
                for (int j = 0; j < array.length(); j++) {
                    JSONObject temp = array.optJSONObject(j);

                    JSONObject object1 = new JSONObject();
                    if (Utils.isTextEmptyNull(temp.optString("newClasses"))) {
                        object1.put("colour", temp.optString("colour"));
                        object1.put("spec", temp.optString("spec"));
                    } else {//规格类型
                        object1.put("newClasses", temp.optString("newClasses"));
                    }
                    object1.put("goodsId", temp.optString("goodsId"));
                    object1.put("price", temp.optDouble("price"));
                    object1.put("shoppingCarId", temp.optString("shoppingCarId"));
                    object1.put("image", temp.optString("image"));
                    object1.put("number", temp.optInt("number"));
                    object1.put("goodsName", array.optJSONObject(j).optString("goodsName"));
                    jsonArray.put(object1);

                    useNewCustomerDiscount += temp.optDouble("price") * temp.optInt("number");
                }
                // At most one saved discount is subtracted, checked in the order full, rate,
                // first-order. Example: goods 50 with fullDiscountMoney 5 gives 45.
                if (obj.optDouble("fullDiscountMoney") > 0) {
                    useNewCustomerDiscount = Utils.aSubtract(useNewCustomerDiscount, obj.optDouble("fullDiscountMoney"));
                } else if (obj.optDouble("discountMoney") > 0) {
                    useNewCustomerDiscount = Utils.aSubtract(useNewCustomerDiscount, obj.optDouble("discountMoney"));
                } else if (obj.optDouble("firstDiscountMoney") > 0) {
                    useNewCustomerDiscount = Utils.aSubtract(useNewCustomerDiscount, obj.optDouble("firstDiscountMoney"));
                }


                // A delivering shop adds deliverFee unless its goods total reaches a positive
                // fullReduction, in which case deliverFee is sent as 0; pickup shops always send
                // 0. Continuing the example with fee 3 and fullReduction 60 gives 48.
                if (mMeansMap.get(obj.optString("shopId")) == 0) {
                    if (Utils.aSubtract(obj.optDouble("money"), obj.optDouble("deliverFee")) >= obj.optDouble("fullReduction") && obj.optDouble("fullReduction") > 0) {
                        object.put("deliverFee", 0);
                    } else {
                        object.put("deliverFee", obj.optDouble("deliverFee"));
                        useNewCustomerDiscount += obj.optDouble("deliverFee", 0);
                    }
                } else {
                    object.put("deliverFee", 0);
                }

                // The shop's money in the body ends up as this computed amount.
                object.put("money", useNewCustomerDiscount);
                object.put("goods", jsonArray);
                data.put(object);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // The top-level money is the rounded order total shown on screen.
            newJsonObj.put("money", allPrices);
            newJsonObj.put("payType", mPayType);
            newJsonObj.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        newJsonObj.toString();
        return newJsonObj.toString();
    }

    /**
     * Recomputes the order total by summing every shop. The shop named by shopId takes the given
     * money as final. Other shops are priced from their card's adapter when adapterList has one
     * adapter per shop, otherwise by fallback rules. Shop id 0 or money 0 gives no override.
     */
    private void setAllPrices(long shopId, double money) {
        double prices = 0;
        for (int k = 0; k < mShoppingCarArr.length(); k++) {
            JSONObject object = mShoppingCarArr.optJSONObject(k);

            double commodityPrice = 0;
            if (object != null) {
                long dd_shopId = object.optLong("shopId");

                //商品总价
                double allMoney = Utils.aSubtract(object.optDouble("money"), object.optDouble("deliverFee"));


                double fullReductionLimit = object.optDouble("fullReduction");
                String isFirst = object.optString("isFirst");
                double newCustomerDiscount = object.optDouble("newCustomerDiscount", 0);
                double newCustomerLimit = object.optDouble("newCustomerLimit", 0);
                JSONArray fullDiscountArr = object.optJSONArray("fullDiscount");
                if (fullDiscountArr != null) {
                    double money2 = 0;
                    for (int j = 0; j < fullDiscountArr.length(); j++) {
                        JSONObject fullDiscountObj = fullDiscountArr.optJSONObject(j);

                        double amount = fullDiscountObj.optDouble("discountAamount");
                        if (allMoney >= fullDiscountObj.optDouble("amount") && amount > money2) {
                            money2 = amount;
                        }
                    }
                }

                // The sorted tiers feed only the full-discount fallback below, which tests the
                // goods total against the tier at index 0.
                ArrayList<FullDiscountEntity> fullDiscountEntities = new ArrayList<FullDiscountEntity>();
                if (fullDiscountArr != null && fullDiscountArr.length() > 0) {
                    for (int j = 0; j < fullDiscountArr.length(); j++) {
                        FullDiscountEntity fullDiscountEntity = new FullDiscountEntity(fullDiscountArr.optJSONObject(j).optDouble("amount", 0), fullDiscountArr.optJSONObject(j).optDouble("discountAamount", 0));
                        fullDiscountEntities.add(fullDiscountEntity);
                    }
                    Collections.sort(fullDiscountEntities);
                }

                double discounted = object.optDouble("discount", 0);
                //判断是否是同一个店
                if (shopId != 0 && shopId == dd_shopId && money != 0) {
                    prices += money;
                    continue;
                }
                //当全局适配器size大于0，且与商家数量相等时，可以用position取到每个适配器，这时直接使用当前选中的每个适配器的优惠方式
                if (adapterList.size() > 0 && (adapterList.size() == mShoppingCarArr.length())) {
                    DiscountAdapter defaultDiscountAdapter = adapterList.get(k);
                    commodityPrice = offerOrDiscount(object, defaultDiscountAdapter.getItem(defaultDiscountAdapter.discountPosition));
                } else if (fullDiscountArr != null && fullDiscountArr.length() > 0 && fullDiscountEntities.size() > 0 && allMoney >= fullDiscountEntities.get(0).getAmount()) {

                    commodityPrice = offerOrDiscount(object, DiscountAdapter.DiscountType.FullDiscount);
                } else if (discounted > 0 && discounted < 10) {
                    // The rate and first-order fallbacks follow the type last chosen through
                    // setShopAllCost. Without a matching choice, the undiscounted money is used.
                    if (mDiscountType == DiscountAdapter.DiscountType.IsFirst) {
                        commodityPrice = offerOrDiscount(object, DiscountAdapter.DiscountType.IsFirst);
                    } else if (mDiscountType == DiscountAdapter.DiscountType.Discount) {
                        commodityPrice = offerOrDiscount(object, DiscountAdapter.DiscountType.Discount);
                    } else {
                        commodityPrice = object.optDouble("money");
                    }
                } else if (!Utils.isTextEmptyNull(isFirst) && "1".equalsIgnoreCase(isFirst) && newCustomerDiscount > 0 && allMoney >= newCustomerLimit) {
                    if (mDiscountType == DiscountAdapter.DiscountType.IsFirst) {
                        commodityPrice = offerOrDiscount(object, DiscountAdapter.DiscountType.IsFirst);
                    } else {
                        commodityPrice = object.optDouble("money");
                    }
                } else {
                    commodityPrice = object.optDouble("money");
                }
                //设置是否是送货服务
                if (mMeansMap.get(object.optString("shopId")) == 1) {
                    if (object.optString("deliver").contains(",")) {
                        commodityPrice = Utils.aSubtract(commodityPrice, object.optDouble("deliverFee"));
                    }
                } else if (allMoney >= fullReductionLimit && fullReductionLimit > 0) {
                    commodityPrice = Utils.aSubtract(commodityPrice, object.optDouble("deliverFee"));
                }
            }
            prices += commodityPrice;
        }
        // Half-even rounding to two decimals. The text appends the double as it is, so 12.5 shows
        // as 12.5, not 12.50.
        allPrices = Utils.round(prices, 2, BigDecimal.ROUND_HALF_EVEN);

        ((TextView) findViewById(R.id.total_price)).setText(getResources().getString(R.string.money_sigh) + allPrices);
    }


    /**
     * 根据优惠方式计算商品的总价
     */
    private double offerOrDiscount(JSONObject obj, DiscountAdapter.DiscountType type) {

        // Returns the shop's payable amount under the given type, starting from money (fee
        // included). It also records the matching amounts and a discountType code in the cart
        // through saveData, zeroing the other kinds so comBination subtracts only one.
        double allPriceTemp = obj.optDouble("money");
        switch (type) {
            // 不享受优惠
            case NoDiscount:
                // No discount: money is returned unchanged, every saved amount is reset and
                // discountType becomes "0".
                saveData(obj, "firstDiscountMoney", "0");
                saveData(obj, "fullDiscountMoney", "0");
                saveData(obj, "discountMoney", "0");
                saveData(obj, "discountType", "0");
                break;
            //享受满减
            case FullDiscount:
                JSONArray fullDiscountArr = obj.optJSONArray("fullDiscount");
                double allMoney = obj.optDouble("money") - obj.optDouble("deliverFee");
                ArrayList<FullDiscountEntity> fullDiscountEntities = new ArrayList<FullDiscountEntity>();
                for (int j = 0; j < fullDiscountArr.length(); j++) {
                    FullDiscountEntity fullDiscountEntity = new FullDiscountEntity(fullDiscountArr.optJSONObject(j).optDouble("amount", 0), fullDiscountArr.optJSONObject(j).optDouble("discountAamount", 0));
                    fullDiscountEntities.add(fullDiscountEntity);
                }
                Collections.sort(fullDiscountEntities);
                int position = 0;
                // Walks the sorted tiers from the end and takes the first one the goods total
                // reaches. position stays 0 when none is reached, and the check below then leaves
                // the price and the saved data untouched.
                for (int j = fullDiscountEntities.size() - 1; j >= 0; j--) {
                    double amount = fullDiscountEntities.get(j).getAmount();
                    if (allMoney >= amount) {
                        position = j;
                        break;
                    }
                }
                if (obj.optDouble("money") - obj.optDouble("deliverFee") >= fullDiscountEntities.get(position).getAmount()) {

                    // Only the tier saving is subtracted; deliverFee stays in the returned amount.
                    allPriceTemp -= fullDiscountEntities.get(position).getDiscountAamount();

                    //obj里保存订单的优惠数据
                    saveData(obj, "fullDiscountMoney", new DecimalFormat("0.00").format(fullDiscountEntities.get(position).getDiscountAamount()));
                    saveData(obj, "discountMoney", "0");
                    saveData(obj, "firstDiscountMoney", "0");
                    saveData(obj, "discountType", "1");
                }
                break;
            // 商家自定义折扣
            case Discount:
                // Discounts only the goods part and adds deliverFee back. Example: money 55,
                // deliverFee 5, discount 8 gives 50 × 0.8 + 5 = 45.
                allPriceTemp = Utils.aSubtract(obj.optDouble("money"), obj.optDouble("deliverFee")) * obj.optDouble("discount") * 0.1 + obj.optDouble("deliverFee");

                JSONArray goods = obj.optJSONArray("goods");
                double allMonay1 = 0;
                for (int j = 0; j < goods.length(); j++) {
                    double price = goods.optJSONObject(j).optDouble("price");
                    int number = goods.optJSONObject(j).optInt("number");
                    allMonay1 += price * number;
                }


                // The saved amount is recomputed from the goods: for goods 50 at rate 8 it is 50 −
                // 40.00, stored as "10.00".
                saveData(obj, "discountMoney", new DecimalFormat("0.00").format(allMonay1 - Utils.round(Double.valueOf(obj.optDouble("discount") * allMonay1 * 0.1), 2)));
                saveData(obj, "fullDiscountMoney", "0");
                saveData(obj, "firstDiscountMoney", "0");
                saveData(obj, "discountType", "2");
                break;
            //享受首单立减
            case IsFirst:
                // The first-order saving comes off the whole money, fee included; the saved value
                // is the raw newCustomerDiscount string.
                allPriceTemp = Utils.aSubtract(obj.optDouble("money"), obj.optDouble("newCustomerDiscount"));
                saveData(obj, "firstDiscountMoney", obj.optString("newCustomerDiscount"));
                saveData(obj, "fullDiscountMoney", "0");
                saveData(obj, "discountMoney", "0");
                saveData(obj, "discountType", "3");
                break;
            default:
                break;

        }
        return allPriceTemp;
    }

    private void saveData(JSONObject saveObj, String key, String value) {
        // Writes the pair into every cart entry whose shopId string matches saveObj's, ignoring
        // case. These are the mShoppingCarArr entries that comBination later reads.
        for (int k = 0; k < mShoppingCarArr.length(); k++) {
            JSONObject obj = mShoppingCarArr.optJSONObject(k);
            if (obj.optString("shopId").equalsIgnoreCase(saveObj.optString("shopId"))) {
                try {
                    obj.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows a centered success popup two thirds of the screen wide and one fifth high, and closes
     * it after 800 ms if it is still showing.
     */
    private void showDialogToast() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.store_car_hint, null);
        layout.findViewById(R.id.store_car_hints).getBackground().setAlpha(200);
        layout.findViewById(R.id.icon_pay_succeed).setVisibility(View.VISIBLE);
        ((TextView) layout.findViewById(R.id.store_car_hint)).setText(getResources().getString(R.string.pay_success));
        popWindow = new PopupWindow(layout, Utils.getScreenWidth(this) / 3 * 2, Utils.getScreenHeight(this) / 5, true);
        // A background drawable together with setOutsideTouchable lets a touch outside the popup
        // close it.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setOutsideTouchable(true);
        //showAtLocation(View parent, int gravity, int x, int y)：showAtLocation这个方法是有一个位置参数的，主要是确定你的popupWindow相对屏幕的位置。
        popWindow.showAtLocation((View) layout.findViewById(R.id.store_car_hints), Gravity.CENTER, 0, 0);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (popWindow != null && popWindow.isShowing()) {
                    try {
                        popWindow.dismiss();
                    } catch (Exception e) {
                    }
                }
            }
        }, 800);
    }

    /**
     * True as soon as any shop has mMeansMap value 0, meaning at least one shop needs the buyer's
     * address.
     */
    private boolean hasDeliver() {
        for (int k = 0; k < mShoppingCarArr.length(); k++) {
            JSONObject obj = mShoppingCarArr.optJSONObject(k);
            String shopId = obj.optString("shopId");
            if (mMeansMap != null && mMeansMap.containsKey(shopId) && mMeansMap.get(shopId) == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean showMessage) {
        // Every reply first closes the dialog opened before its request. A null result stops here,
        // and an Error result is shown as a toast.
        super.taskFinished(taskType, result, showMessage);
        removeDialogCustom();
        if (result == null) {
            return;
        }
        if (result instanceof Error) {
            Toast.makeText(mContext, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (taskType) {
            // 加载用户地址数据
            case TaskOrMethod_UserAddressListUserAddress:
                JSONObject objs = (JSONObject) result;
                if (objs.has("items")) {
                    mAddressList = objs.optJSONArray("items");
                    if (mAddressList != null && mAddressList.length() > 0) {
                        mListViewHeaderView.findViewById(R.id.store_add_address).setVisibility(View.GONE);
                        mListViewHeaderView.findViewById(R.id.store_order_layout).setVisibility(View.VISIBLE);
                        mListViewHeaderView.findViewById(R.id.store_order_arrow).setVisibility(View.VISIBLE);
                        boolean hasDefault = false;
                        JSONObject obj = null;
                        for (int i = 0; i < mAddressList.length(); i++) {
                            obj = mAddressList.optJSONObject(i);
                            // Shows the first address with mark 1, or the first address when none
                            // has it, and remembers its index for the picker.
                            if (obj != null && obj.optInt("mark") == 1) {//默认地址
                                hasDefault = true;
                                mAddressIndex = i;
                                break;
                            }
                        }
                        if (!hasDefault) {
                            obj = mAddressList.optJSONObject(0);
                            mAddressIndex = 0;
                        }
                        if (obj != null) {
                            ((TextView) mListViewHeaderView.findViewById(R.id.store_consignee)).setText(getResources().getString(R.string.goods_consignee) + obj.optString("name"));

                            ((TextView) mListViewHeaderView.findViewById(R.id.store_consignee_phone)).setText(obj.optString("phone"));
                            // Address text: the address alone when building is empty, address with
                            // building in brackets when both exist, and the building alone after
                            // the label when the address is empty.
                            if (Utils.isTextEmpty(obj.optString("building"))) {
                                ((TextView) mListViewHeaderView.findViewById(R.id.store_address)).setText(getResources().getString(R.string.goods_consignee_shopname2) + " " + obj.optString("address"));
                            } else if (Utils.isTextEmpty(obj.optString("address"))) {
                                ((TextView) mListViewHeaderView.findViewById(R.id.store_address)).setText(getResources().getString(R.string.goods_consignee_shopname2) + " " + (obj.optString("address") + obj.optString("building")));

                            } else {
                                ((TextView) mListViewHeaderView.findViewById(R.id.store_address)).setText(getResources().getString(R.string.goods_consignee_shopname2) + " " + obj.optString("address") + "(" + obj.optString("building") + ")");
                            }
                            // Id and building are kept for event matching and for the Deliver sent
                            // with the order.
                            mCurrentAddressId = obj.optString("id");
                            mbuilding = obj.optString("building");
                        }
                    } else {
                        mListViewHeaderView.findViewById(R.id.store_add_address).setVisibility(View.VISIBLE);
                        mListViewHeaderView.findViewById(R.id.store_order_layout).setVisibility(View.GONE);
                        mListViewHeaderView.findViewById(R.id.store_order_arrow).setVisibility(View.GONE);
                        // An empty list shows the prompt and a non-cancelable dialog leading to
                        // StoreAddAddressActivity.
                        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                        builder.setCancelable(false).setMessage(mContext.getResources().getString(R.string.add_address_null))
                                .setPositiveButton(mContext.getResources().getString(R.string.go_add_address), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(mContext, StoreAddAddressActivity.class);
                                        intent.putExtra("isFromOrder", true);
                                        StoreCheckOrderActivity.this.startActivity(intent);
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.store_shopping_car_cancle), null).show();
                    }
                } else {
                    // A reply without items only shows the add-address prompt, with no dialog.
                    mListViewHeaderView.findViewById(R.id.store_add_address).setVisibility(View.VISIBLE);
                    mListViewHeaderView.findViewById(R.id.store_order_layout).setVisibility(View.GONE);
                    mListViewHeaderView.findViewById(R.id.store_order_arrow).setVisibility(View.GONE);
                }

                break;
            //货到付款进入完成页，否则带着返回结果打开网页
            case TaskOrMethod_GetWay:

                // Shows the success popup, then after 800 ms opens StorePayFinishActivity for cash
                // on delivery, or WebViewActivity with the raw result text otherwise. The screen
                // closes in both cases.
                showDialogToast();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (popWindow != null && popWindow.isShowing()) {
                            popWindow.dismiss();
                        }
                        if (mPayType.equalsIgnoreCase("2")) {
                            Intent intent = new Intent(mContext, StorePayFinishActivity.class);
                            intent.putExtra("dealNumber", "");
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(mContext, WebViewActivity.class);
                            intent.putExtra("result", result.toString());
                            intent.putExtra("isNeedSuccessPage", true);
                            startActivity(intent);
                            finish();
                        }

                    }
                }, 800);
                break;
            case TaskOrMethod_OrdersSaveNewOrders:
                if (result instanceof JSONObject) {
                    JSONObject object = (JSONObject) result;
                    String str = object.optString("result");
                    // result "1" means the order was saved; anything else shows the commit-error
                    // toast.
                    if (str.equals("1")) {
                        //判断是选的在线支付还是货到付款，如果货到付款，则直接到完成页面
                        if (mPayType.equalsIgnoreCase("2")) {//货到付款
                            startActivity(new Intent(mContext, StorePayFinishActivity.class));
                            finish();
                            return;
                        }

                        if (object.optString("dealNumber") != null) {

                            Intent intent;
                            // Online payment: payTools containing "9" opens PayWebActivity,
                            // anything else opens CommodityDetails. Both get the deal number and
                            // the pay tools string.
                            if (object.optString("payTools").contains("9")) {
                                intent = new Intent(mContext, PayWebActivity.class);
                            } else {
                                intent = new Intent(mContext, CommodityDetails.class);
                            }
                            intent.putExtra("dealNumber", object.optString("dealNumber"));//获取的支付单号
                            intent.putExtra("pay_show", object.optString("payTools"));//可用的支付工具
                            JSONArray jsonArray = null;
                            if (newJsonObj.optJSONArray("data") != null && newJsonObj.optJSONArray("data").length() > 0) {
                                jsonArray = newJsonObj.optJSONArray("data");
                            }
                            if (jsonArray.optJSONObject(0) == null) {
                                return;
                            }
                            JSONObject object1 = jsonArray.optJSONObject(0);
                            if (object1.optJSONArray("goods") == null) {
                                return;
                            }
                            if (object1.optJSONArray("goods").optJSONObject(0) == null) {
                                return;
                            }
                            // The order name is the first goods of the first shop in newJsonObj. 等
                            // is appended when there is more than one shop or more than one goods
                            // in that shop.
                            StringBuffer buffer = new StringBuffer();
                            buffer.append(object1.optJSONArray("goods").optJSONObject(0).optString("goodsName"));

                            if (jsonArray.length() >= 2 || object1.optJSONArray("goods").length() >= 2) {
                                buffer.append("等");
                            }
                            intent.putExtra("name", buffer.toString());//名称默认为列表的第一个
                            // The amount passed on is allPrices, the same total that comBination
                            // sent at top level.
                            intent.putExtra("money", allPrices);//价格
                            intent.putExtra("pay_type", 7);//购物页面
                            startActivity(intent);
                            finish();
                        }

                    } else {
                        Toast.makeText(mContext, getResources().getString(R.string.store_commint_order_err), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful result with data fills consignee, phone and address straight from its Name,
        // Phone and Address extras, with the same label as the other address paths.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                ((TextView) mListViewHeaderView.findViewById(R.id.store_consignee)).setText(data.getStringExtra("Name"));
                ((TextView) mListViewHeaderView.findViewById(R.id.store_consignee_phone)).setText(data.getStringExtra("Phone"));
                ((TextView) mListViewHeaderView.findViewById(R.id.store_address)).setText(getResources().getString(R.string.goods_consignee_shopname2) + " " + data.getStringExtra("Address"));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the handler added in initEventHandler so EventManager stops delivering
        // messages to this finished screen.
        if (mHandlerAddress != null) {
            EventManager.getInstance().removeHandlerListenner(mHandlerAddress);
        }
        ((PlatformApp) getApplication()).removeActivityStore(this);
    }

}
