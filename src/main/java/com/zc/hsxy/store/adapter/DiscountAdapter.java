/*
 * Lists the reductions an order can take from a JSON array, one row per object. Each row is
 * labelled by the first of the keys fullDiscount, discount and isFirst that the object holds,
 * followed by the reduce sign and that key's value. getItem sorts objects into DiscountType by the
 * same key order. The row at discountPosition shows the red tick and all others the grey one. The
 * extra JSON object passed in is only held and handed back by getObj.
 */
package com.zc.hsxy.store.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.util.ContentAdapter;
import com.zc.hsxy.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 优惠 适配器
 */

public class DiscountAdapter extends ContentAdapter {
    private final Activity mActivity;
    private JSONArray mReduceArr;
    private JSONObject mObj;

    public DiscountAdapter(JSONArray reduceArr, final Activity activity, final JSONObject obj) {
        mReduceArr = reduceArr;
        mActivity = activity;
        mObj = obj;
    }

    @Override
    public int getCount() {
        // A null or empty array gives no rows.
        if (mReduceArr != null && mReduceArr.length() > 0) { return mReduceArr.length(); }
        return 0;
    }

    public JSONObject getObj() {
        return mObj;
    }

    /**
     * Reads one key of a row as text; optString yields an empty string when the key is absent.
     */
    public String getItemString(int position, String key) {
        return mReduceArr.optJSONObject(position).optString(key);
    }

    public static enum DiscountType {
        FullDiscount,
        Discount,
        IsFirst,
        NoDiscount
    }

    @Override
    public DiscountType getItem(int position) {
        // Key order decides the type: an object holding both fullDiscount and discount is
        // FullDiscount, and a position with no object is NoDiscount.
        JSONObject item = mReduceArr.optJSONObject(position);
        if (item == null) { return DiscountType.NoDiscount; }
        if (item.has("fullDiscount")) { return DiscountType.FullDiscount; }
        if (item.has("discount")) { return DiscountType.Discount; }
        if (item.has("isFirst")) { return DiscountType.IsFirst; }
        return DiscountType.NoDiscount;
    }

    /**
     * Starts at 0, so the first row is marked until setCurrentPosition moves it; setting it does
     * not redraw any rows.
     */
    public int discountPosition = 0;

    public void setCurrentPosition(int position) {
        discountPosition = position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View mView = convertView;
        if (mView == null) {
            mView = View.inflate(mActivity, R.layout.store_check_order_discount_listcell, null);
        }
        JSONObject object = mReduceArr.optJSONObject(position);
        // Same key order as getItem; e.g. fullDiscount "5" shows the reduce label, then the
        // money_sigh_reduce text followed by 5.
        if (object.has("fullDiscount")) {
            ((TextView)mView.findViewById(R.id.tvName)).setText(mActivity.getString(R.string.store_check_order_reduce));
            ((TextView)mView.findViewById(R.id.tvNum))
                .setText(mActivity.getString(R.string.money_sigh_reduce) + object.optString("fullDiscount"));
        } else if (object.has("discount")) {
            ((TextView)mView.findViewById(R.id.tvName)).setText(mActivity.getString(R.string.store_check_order_discount));
            ((TextView)mView.findViewById(R.id.tvNum))
                .setText(mActivity.getString(R.string.money_sigh_reduce) + object.optString("discount"));
        } else if (object.has("isFirst")) {
            ((TextView)mView.findViewById(R.id.tvName)).setText(mActivity.getString(R.string.rl_goods_new_custom));
            ((TextView)mView.findViewById(R.id.tvNum))
                .setText(mActivity.getString(R.string.money_sigh_reduce) + object.optString("isFirst"));
        }

        // Only the button drawable changes to mark the selection; the CheckBox's checked state is
        // left alone.
        if (discountPosition == position) {
            ((CheckBox)mView.findViewById(R.id.checkBox))
                .setButtonDrawable((mActivity.getResources().getDrawable(R.drawable.ico_gou_hong)));
        } else {
            ((CheckBox)mView.findViewById(R.id.checkBox))
                .setButtonDrawable((mActivity.getResources().getDrawable(R.drawable.ico_gou_hui)));
        }
        return mView;
    }

}
