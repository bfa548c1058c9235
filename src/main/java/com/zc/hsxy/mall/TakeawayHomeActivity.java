/*
 * Takeaway home screen built on MallPullBaseActivity. A pull to refresh requests
 * TaskOrderMethod_MallHomeFoodArea, and taskFinished splits the JSON result into banner,
 * advertisement, hot-shop-type, hot-shop, custom-goods and goods-type arrays. These arrays go to a
 * TakeawayHeaderView that sits as the list header. The header stays hidden until the first result
 * without an error. Every result clears the arrays first, so a section missing from a response
 * reaches the header as null rather than as older data.
 */
package com.zc.hsxy.mall;

import android.os.Bundle;
import android.view.View;

import com.model.DataLoader;
import com.model.TaskType;
import com.util.ContentAdapter;
import com.zc.hsxy.mall.view.TakeawayHeaderView;

import org.json.JSONArray;
import org.json.JSONObject;

public class TakeawayHomeActivity extends MallPullBaseActivity implements View.OnClickListener{
    TakeawayHeaderView mTakeawayHeaderView;
    JSONArray mBannerList;//存广告的集合
    JSONArray mAdvertisement;//存广告的集合
    JSONArray mHotShopType;//热门商家标题的集合
    JSONArray mHotShopList;//热门商家的集合
    JSONArray mCustomGoodsList;//自定义商品的集合
    JSONArray mGoodsType;//商品分类的集合
    /**
     * Holds the whole last result. clearData does not reset it, and it is read again only for
     * "CustomTypeName".
     */
    JSONObject mDataObj;//数据对象

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    /**
     * 下拉刷新上拉加载更多的监听
     */
    @Override
    protected void refreshListener() {
        // Sends no parameters; the response arrives in taskFinished.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrderMethod_MallHomeFoodArea,null,this);
    }

    /**
     * 获取头布局对象
     */
    @Override
    protected void getHeaderView() {
        // The header starts hidden so that it does not show empty sections before data arrives;
        // taskFinished makes it visible.
        mTakeawayHeaderView = new TakeawayHeaderView(this);
        mTakeawayHeaderView.setVisibility(View.GONE);
        mListView.addHeaderView(mTakeawayHeaderView);
    }

    @Override
    public void taskFinished(TaskType taskType, Object result,boolean isCacheData) {
        super.taskFinished(taskType, result, isCacheData);
        // Results are handled only when the base class's mTask_error flag is clear.
        if(!mTask_error){
            switch(taskType){
                case TaskOrderMethod_MallHomeFoodArea://获取外卖首页信息
                    if(mTakeawayHeaderView!=null&&mTakeawayHeaderView.getVisibility()==View.GONE){
                        mTakeawayHeaderView.setVisibility(View.VISIBLE);
                    }
                    // Clearing happens before parsing, so keys missing from this response leave
                    // their arrays null.
                    clearData();
                    if(result instanceof JSONObject){
                        mDataObj = (JSONObject) result;
                        if(mDataObj.has("banner")){
                            mBannerList = mDataObj.optJSONArray("banner");
                        }
                        if(mDataObj.has("advertisement")){
                            mAdvertisement = mDataObj.optJSONArray("advertisement");
                        }
                        if(mDataObj.has("hotShopType")){
                            mHotShopType = mDataObj.optJSONArray("hotShopType");
                        }
                        // has is case-sensitive, so these two keys must arrive capitalised as
                        // "HotShopList" and "CustomGoodsList".
                        if(mDataObj.has("HotShopList")){
                            mHotShopList = mDataObj.optJSONArray("HotShopList");
                        }
                        if(mDataObj.has("CustomGoodsList")){
                            mCustomGoodsList = mDataObj.optJSONArray("CustomGoodsList");
                        }
                        if(mDataObj.has("goodType")){
                            mGoodsType = mDataObj.optJSONArray("goodType");
                        }
                    }
                    if(mTakeawayHeaderView!=null){
                        //如果banner为空,hotShopType也为空,则认为要从屏幕顶部开始显示热门商家
                        //如果banner为空,hotShopType不为空,则认为要显示下方区域
                        if(mBannerList!=null&&mBannerList.length()>0){
                            mTakeawayHeaderView.setHotShopViewTopViewVisible(false);
                        }else{//如果banner为空
                            if(mHotShopType!=null&&mHotShopType.length()>0){
                                mTakeawayHeaderView.setHotShopViewTopViewVisible(false);
                            }else{//如果hotShopType的长度小于等于0
                                // With no banner and no hot shop types, the hot-shop top view is
                                // shown. The custom-goods top view is then shown only when the hot
                                // shop list is also empty: for example 0 banners, 0 types and 3
                                // shops hide it.
                                mTakeawayHeaderView.setHotShopViewTopViewVisible(true);
                                if( mHotShopList!=null && mHotShopList.length()>0){
                                    mTakeawayHeaderView.setCustomGoodsViewTopViewVisible(false);
                                } else {
                                    mTakeawayHeaderView.setCustomGoodsViewTopViewVisible(true);
                                }
                            }
                        }
                        // These setters are called with whatever the response held, including null
                        // arrays.
                        mTakeawayHeaderView.setAdvertisement(mAdvertisement,mGoodsType,mBannerList);
                        mTakeawayHeaderView.setHotShopType(mHotShopType);
                        mTakeawayHeaderView.setHotShopList(mHotShopList);
                        // setCustomGoodsView is not called when the custom goods list is null or
                        // empty.
                        if(mCustomGoodsList!=null&&mCustomGoodsList.length()>0){
                            mTakeawayHeaderView.setCustomGoodsView(mCustomGoodsList,mDataObj.optString("CustomTypeName"));
                        }
                    }
                    // The list is refreshed only when its adapter is a ContentAdapter. Any
                    // exception thrown here is printed and not passed on.
                    try {
                        if(mListView!=null){
                            if(mListView.getAdapter()!=null){
                                if(mListView.getAdapter() instanceof ContentAdapter){
                                    ((ContentAdapter)mListView.getAdapter()).notifyDataSetChanged();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }






    /**
     * 清空数据用
     */
    private void clearData(){
        mBannerList = null;//存广告的集合
        mAdvertisement = null;//存广告的集合
        mHotShopType = null;//热门商家标题的集合
        mHotShopList = null;//热门商家的集合
        mCustomGoodsList = null;//自定义商品的集合
        mGoodsType = null;//商品分类的集合
    }


    /**
     * Only forwards the click to the base class.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
    }


}
