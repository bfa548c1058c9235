/*
 * Builds the header block of the takeaway list by inflating a layout that holds a banner, an
 * activity-module grid, a hot-shop section, a brand section and a two-column grid of focus images.
 * Every section except the banner starts hidden. Each public setter shows its section with the
 * given JSON data, or hides it when the array is null or empty. setAdvertisement stores the
 * moreShop array in mMoreType and rebuilds the focus-image list that the adapter reads.
 * focusImageClick later uses both to open an activity chosen by the tapped entity's type.
 */
package com.zc.hsxy.mall.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.common.recyclerviewAdapter.MultiItemTypeAdapter;
import com.util.JsonUtil;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.WebViewActivity;
import com.zc.hsxy.adapter.FocusImageAdapter;
import com.zc.hsxy.entity.FocusImageEntity;
import com.zc.hsxy.phaset.deals.GroupBuyDetailActivity;
import com.zc.hsxy.phaset_unlinkage.BannerView;
import com.zc.hsxy.store.activity.StoreDetailActivity;
import com.zc.hsxy.store.activity.StoreGoodsMoreDetailsActivity;
import com.zc.hsxy.store.activity.StorePersonActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TakeawayHeaderView extends FrameLayout {
    Context mContext;
    ViewGroup mGroupView;

    BannerView mBannerView;
    TakeawayModuleView mTakeawayModuleView;
    LifeNewHotShopView mHotShopView; //热门商店View
    LifeCustomView mCustomGoodsView; //外卖品牌馆View

    private RecyclerView mRvFocusImage;  //轮播图下方的展示视图
    private FocusImageAdapter mFocusImageAdapter;
    /**
     * This same list instance is handed to FocusImageAdapter, so it is cleared and refilled in
     * place; assigning a new list here would leave the adapter showing the old items.
     */
    private List<FocusImageEntity> focusImageEntityList = new ArrayList<>();
    /**
     * Last moreShop array passed to setAdvertisement, null until then; only type-0 focus-image
     * clicks forward it.
     */
    private JSONArray mMoreType;

    public TakeawayHeaderView(Context context) {
        super(context);
        initView(context);
    }


    public TakeawayHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // With this view as root the layout is attached to the FrameLayout and the root is
        // returned, so mGroupView is this view itself.
        mGroupView =(ViewGroup)ViewGroup.inflate(context,R.layout.takeaway_headerview,this);

        mBannerView = mGroupView.findViewById(R.id.banner);
        mBannerView.setType(3);
        // The cast requires the banner's parent in the layout to be a LinearLayout; the params
        // object is set back without changes.
        LinearLayout.LayoutParams bannerParams = (LinearLayout.LayoutParams)mBannerView.getLayoutParams();
        mBannerView.setLayoutParams(bannerParams);


        mTakeawayModuleView = mGroupView.findViewById(R.id.takeawayModuleView);
        // The module, hot-shop and brand sections stay hidden until their setter receives a
        // non-empty array.
        Utils.setViewStatus(mTakeawayModuleView, View.GONE);

        mHotShopView = mGroupView.findViewById(R.id.lifeShopGuideView);
        Utils.setViewStatus(mHotShopView, View.GONE);

        mCustomGoodsView = mGroupView.findViewById(R.id.customGoodsView);
        mCustomGoodsView.setType(LifeCustomView.LifeCustomViewType.takeaway);
        Utils.setViewStatus(mCustomGoodsView, View.GONE);

        mRvFocusImage = mGroupView.findViewById(R.id.rv_focusImage);
        // Two columns, so focus images are laid out in pairs per row.
        mRvFocusImage.setLayoutManager(new GridLayoutManager(mContext, 2));
        mFocusImageAdapter = new FocusImageAdapter(mContext, focusImageEntityList);
        mRvFocusImage.setAdapter(mFocusImageAdapter);
        mFocusImageAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                focusImageClick(position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    private void focusImageClick(int position) {
        // position indexes the shared list directly, which matches the adapter's rows because both
        // read the same instance.
        FocusImageEntity focusImageEntity = focusImageEntityList.get(position);
        if (focusImageEntity == null)
            return;
        int focusImageNativeCode = focusImageEntity.getNativeCode();
        Intent intent = null;
        // The entity type picks the target screen; a type outside 0 to 5 leaves intent null and
        // nothing is started.
        switch (focusImageEntity.getType()) {
            case 0:
                intent = new Intent(mContext, StoreDetailActivity.class);
                intent.putExtra("nativeCode", focusImageNativeCode);
                // The native code is sent twice, as an int under nativeCode and as text under
                // parentType, so 12 becomes 12 and "12".
                intent.putExtra("parentType", String.valueOf(focusImageNativeCode));
                intent.putExtra("storeGoods", 1);
                // The moreShop array travels as its JSON text, and only when it has at least one
                // element.
                if (mMoreType != null && mMoreType.length() > 0) {
                    intent.putExtra("Data", mMoreType.toString());
                }
                intent.putExtra("advertType","advertType");
                intent.putExtra("advertId",focusImageEntity.getAdvertId());
                break;
            case 1:
                //店铺详情
                intent = new Intent(mContext, StorePersonActivity.class);
                intent.putExtra("shopId", String.valueOf(focusImageNativeCode));
                intent.putExtra("advertType","advertType");
                intent.putExtra("advertId",focusImageEntity.getAdvertId());
                break;
            case 2:
                //商品
                intent = new Intent(mContext, StoreGoodsMoreDetailsActivity.class);
                intent.putExtra("shopId", String.valueOf(focusImageNativeCode));
                intent.putExtra("advertType","advertType");
                intent.putExtra("advertId",focusImageEntity.getAdvertId());
                break;
            case 3:
                //网页
                intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("url", focusImageEntity.getTargetUrl());
                intent.putExtra("advertType","advertType");
                intent.putExtra("advertId",focusImageEntity.getAdvertId());
                break;
            case 4:
                //小区优惠
                intent = new Intent(mContext, StoreDetailActivity.class);
                intent.putExtra("name", "");
                intent.putExtra("parentType", "");
                intent.putExtra("sort", "all");
                // Type 4 uses the native code as subType and the target id as shopId, and sends an
                // empty name and parentType.
                intent.putExtra("subType", focusImageEntity.getNativeCode());
                intent.putExtra("shopId", focusImageEntity.getTargetId());
                intent.putExtra("storeGoods", 1);
                intent.putExtra("advertType","advertType");
                intent.putExtra("advertId",focusImageEntity.getAdvertId());
                break;
            case 5:
                //团购详情
                intent = new Intent(mContext, GroupBuyDetailActivity.class);
                // Type 5 sends only the id, with none of the advert extras the other types add.
                intent.putExtra("id", focusImageNativeCode);
                break;
        }
        if (intent != null) {
            mContext.startActivity(intent);
        }
    }


    /**
     * Passes the flag straight to the hot-shop view's own head toggle.
     */
    public void setHotShopViewTopViewVisible(boolean visible) {
        mHotShopView.setHeadViewStatus(visible);
    }

    public void setCustomGoodsViewTopViewVisible(boolean visible) {
        mCustomGoodsView.setHeadViewStatus(visible);
    }


    /**
     * 活动模块
     */
    public void setHotShopType(JSONArray hotShopType){
        if (null == mTakeawayModuleView)
            return;

        // A null or empty array hides the module grid instead of passing empty data to it.
        if(hotShopType == null || hotShopType.length() ==0) {
            Utils.setViewStatus(mTakeawayModuleView, View.GONE);
        }else {
            Utils.setViewStatus(mTakeawayModuleView, View.VISIBLE);
            mTakeawayModuleView.setData(hotShopType);
        }
    }

    /**
     * 轮播图，以及轮播图下方的浏览图
     */
    public void setAdvertisement(JSONArray advertisement, JSONArray moreShop,
                                 JSONArray focusImageJsonArray) {

        // Stored before the banner null check, so later focus-image clicks see it even when there
        // is no banner.
        mMoreType=moreShop;
        if(mBannerView!=null){
            // The banner receives its data before the visibility decision, even when advertisement
            // is empty.
            mBannerView.setData(advertisement,moreShop);

            if(advertisement == null || advertisement.length() ==0) {
                Utils.setViewStatus(mBannerView, View.GONE);
            }else {
                Utils.setViewStatus(mBannerView, View.VISIBLE);
            }
        }
        //设置轮播图下方展示的店铺
        if (mRvFocusImage != null) {

            // Rebuilt from scratch on every call. An item whose getString fails is logged and
            // skipped, so three inputs with a bad second item give two entities.
            focusImageEntityList.clear();
            for (int i = 0; i < focusImageJsonArray.length(); i++) {
                try {
                    String focusImageStr = focusImageJsonArray.getString(i);
                    focusImageEntityList.add(JsonUtil.fromJson(focusImageStr, FocusImageEntity.class));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // One notify after the whole list is rebuilt, so the grid redraws once rather than per
            // item.
            mFocusImageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 热门商店
     */
    public void setHotShopList(JSONArray hotShopList){
        if (null == mHotShopView)
            return;

        if(hotShopList == null || hotShopList.length() ==0) {
            Utils.setViewStatus(mHotShopView, View.GONE);
        }else {
            Utils.setViewStatus(mHotShopView, View.VISIBLE);
            mHotShopView.setData(hotShopList);
        }
    }


    /**
     * 外卖品牌馆
     */
    public void setCustomGoodsView(JSONArray customGoodsList,String title){
        // The title is passed along with the list only when the list is shown.
        if(customGoodsList == null || customGoodsList.length() ==0) {
            Utils.setViewStatus(mCustomGoodsView, View.GONE);
        }else {
            Utils.setViewStatus(mCustomGoodsView, View.VISIBLE);
            mCustomGoodsView.setDataList(customGoodsList,title);
        }
    }

}
