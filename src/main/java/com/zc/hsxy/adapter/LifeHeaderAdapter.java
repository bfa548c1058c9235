/*
 * Feeds one RecyclerView of header cards, and every row uses the single layout chosen by the type
 * given to the constructor. getItemViewType returns that type for each position,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder passes the JSONObject at
 * that position to the holder's setup. Each setup fills the row's text and image, sizes the image
 * area from the screen width, shows or hides a mask and close icon from a status number, and sets
 * a click that opens a goods, shop or group-buy screen. The JSONArray is the only shared data, and
 * setData swaps it and rebinds all rows.
 */
package com.zc.hsxy.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.deals.GroupBuyDetailActivity;
import com.zc.hsxy.store.activity.StoreGoodsMoreDetailsActivity;
import com.zc.hsxy.store.activity.StorePersonActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * LifeHeaderAdapter
 * 1: 团购
 * 2: 店铺推荐
 * 3: 单品推荐
 * 4: 商品推荐
* 5:周边店铺
 */
public class LifeHeaderAdapter extends RecyclerView.Adapter<LifeHeaderAdapter.BaseViewHolder> {

    /**
     * The constructor's type should be one of these five values, since onCreateViewHolder has a
     * case only for these. Because the type is also the view type of every row, one adapter never
     * mixes layouts.
     */
    public final static int TYPE_GROUP_BUY = 1;
    public final static int TYPE_SHOP_RECOMMENDATION = 2;
    public final static int TYPE_SINGLE_RECOMMENDATION = 3;
    public final static int TYPE_GOOD_SELECTION = 4;
    public final static int TYPE_PERIPHERAL_SHOP = 5;

    /**
     * Set once in the constructor and never changed, so showing a different layout needs a new
     * adapter.
     */
    private int mType;

    /**
     * Used only to get the LayoutInflater in onCreateViewHolder; the holders take their context
     * from their own views.
     */
    private Context mContext;

    /**
     * Held by reference as passed in. A null array makes getItemCount report zero rows, so no bind
     * runs.
     */
    private JSONArray mJsonArray;

    public LifeHeaderAdapter(int type, Context context, JSONArray data) {
        mType = type;
        mContext = context;
        mJsonArray = data;
    }

    /**
     * notifyDataSetChanged rebinds every visible row because the whole array may differ. Without
     * it, the list would keep showing rows from the old array.
     */
    public void setData(JSONArray jsonArray) {
        mJsonArray = jsonArray;
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        BaseViewHolder baseViewHolder = null;

        // viewType is always mType (see getItemViewType), so only one of these branches ever runs
        // for a given adapter.
        switch (viewType) {
            case TYPE_GROUP_BUY:
                baseViewHolder = new GroupBuyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_header_group_buy, parent, false));
                break;
            case TYPE_SHOP_RECOMMENDATION:
                baseViewHolder = new ShopRecommendationHolder(LayoutInflater.from(mContext).inflate(R.layout.item_header_shop_recommend, parent, false));
                break;
            case TYPE_SINGLE_RECOMMENDATION:
                baseViewHolder = new SingleRecommendationHolder(LayoutInflater.from(mContext).inflate(R.layout.item_header_single_recommend, parent, false));
                break;
            case TYPE_GOOD_SELECTION:
                baseViewHolder = new GoodSelectionHolder(LayoutInflater.from(mContext).inflate(R.layout.item_header_goods_selection, parent, false));
                break;
            case TYPE_PERIPHERAL_SHOP:
                baseViewHolder = new PeripheralShopHolder(LayoutInflater.from(mContext).inflate(R.layout.item_peripheral_shop, parent, false));
                break;
        }

        return baseViewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // getJSONObject throws when the element at this position is not an object. The exception
        // is printed, and the holder keeps whatever it showed from its last bind.
        try {
            holder.setup(mJsonArray.getJSONObject(position));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mJsonArray == null ? 0 : mJsonArray.length();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same type, which ties the single constructor type to the
        // layout chosen in onCreateViewHolder.
        return mType;
    }

    static abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        BaseViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Each subclass fills its own views from one array element here. It runs on every bind,
         * including when a recycled holder is reused for another element, so any view not touched
         * here keeps its value from the earlier element.
         */
        abstract void setup(JSONObject jsonObject);
    }

    /**
     * Single-goods card. It is the only holder that resizes a wrapping frame rather than the image
     * view itself.
     */
    static class SingleRecommendationHolder extends BaseViewHolder {

        TextView mTvGoodsName;
        ImageView mIvGoodsLogo;
        TextView mTvGoodsPrice;
        TextView mTvBuyNum;
        ImageView mIvClose;
        View mVGoodsMask;
        FrameLayout container;
        SingleRecommendationHolder(View itemView) {
            super(itemView);
            mTvGoodsName = (TextView) itemView.findViewById(R.id.tv_goods_name);
            mIvGoodsLogo = (ImageView) itemView.findViewById(R.id.iv_goods_logo);
            mTvGoodsPrice = (TextView) itemView.findViewById(R.id.tv_goods_price);
            mTvBuyNum = (TextView) itemView.findViewById(R.id.tv_buy_num);

            mIvClose = (ImageView) itemView.findViewById(R.id.iv_close);
            mVGoodsMask = itemView.findViewById(R.id.view_goods_mask);
            container = (FrameLayout) itemView.findViewById(R.id.container_img);
        }

        @Override
        void setup(final JSONObject jsonObject) {
            mTvGoodsName.setText(jsonObject.optString("goodName"));

            //设置图片资源
            ImageLoader.getInstance().displayImage(jsonObject.optString("image"), mIvGoodsLogo, ImageLoaderConfigs.displayImageOptionsRoundCenter10);
            // The frame height follows the screen width: half the width, less 20dp from
            // Utils.dipToPixels, times 0.75 and then 0.6. On a 1080-pixel screen where 20dp gives
            // 60 pixels, 540 - 60 = 480, and 480 * 0.75 * 0.6 = 216 pixels. widthPixels / 2 is
            // integer division, so an odd width drops its half pixel before the subtraction.
            DisplayMetrics metrics = container.getContext().getResources().getDisplayMetrics();
            double width = (double) (metrics.widthPixels / 2) -
                    (double) Utils.dipToPixels(container.getContext(), 20);
            double height = width *0.75 *0.6;
            container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) height));
            // optDouble yields NaN when price is missing, so the text would read NaN. A whole
            // price such as 10 is shown as 10.0.
            mTvGoodsPrice.setText(String.valueOf(jsonObject.optDouble("price")));
            // The sales count fills the sale_num_format string resource; optInt gives 0 when sales
            // is missing.
            mTvBuyNum.setText(String.format(mTvBuyNum.getContext().getString(R.string.sale_num_format), jsonObject.optInt("sales")));
            // shopStatus is read as a string and parsed. A value of 7 or 8 hides the mask and
            // close icon, and 9 shows both. Any other value, or no key, leaves both as the
            // previous bind set them.
            if (jsonObject.has("shopStatus")) {
                switch (Integer.valueOf(jsonObject.optString("shopStatus"))) {
                    case 7:
                    case 8:
                        mVGoodsMask.setVisibility(View.GONE);
                        mIvClose.setVisibility(View.GONE);
                        break;
                    case 9:
                        mVGoodsMask.setVisibility(View.VISIBLE);
                        mIvClose.setVisibility(View.VISIBLE);
                        break;
                }
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mIvGoodsLogo.getContext(), StoreGoodsMoreDetailsActivity.class);
                    // The goods id travels under the extra key shopId with request code 121. The
                    // cast needs the item view's context to be an Activity.
                    intent.putExtra("shopId", jsonObject.optString("goodId"));
                    ((Activity) mIvGoodsLogo.getContext()).startActivityForResult(intent, 121);
                }
            });
        }
    }

    /**
     * Shop card showing a name, a logo and an optional monthly sales line.
     */
    static class ShopRecommendationHolder extends BaseViewHolder {

        TextView mTvShopName;
        RoundedImageView mIvShopLogo;
        TextView mTvBuyNum;

        ImageView mIvClose;
        View mVGoodsMask;

        ShopRecommendationHolder(View itemView) {
            super(itemView);
            mTvShopName = (TextView) itemView.findViewById(R.id.tv_shop_name);
            mIvShopLogo = (RoundedImageView) itemView.findViewById(R.id.iv_shop_logo);
            mTvBuyNum = (TextView) itemView.findViewById(R.id.tv_buy_num);

            mIvClose = (ImageView) itemView.findViewById(R.id.iv_close);
            mVGoodsMask = itemView.findViewById(R.id.view_goods_mask);
        }

        @Override
        void setup(final JSONObject jsonObject) {
            mTvShopName.setText(jsonObject.optString("name"));
            ImageLoader.getInstance().displayImage(jsonObject.optString("image"), mIvShopLogo, ImageLoaderConfigs.displayImageOptionsRoundCenter10);
            // The sales line is hidden when Utils.isTextEmptyNull judges the sales string empty.
            // Otherwise it shows sales read as an int between the fixed words.
            if(Utils.isTextEmptyNull(jsonObject.optString("sales"))){
                mTvBuyNum.setVisibility(View.GONE);
            }else{
                mTvBuyNum.setVisibility(View.VISIBLE);
                mTvBuyNum.setText("月销"+jsonObject.optInt("sales")+"件");
            }
            // Same rule as the other holders (7 and 8 hide, 9 shows), but read from the status
            // key.
            if (jsonObject.has("status")) {
                switch (Integer.valueOf(jsonObject.optString("status"))) {
                    case 7:
                    case 8:
                        mVGoodsMask.setVisibility(View.GONE);
                        mIvClose.setVisibility(View.GONE);
                        break;
                    case 9:
                        mVGoodsMask.setVisibility(View.VISIBLE);
                        mIvClose.setVisibility(View.VISIBLE);
                        break;
                }
            }
            // Opens the shop page with plain startActivity, so no result comes back, unlike the
            // goods and group-buy clicks.
            itemView.setOnClickListener(v -> {
                Intent intent = new Intent(mTvShopName.getContext(), StorePersonActivity.class);
                intent.putExtra("shopId", jsonObject.optString("id"));
                mTvShopName.getContext().startActivity(intent);
            });
        }
    }

    static class GoodSelectionHolder extends BaseViewHolder {
        ImageView mIvGoodsLogo;
        TextView mTvGoodsName;
        TextView mTvGoodsPrice;

        ImageView mIvClose;
        View mVGoodsMask;

        GoodSelectionHolder(View itemView) {
            super(itemView);
            mIvGoodsLogo = (ImageView) itemView.findViewById(R.id.iv_goods_logo);
            mTvGoodsName = (TextView) itemView.findViewById(R.id.tv_goods_name);
            mTvGoodsPrice = (TextView) itemView.findViewById(R.id.tv_goods_price);

            mIvClose = (ImageView) itemView.findViewById(R.id.iv_close);
            mVGoodsMask = itemView.findViewById(R.id.view_goods_mask);
        }

        @Override
        void setup(final JSONObject jsonObject) {
            mTvGoodsName.setText(jsonObject.optString("goodName"));
            // The image height is (screen width - 55dp) * 0.5 * 0.50625. With 1080 pixels and 55dp
            // at 165 pixels, 915 * 0.5 = 457.5, and times 0.50625 that is about 231.6, cast down
            // to 231. Here the image view itself is resized, not a frame.
            DisplayMetrics metrics = mIvGoodsLogo.getContext().getResources().getDisplayMetrics();
            double width = (double) metrics.widthPixels -
                   Utils.dipToPixels(mIvGoodsLogo.getContext(), 55);
            double height = width * 0.5 * 0.50625;
            mIvGoodsLogo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) height));
            ImageLoader.getInstance().displayImage(jsonObject.optString("image"), mIvGoodsLogo, ImageLoaderConfigs.displayImageOptionsRoundCenter10, true, 5);
            mTvGoodsPrice.setText(String.valueOf(jsonObject.optDouble("price")));


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mIvGoodsLogo.getContext(), StoreGoodsMoreDetailsActivity.class);
                    intent.putExtra("shopId", jsonObject.optString("goodId"));
                    ((Activity) mIvGoodsLogo.getContext()).startActivityForResult(intent, 121);
                }
            });

            // Here shopStatus is read with optInt, which accepts both a number and a numeric
            // string. The mapping is the same: 7 and 8 hide, 9 shows, and other values leave the
            // last state.
            if (jsonObject.has("shopStatus")) {
                switch (jsonObject.optInt("shopStatus")) {
                    case 7:
                    case 8:
                        mVGoodsMask.setVisibility(View.GONE);
                        mIvClose.setVisibility(View.GONE);
                        break;
                    case 9:
                        mVGoodsMask.setVisibility(View.VISIBLE);
                        mIvClose.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }

    static class GroupBuyHolder extends BaseViewHolder {

        TextView mTvName;
        RoundedImageView mIvImg;
        FrameLayout mFlImg;
        TextView mTvPrice;
        TextView mTvBuyNum;

        ImageView mIvClose;
        View mVGoodsMask;

        GroupBuyHolder(View itemView) {
            super(itemView);
            mTvName = (TextView) itemView.findViewById(R.id.tv_name);
            mIvImg = (RoundedImageView) itemView.findViewById(R.id.iv_img);
            mFlImg = (FrameLayout) itemView.findViewById(R.id.fl_container);
            mTvPrice = (TextView) itemView.findViewById(R.id.tv_price);
            mTvBuyNum = (TextView) itemView.findViewById(R.id.tv_buy_num);

            mIvClose = (ImageView) itemView.findViewById(R.id.iv_close);
            mVGoodsMask = itemView.findViewById(R.id.view_goods_mask);
        }

        @Override
        void setup(final JSONObject jsonObject) {
            mTvName.setText(jsonObject.optString("name"));
            mTvPrice.setText(String.valueOf(jsonObject.optDouble("minPrice")));
            // The frame and the image share one height: a third of the screen width less 20dp,
            // times 0.75, times 21/26. With 1080 pixels and 20dp at 60 pixels, 360 - 60 = 300, 300
            // * 0.75 = 225, and 225 * 21/26 is about 181.7, cast to 181. The d suffix on 26 forces
            // floating division, because 21/26 in ints would be 0.
            DisplayMetrics metrics = mIvImg.getContext().getResources().getDisplayMetrics();
            double width = (double) (metrics.widthPixels / 3) -
                    Utils.dipToPixels(mIvImg.getContext(), 20);
            double height = (width * 0.75) * (21 / 26d);
            // The frame gets LinearLayout params and the image inside it gets FrameLayout params,
            // each matching its parent's type.
            mFlImg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) height));
            mIvImg.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) height));

            if (jsonObject.has("shopStatus")) {
                switch (jsonObject.optInt("shopStatus")) {
                    case 7:
                    case 8:
                        mVGoodsMask.setVisibility(View.GONE);
                        mIvClose.setVisibility(View.GONE);
                        break;
                    case 9:
                        mVGoodsMask.setVisibility(View.VISIBLE);
                        mIvClose.setVisibility(View.VISIBLE);
                        break;
                }
            }
            ImageLoader.getInstance().displayImage(jsonObject.optString("image"), mIvImg, ImageLoaderConfigs.displayImageOptionsRoundCenter10);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mIvImg.getContext(), GroupBuyDetailActivity.class);
                    // The id is sent as a long, and optLong gives 0 when it is missing. Request
                    // code 121 again needs the context to be an Activity.
                    intent.putExtra("id", jsonObject.optLong("id"));
                    ((Activity)mIvImg.getContext()).startActivityForResult(intent, 121);
                }
            });
        }
    }

    /**
     * Unlike the other holders, this one reads its fields from a nested shop object and shows no
     * price or sales.
     */
    static class PeripheralShopHolder extends BaseViewHolder {

        TextView mTvShopName;
        RoundedImageView mIvShopLogo;
        ImageView mIvClose;
        View mVGoodsMask;

        PeripheralShopHolder(View itemView) {
            super(itemView);
            mTvShopName = (TextView) itemView.findViewById(R.id.tv_shop_name);
            mIvShopLogo = (RoundedImageView) itemView.findViewById(R.id.iv_shop_logo);
            mIvClose = (ImageView) itemView.findViewById(R.id.iv_close);
            mVGoodsMask = itemView.findViewById(R.id.view_goods_mask);
        }

        @Override
        void setup(final JSONObject shop) {
            try {
                // Each element wraps its shop in a shop object, and getJSONObject throws when that
                // object is absent. The catch below then leaves every view, including the click
                // listener, as it was last bound.
                JSONObject jsonObject = shop.getJSONObject("shop");
                mTvShopName.setText(jsonObject.optString("name"));
                ImageLoader.getInstance().displayImage(jsonObject.optString("logo"), mIvShopLogo, ImageLoaderConfigs.displayImageOptionsRoundCenter10);
                // The open state comes from isBusiness, read as a string and parsed, with the same
                // mapping: 7 and 8 hide, 9 shows.
                if (jsonObject.has("isBusiness")) {
                    switch (Integer.valueOf(jsonObject.optString("isBusiness"))) {
                        case 7:
                        case 8:
                            mVGoodsMask.setVisibility(View.GONE);
                            mIvClose.setVisibility(View.GONE);
                            break;
                        case 9:
                            mVGoodsMask.setVisibility(View.VISIBLE);
                            mIvClose.setVisibility(View.VISIBLE);
                            break;
                    }
                }
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mIvShopLogo.getContext(), StorePersonActivity.class);
                        // The listener reads the inner shop object captured at bind time, so it
                        // opens the shop this row was last bound to.
                        intent.putExtra("shopId", jsonObject.optString("id"));
                        mIvShopLogo.getContext().startActivity(intent);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
