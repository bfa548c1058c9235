/*
 * Builds the fair home page header: a banner, a block of three creative modules, a fine-shop strip
 * and a cultural item list, all stacked in one inflated layout. Every section except the banner
 * starts hidden. Each setter takes a JSON array from the caller, passes it to its section view and
 * then shows that section only when the array has entries. An empty or null array therefore hides
 * its section.
 */
package com.zc.hsxy.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset_unlinkage.BannerView;

import org.json.JSONArray;

public class FairHomeHeaderView extends FrameLayout {

    Context mContext;
    ViewGroup mGroupView;
    BannerView mBannerView;
    ViewGroup mCulturalCreativeView;
    LifeCulturalCreativeModuleView mCulturalCreativeModuleView;
    FairFineShopView mFineShopView;
    LifeCustomView mCulturalView;

    public FairHomeHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public FairHomeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // Passing this as the root attaches the layout to this frame and returns this frame, so
        // the lookups below search its children.
        mGroupView = (ViewGroup) ViewGroup.inflate(mContext, R.layout.activity_fair_home_header_view, this);
        mBannerView = (BannerView) mGroupView.findViewById(R.id.banner);
        mBannerView.setType(3);
        LinearLayout.LayoutParams bannerLp = (LinearLayout.LayoutParams) mBannerView.getLayoutParams();
        mBannerView.setLayoutParams(bannerLp);

        mCulturalCreativeView = (ViewGroup) mGroupView.findViewById(R.id.ll_cultural_creative);

        mCulturalCreativeModuleView = (LifeCulturalCreativeModuleView) mGroupView.findViewById(R.id.lifeCulturalCreativeModuleView);
        // Hidden until data arrives, so an empty section takes no room.
        Utils.setViewStatus(mCulturalCreativeModuleView, View.GONE);

        mFineShopView = (FairFineShopView) mGroupView.findViewById(R.id.fine_shop_view);
        Utils.setViewStatus(mFineShopView, View.GONE);

        mCulturalView = mGroupView.findViewById(R.id.customCulturanView);
        // Sets the list to its cultural type before any data is given to it.
        mCulturalView.setType(LifeCustomView.LifeCustomViewType.cultural);
        Utils.setViewStatus(mCulturalView, View.GONE);

    }

    public void setBannerList(final JSONArray advert, final JSONArray roadShows) {
        if (mBannerView != null) {
            // Both arrays go to the banner, but only the adverts decide whether it is shown; road
            // shows alone leave it hidden.
            mBannerView.setData(advert, roadShows);

            if (advert == null || advert.length() == 0) {
                Utils.setViewStatus(mBannerView, View.GONE);
            } else {
                Utils.setViewStatus(mBannerView, View.VISIBLE);
            }
        }
    }

    //文创商品模块类型
    public void setModuleViewData(JSONArray moduleList) {
        if (moduleList == null || moduleList.length() == 0) {
            // When hidden, the previous module list is not cleared, so that view keeps its old
            // images and click targets.
            Utils.setViewStatus(mCulturalCreativeModuleView, View.GONE);
        } else {
            Utils.setViewStatus(mCulturalCreativeModuleView, View.VISIBLE);
            mCulturalCreativeModuleView.setModuleList(moduleList);
        }
    }

    //文创商品模块类型 附带更多跳转地址类型
    public void setModuleViewData(JSONArray moduleList,JSONArray moreType) {
        if (moduleList == null || moduleList.length() == 0) {
            Utils.setViewStatus(mCulturalCreativeModuleView, View.GONE);
        } else {
            Utils.setViewStatus(mCulturalCreativeModuleView, View.VISIBLE);
            mCulturalCreativeModuleView.setModuleList(moduleList);
            // The moreType array is only used when a type-0 module is tapped, so use this overload
            // when such modules can appear.
            mCulturalCreativeModuleView.setMoreType(moreType);
        }
    }

    //精彩好店
    public void setFineShopViewData(JSONArray goodList) {
        if (mFineShopView != null) {
            // The list is passed on even when empty or null, so the strip's old tiles are removed
            // before it is hidden.
            mFineShopView.setImageItems(goodList);
            if (goodList == null || goodList.length() == 0) {
                Utils.setViewStatus(mFineShopView, View.GONE);
            } else {
                Utils.setViewStatus(mFineShopView, View.VISIBLE);
            }
        }
    }

    //文化项目类型
    public void setCulturalViewData(JSONArray goodList) {
        if (goodList == null || goodList.length() == 0) {
            // As with the modules, hiding this section leaves the list's previous data in place.
            Utils.setViewStatus(mCulturalView, View.GONE);
        } else {
            Utils.setViewStatus(mCulturalView, View.VISIBLE);
            mCulturalView.setDataList(goodList);
        }
    }
}
