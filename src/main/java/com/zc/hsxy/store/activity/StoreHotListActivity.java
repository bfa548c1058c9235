/*
 * Shows hot shops grouped into categories. onCreate requests the category list, and taskFinished
 * builds one tappable text tab per category in the ll_classify row. getSelectShopList then copies
 * the chosen category's shop array into mAllShopsList, which the grid adapter renders. The tab
 * whose id matches the launching intent's "id" extra starts highlighted and selected; with no
 * match, the first category is shown. Tapping a cell opens that shop's page, the search bar opens
 * shop search, and the activity registers with the application on create and unregisters on
 * destroy.
 */
package com.zc.hsxy.store.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;
import com.model.DataLoader;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.PlatformApp;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.deals.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 热门商铺列表
 */
public class StoreHotListActivity extends BaseActivity {
    /**
     * Grid adapter that reads mAllShopsList; it reports zero items until the first category has
     * been loaded.
     */
    private ContentAdapter mAdapter;
    private GridView mGrideview;
    /**
     * Categories from the server reply; each entry carries a name, an id and a "shop" array, and a
     * tab's index is its index here.
     */
    private JSONArray mItemsArr;
    /**
     * Shops of the selected category; null until the category reply arrives, then cleared and
     * refilled on each tab switch.
     */
    private ArrayList<JSONObject> mAllShopsList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((PlatformApp)getApplication()).addActivityStore(this);
        // Empties the base class's mMainLayout before this screen's own layout is set.
        mMainLayout.removeAllViews();
        setContentView(R.layout.store_hotlist_activity);
        initView();
        // Requests the categories with no parameters; the reply comes back through taskFinished
        // because this activity is passed as the callback.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetHotShopTypeList, null, this);
    }

    private void initView() {
        mGrideview = (GridView) findViewById(R.id.grideview);
        mAdapter = new ContentAdapter() {
            @Override
            public int getCount() {
                // Null before the first reply, so the grid stays empty instead of failing.
                return mAllShopsList == null ? 0 : mAllShopsList.size();
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder = null;
                // View recycling: a new cell caches its child views in a ViewHolder stored as its
                // tag, and a recycled cell reads them back.
                if (convertView == null) {
                    convertView = ViewGroup.inflate(StoreHotListActivity.this.mContext, R.layout.gridviewcell_store_hotlist, null);
                    holder = new ViewHolder();
                    holder.mIvLogo = (RoundedImageView) convertView.findViewById(R.id.shop_img);
                    holder.mTvName = (TextView) convertView.findViewById(R.id.shop_name);
                    holder.mVGoodsMask = convertView.findViewById(R.id.view_goods_mask);
                    holder.mIvClose = (ImageView) convertView.findViewById(R.id.iv_close);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                JSONObject item = mAllShopsList.get(position);
                holder.mTvName.setText(item.optString("name"));
                ImageLoader.getInstance().displayImage(item.optString("image"), holder.mIvLogo, ImageLoaderConfigs.displayImageOptionsRoundCenter5);
                // Integer.valueOf throws if isBusiness is not numeric. Only 9 shows the mask and
                // close icon; any other value, or none, hides them on the reused cell.
                holder.mVGoodsMask.setVisibility(View.GONE);
                holder.mIvClose.setVisibility(View.GONE);
                if(item.has("isBusiness")){
                    int  isBusiness = Integer.valueOf(item.optString("isBusiness"));
                    // 9 shows the mask and close icon, 7 and 8 hide them
                    switch (isBusiness){
                        case 9:
                            holder.mVGoodsMask.setVisibility(View.VISIBLE);
                            holder.mIvClose.setVisibility(View.VISIBLE);
                        break;
                        case 8:
                            holder.mVGoodsMask.setVisibility(View.GONE);
                            holder.mIvClose.setVisibility(View.GONE);
                        break;
                        case 7:
                            holder.mVGoodsMask.setVisibility(View.GONE);
                            holder.mIvClose.setVisibility(View.GONE);
                        break;
                    }
                }

                return convertView;
            }
        };
        mGrideview.setAdapter(mAdapter);
        mGrideview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext,StorePersonActivity.class);
                // The position indexes mAllShopsList directly because the adapter renders that
                // list in order; the shop id is sent as a string extra named shopId.
                intent.putExtra("shopId", mAllShopsList.get(position).optString("id"));
                startActivity(intent);
            }
        });
        findViewById(R.id.search_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, StoreSearchActivity.class);
                intent.putExtra("isShop",true);
                startActivity(intent);
            }
        });
        findViewById(R.id.store_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreHotListActivity.this.finish();
            }
        });

    }

    @Override
    public void taskFinished(TaskType taskType, Object param, boolean isSuccess) {
        super.taskFinished(taskType, param, isSuccess);
       // A null result stops here; an Error shows its message as a short toast and also stops.
       if(param == null){
           return;
       }
        if(param instanceof Error){
            Error error = (Error) param;
            Toast.makeText(mContext,error.getMessage(),Toast.LENGTH_SHORT).show();
            return;
        }
        if(taskType == TaskType.TaskOrMethod_GetHotShopTypeList){
            if (param instanceof JSONObject){
                JSONObject jsonObj = (JSONObject) param;
                // A reply without an items key is ignored, leaving the tab row and the grid
                // untouched.
                if(jsonObj.has("items")){
                    mItemsArr = jsonObj.optJSONArray("items");
                    // An empty category list hides the tab row and shows a dialog saying no hot
                    // shops are recommended, so no tabs or grid items are built.
                    if(mItemsArr.length() < 1){
                        findViewById(R.id.ll_classify).setVisibility(View.GONE);
                        Utils.alertDialog(StoreHotListActivity.this,"暂无热门商铺推荐");
                        return;
                    }
                    findViewById(R.id.ll_classify).setVisibility(View.VISIBLE);
                    int selectPosition = 0;
                    // The intent's id extra picks the starting tab, defaulting to 0, and the last
                    // category with a matching id wins. Example: ids [3,5,8] with extra 5 select
                    // and highlight index 1; with no match, selectPosition stays 0.
                    int typeId = getIntent().getIntExtra("id",0);
                    for (int i=0;i<mItemsArr.length();i++){
                        TextView tv = new TextView(StoreHotListActivity.this);
                        // The tab's index is stored as its tag so the click handler can find its
                        // category without searching.
                        tv.setTag(i);
                        JSONObject object = mItemsArr.optJSONObject(i);
                        tv.setText(object.optString("name"));
                        tv.setTextSize(16);
                        tv.setSingleLine();
                        if(typeId == object.optInt("id")){
                            tv.setTextColor(getResources().getColor(R.color.title_background));
                            selectPosition = i;
                        }else{
                            tv.setTextColor(Color.parseColor("#333333"));
                        }

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.CENTER;
                        // Only the first tab gets a 10dp left margin, and every tab gets a 10dp
                        // right margin, so tabs sit 10dp apart.
                        if(i == 0)
                            params.leftMargin = com.util.Utils.dipToPixels(this,10);
                        params.rightMargin = com.util.Utils.dipToPixels(this,10);
                        tv.setLayoutParams(params);
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(v.getTag() instanceof Integer){
                                    // Recolours every tab in the row: the tapped one, matched by
                                    // comparing its tag with the child index, in the title colour
                                    // and all others in grey.
                                    for (int i=0;i<((LinearLayout)findViewById(R.id.ll_classify)).getChildCount();i++){
                                        if ((Integer)v.getTag() == i){
                                            ((TextView)((LinearLayout)findViewById(R.id.ll_classify)).getChildAt(i)).setTextColor(getResources().getColor(R.color.title_background));
                                        }else{
                                            ((TextView)((LinearLayout)findViewById(R.id.ll_classify)).getChildAt(i)).setTextColor(Color.parseColor("#333333"));
                                        }
                                    }
                                    getSelectShopList((Integer)v.getTag());
                                }
                            }
                        });
                        ((LinearLayout)findViewById(R.id.ll_classify)).addView(tv);
                    }
                    // The list is created here, before getSelectShopList, because that method
                    // clears it and the adapter reads it.
                    mAllShopsList = new ArrayList<>();
                    getSelectShopList(selectPosition);

                }
            }
        }
    }

    /**
     * Replaces mAllShopsList with the shop objects of category i and refreshes the grid. A missing
     * category array or an index past the end returns without changes; for example, with 3
     * categories, i=3 returns early since 3-1 < 3. A category with no shop array, or an empty one,
     * leaves the grid empty.
     */
    private void getSelectShopList(int i) {
        if(mItemsArr == null || mItemsArr.length() < 1){
            return;
        }
        if((mItemsArr.length() - 1) < i){
            return;
        }
        mAllShopsList.clear();
        if(mItemsArr.optJSONObject(i).has("shop") && mItemsArr.optJSONObject(i).optJSONArray("shop") != null && mItemsArr.optJSONObject(i).optJSONArray("shop").length() > 0){
            for (int j=0;j<mItemsArr.optJSONObject(i).optJSONArray("shop").length();j++){
                mAllShopsList.add(mItemsArr.optJSONObject(i).optJSONArray("shop").optJSONObject(j));
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((PlatformApp)getApplication()).removeActivityStore(this);
    }

    /**
     * Child views of one grid cell, cached in the cell's tag so getView avoids repeated
     * findViewById calls.
     */
    static class ViewHolder {
        RoundedImageView mIvLogo;
        TextView mTvName;
        View mVGoodsMask;
        ImageView mIvClose;
    }
}
