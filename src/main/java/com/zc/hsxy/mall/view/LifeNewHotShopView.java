/*
 * Shows a titled row of up to four shop tiles inside a horizontal scroll container, and each tile
 * opens that shop's page when tapped. Construction inflates the layout straight into this
 * FrameLayout, sets the title text and wires the more link to the full hot list. setData then
 * rebuilds the whole row on each call, so tiles from an earlier call never remain.
 */
package com.zc.hsxy.mall.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.deals.MyHorizontalScrollView;
import com.zc.hsxy.store.activity.StoreHotListActivity;
import com.zc.hsxy.store.activity.StorePersonActivity;

import org.json.JSONArray;

public class LifeNewHotShopView extends FrameLayout {

    private Context mContext;

    private ViewGroup mGroupView;

    private MyHorizontalScrollView myScrollView;

    private LinearLayout mContainer;

    private int mShapPoint;

    private JSONArray mHotShopList;

    public LifeNewHotShopView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public LifeNewHotShopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        // With this view as the parent, the layout is attached and this view itself is returned,
        // so later lookups search the whole inflated tree.
        mGroupView = (ViewGroup) ViewGroup.inflate(mContext, R.layout.unlinkage_life_new_shop_guide, this);
        myScrollView = (MyHorizontalScrollView) mGroupView.findViewById(R.id.myScrollView);
        mContainer = mGroupView.findViewById(R.id.scroll_container);
        mGroupView.findViewById(R.id.ll_title_view).findViewById(R.id.tvMore).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.startActivity(new Intent(mContext, StoreHotListActivity.class));

            }
        });
        ((TextView)mGroupView.findViewById(R.id.ll_title_view).findViewById(R.id.tv_title)).setText(R.string.stores);
    }

    public void setHeadViewStatus(boolean isCanCel) {
        mGroupView.findViewById(R.id.ll_title_view).findViewById(R.id.head_view).setVisibility(isCanCel ? View.GONE : View.VISIBLE);
    }

    /**
     * Clears the row, then adds a spacer and a tile for each of the first four shops. The tile,
     * its image and its mask all get width w: on a 1080 px screen where 107 dp converts to 321 px,
     * w = (1080 - 321) / 4.0 = 189.75, truncated to 189. Four spacers take 13 + 27 * 3 = 94 dp of
     * those 107 dp. hotShopList must not be null.
     */
    public void setData(JSONArray hotShopList) {
        mHotShopList = hotShopList;
        mContainer.removeAllViews();
        int w = (int)((Utils.getScreenWidth(mContext) - Utils.dipPx(mContext, 107)) / 4.0);
        for (int i = 0; i < (mHotShopList.length() > 4 ? 4 : mHotShopList.length()); i++) {
            ShopNewItemView itemView = new ShopNewItemView(mContext);
            itemView.setLayoutParams(new LayoutParams(w, LayoutParams.WRAP_CONTENT));

            //添加间隔，第一条间隔较小
            View view = new View(mContext);
            view.setLayoutParams(new LinearLayout.LayoutParams(Utils.dipPx(mContext, i == 0 ? 13 : 27), 1));
            mContainer.addView(view);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemView.mImgView
                    .getLayoutParams();
            lp.width = w;
            lp.height = w;
            itemView.mImgView.setLayoutParams(lp);

            FrameLayout.LayoutParams lp1 = (LayoutParams) itemView.goods_mask.getLayoutParams();
            lp1.width = w;
            lp1.height = w;
            itemView.goods_mask.setLayoutParams(lp1);

            itemView.mTvView.setText(mHotShopList.optJSONObject(i).optString("name"));
            ImageLoader.getInstance().displayImage(mHotShopList.optJSONObject(i).optString("image"), itemView.mImgView,
                    ImageLoaderConfigs.displayImageOptionsRoundCenter5);
            // status arrives as a string and must parse as an integer; 9 shows both the shadow and
            // the mask, 7 and 8 hide both, and any other value leaves the tile's defaults.
            int status = Integer.valueOf(mHotShopList.optJSONObject(i).optString("status"));
            switch (status) {
                case 7:
                    itemView.imgShadow.setVisibility(GONE);
                    itemView.goods_mask.setVisibility(GONE);
                    break;
                case 9:
                    itemView.imgShadow.setVisibility(View.VISIBLE);
                    itemView.goods_mask.setVisibility(View.VISIBLE);
                    break;
                case 8:
                    itemView.imgShadow.setVisibility(GONE);
                    itemView.goods_mask.setVisibility(GONE);
                    break;
            }
            mContainer.addView(itemView);
            // Copying i into a final local gives each tile's lambda its own index, and the lambda
            // looks up the shop id only when tapped.
            final int position = i;
            itemView.setOnclickListener(v -> {
                Intent intent_1 = new Intent(mContext, StorePersonActivity.class);
                intent_1.putExtra("shopId", mHotShopList.optJSONObject(position).optString("id"));//id
                intent_1.putExtra("advertType", "advertType");
                mContext.startActivity(intent_1);
            });
        }

    }

}
