/*
 * Draws a titled, horizontally scrolling strip of square shop tiles, each with a logo, a name and
 * an optional shadow image, and opens a store page when a tile is tapped. The constructors inflate
 * the frame and work out a tile size from the screen width. setImageItems then rebuilds every tile
 * from a JSON array whose entries each carry a "shopId" object. The array is kept in mItems so
 * that click handlers can read the shop id when the tap happens.
 */
package com.zc.hsxy.mall.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.store.activity.StorePersonActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class FairFineShopView extends FrameLayout {

    Context mContext;
    /**
     * Inflated without a parent and then added as this frame's only child.
     */
    private View mViewGroup; //父容器
    LinearLayout mShopList_ll;
    HorizontalScrollView mContainer_sl;
    /**
     * Computed once at construction from the screen width, so tiles keep this size even if the
     * width changes later.
     */
    int mItemSize;
    /**
     * Kept so each tile's click handler can find its shop by index when the tap happens.
     */
    JSONArray mItems;

    public FairFineShopView(Context context) {
        super(context);
        initView(context);
    }

    public FairFineShopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FairFineShopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        mViewGroup = LayoutInflater.from(context).inflate(R.layout.fair_home_fine_shop_view, null);
        addView(mViewGroup);

        TextView mTitleView = mViewGroup.findViewById(R.id.ll_title_view).findViewById(R.id.tv_title);
        TextView mTvMore = mViewGroup.findViewById(R.id.ll_title_view).findViewById(R.id.tvMore);

        // The "more" link is hidden in this strip, and only the title text is shown.
        mTvMore.setVisibility(View.GONE);
        mTitleView.setText(R.string.mall_fair_fine_shop_title);
        mContainer_sl = (HorizontalScrollView) mViewGroup.findViewById(R.id.fine_shop_scroll);
        mShopList_ll = (LinearLayout) mContainer_sl.findViewById(R.id.shop_list_ll);

        // Screen width minus 20dp, split three ways: on a 1080px screen at density 3, (1080 - 60)
        // / 3 gives 340px.
        mItemSize = (int) ((getContext().getResources().getDisplayMetrics().widthPixels - Utils.dipToPixels(getContext(), 20)) / 3.0f); //单张图片的宽和高
    }

    public void setImageItems(final JSONArray items) {
        mItems = items;
        // Old tiles are removed first, so calling this again replaces the strip instead of adding
        // to it; a null array leaves the strip empty.
        mShopList_ll.removeAllViews();
        //遍历所有item
        for (int i = 0; items != null && i < items.length(); i++) {
            View mFairShopItemView = View.inflate(mContext, R.layout.fair_home_fine_shop_item, null);
            View mHView = mFairShopItemView.findViewById(R.id.h_view_id);//点击事件
            ImageView mShopIv = (ImageView) mFairShopItemView.findViewById(R.id.shop_iv);
            ImageView mGoogsImgShadow = (ImageView) mFairShopItemView.findViewById(R.id.goods_img_shadow);
            // Each tile is a square 17dp smaller than mItemSize; for the 340px example at density
            // 3 that is 340 - 51 = 289px.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mItemSize-Utils.dipToPixels(getContext(), 17), mItemSize- Utils.dipToPixels(getContext(), 17));//父容器
            // Only the first tile gets a 10dp left margin and the others 5dp, while only the last
            // gets a 10dp right margin, which pads both ends of the strip.
            lp.leftMargin = Utils.dipToPixels(getContext(), i==0 ? 10 : 5);
            lp.rightMargin = Utils.dipToPixels(getContext(), i == items.length() - 1 ? 10 : 0);
            lp.bottomMargin = Utils.dipToPixels(getContext(), 8);
            mFairShopItemView.setLayoutParams(lp);
            //根据父容器获取图片 大小
            LinearLayout.LayoutParams shopLp = (LinearLayout.LayoutParams) mShopIv.getLayoutParams();
            shopLp.topMargin = Utils.dipToPixels(getContext(), 7);
            shopLp.leftMargin = Utils.dipToPixels(getContext(), 10);
            shopLp.rightMargin = Utils.dipToPixels(getContext(), 10);
            // The logo is 45dp shorter than its tile, which leaves room for the name below; in the
            // example this is 289 - 135 = 154px.
            shopLp.height = (mItemSize-Utils.dipToPixels(getContext(), 17))-Utils.dipToPixels(getContext(), 45);
            mShopIv.setLayoutParams(shopLp);
            //数据解析
            JSONObject shop = items.optJSONObject(i).optJSONObject("shopId");
            ((TextView)mFairShopItemView.findViewById(R.id.shop_name)).setText(shop.optString("name"));
            // When "isBusiness" is absent, the shadow keeps the visibility set in the layout.
            if (shop.has("isBusiness")){
                int isBusiness = Integer.valueOf(shop.optString("isBusiness"));
                // The value arrives as a string and is parsed before the switch; only 9 shows the
                // shadow image, and 7, 8 and any other value hide it.
                switch (isBusiness){
                    case 7:
                        mGoogsImgShadow.setVisibility(GONE);
                        break;
                    case 8:
                        mGoogsImgShadow.setVisibility(GONE);
                        break;
                    case 9:
                        mGoogsImgShadow.setVisibility(VISIBLE);
                        break;
                    default:
                        mGoogsImgShadow.setVisibility(GONE);
                        break;
                }
            }

            try {
                ImageLoader.getInstance().displayImage(shop.optString("logo"), mShopIv, ImageLoaderConfigs.displayImageOptions);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The loop index is copied into a final local so that the listener below can capture
            // it.
            final int finalI = i;

            mHView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks the shop up again in mItems at tap time, then passes its "id" string
                    // to the store page as "shopId".
                    JSONObject shop = mItems.optJSONObject(finalI).optJSONObject("shopId");
                    Intent intent = new Intent(mContext, StorePersonActivity.class);
                    intent.putExtra("shopId", shop.optString("id"));
                    mContext.startActivity(intent);
                }
            });
            mShopList_ll.addView(mFairShopItemView);
        }
    }
}
