/*
 * Shows the goods of an order as rows that the user can pick for an after-sales refund and whose
 * return quantity can be changed. The caller owns a JSON array of goods and a parallel list of
 * selection flags, both indexed by adapter position, and the adapter only reads the flags.
 * Quantity changes are written straight into each goods object and then reported back through
 * IGoodsRefundCallback, so the caller can recompute totals or refresh rows.
 */
package com.zc.hsxy.mall.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.zc.hsxy.R;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：订单申请售后商品列表
 */

public class GoodsRefundAdapter extends RecyclerView.Adapter<GoodsRefundAdapter.Holder> {

    /**
     * Shared with the caller: the reduce and plus buttons write the new "number" into these
     * objects, so the caller sees the edited counts without any copy step.
     */
    private JSONArray mOrderGoodsList;
    /**
     * Row count comes from this list, not from the goods array, so it must hold one flag per goods
     * object at the same index.
     */
    private List<Boolean> mIsSelectList;
    private IGoodsRefundCallback mCallback;

    public GoodsRefundAdapter(JSONArray orderGoodsList, List<Boolean> isSelectList, IGoodsRefundCallback callback) {
        mOrderGoodsList = orderGoodsList;
        mIsSelectList = isSelectList;
        mCallback = callback;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row view is inflated from the layout and wrapped in a Holder, which looks up all of
        // the row's child views once.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods_refund_detail, null));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        // Rows never hold on to their goods object; each bind reads it by position and the click
        // lambdas below capture it, so edits always go to the object that is currently shown.
        final JSONObject object = mOrderGoodsList.optJSONObject(position);
        holder.mTvGoodsName.setText(object.optString("goodsName"));
        ImageLoader.getInstance().displayImage(object.optString("goodsImage"), holder.mIvGoodsLogo, ImageLoaderConfigs.displayImageOptionsBg);
        // The price is first formatted to two decimals, for example 12.5 becomes "12.50", and then
        // placed into the localized money string.
        holder.mTvGoodsPrice.setText(String.format(holder.itemView.getContext().getResources().getString(R.string.money_sigh_format2), new DecimalFormat("0.00").format(object.optDouble("price"))));

        // Shows the caller's flag; tapping the select image does not change it here, so the image
        // only changes after the caller updates the list and rebinds.
        holder.mIvSelect.setSelected(mIsSelectList.get(position));

        // If the goods object has no "maxNum", optInt gives 0, and the plus button then never
        // raises a count of 0 or more.
        final int maxNum = object.optInt("maxNum");
        final int currentNum = object.optInt("number");
        holder.mTvGoodsNum.setText(String.valueOf(currentNum));

        holder.mIvReduce.setOnClickListener(view -> {
            // Starts from the displayed count rather than the JSON value, so quick repeated taps
            // build on what the user last saw.
            int num = Integer.parseInt(holder.mTvGoodsNum.getText().toString());
            // One is the lowest count allowed; a tap at 1 does nothing and fires no callback.
            if(num > 1) {
                --num;
                holder.mTvGoodsNum.setText(String.valueOf(num));
                try {
                    object.putOpt("number", num);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // False tells the caller that the count went down by one.
                mCallback.notifyGoodsNum(position, false);
            }
        });

        holder.mIvPlus.setOnClickListener(view -> {
            int num = Integer.parseInt(holder.mTvGoodsNum.getText().toString());
            // Caps at maxNum: with maxNum 3 and a count of 2, one tap gives 3 and calls back with
            // true, and the next tap does nothing.
            if(num < maxNum) {
                ++num;
                holder.mTvGoodsNum.setText(String.valueOf(num));
                try {
                    object.putOpt("number", num);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mCallback.notifyGoodsNum(position, true);
            }
        });

        // Passes the flag as it is now, before any toggle, and leaves any change of that flag to
        // the callback.
        holder.mIvSelect.setOnClickListener(view -> mCallback.selectGoods(position, mIsSelectList.get(position)));
    }

    @Override
    public int getItemCount() {
        // A null flag list means an empty list, even if goods are present.
        return mIsSelectList == null ? 0 : mIsSelectList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {

        ImageView mIvSelect;
        ImageView mIvGoodsLogo;
        TextView mTvGoodsName;
        TextView mTvGoodsPrice;
        ImageView mIvReduce;
        ImageView mIvPlus;
        TextView mTvGoodsNum;

        Holder(View view) {
            super(view);

            mIvSelect = (ImageView) view.findViewById(R.id.iv_select);
            mIvGoodsLogo = (ImageView) view.findViewById(R.id.iv_goods_logo);
            mTvGoodsName = (TextView) view.findViewById(R.id.tv_goods_name);
            mIvReduce = (ImageView) view.findViewById(R.id.iv_reduce);
            mIvPlus = (ImageView) view.findViewById(R.id.iv_plus);
            mTvGoodsNum = (TextView) view.findViewById(R.id.tv_goods_num);
            mTvGoodsPrice = (TextView) view.findViewById(R.id.tv_goods_price);
        }
    }

    /**
     * Gives the owner the row position with each event; selectGoods receives the row's current
     * flag, and notifyGoodsNum gets true after an increment and false after a decrement.
     */
    public interface IGoodsRefundCallback {
        void selectGoods(int position, Boolean isSelect);
        void notifyGoodsNum(int position, Boolean plus_reduce);
    }
}
