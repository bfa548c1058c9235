/*
 * A titled grid section for a life page: it is inflated from XML, and then setData gets a section
 * type from 1 to 5 and a JSON array. setData stores both, and initData picks the title string, the
 * grid column count and the LifeHeaderAdapter mode for that type. It then wires the more link to
 * open the list screen that matches the same type. Both the build step and the click handler read
 * mType, so the more link follows whatever type was set last.
 */
package com.zc.hsxy.phaset_unlinkage;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.hsxy.R;
import com.zc.hsxy.adapter.LifeHeaderAdapter;
import com.zc.hsxy.mall.GoodsRecommendMoreActivity;
import com.zc.hsxy.phaset.deals.GroupBuyListActivity;
import com.zc.hsxy.store.activity.StoreCategoryActivity;
import com.zc.hsxy.store.activity.StoreHotListActivity;

import org.json.JSONArray;

public class NewLifeHeaderItem extends LinearLayout {

    /**
     * Assigned only in the AttributeSet constructor; initData and the click handler use it to
     * build layout managers and adapters and to start activities.
     */
    private Context mContext;
    private int mType;
    private TextView mTvTitle;
    private TextView mTvMore;
    private RecyclerView mRvHead;
    private LifeHeaderAdapter mAdapter;
    private JSONArray mJsonArray;

    /**
     * This constructor inflates nothing and leaves mContext and the view fields null, so setData
     * relies on an instance made through the two-argument constructor.
     */
    public NewLifeHeaderItem(Context context) {
        super(context);
    }

    public NewLifeHeaderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Inflating with this as the root attaches item_new_life_header directly under this
        // LinearLayout, and the returned view is this layout, so initView can find the children
        // through it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_new_life_header, this);

        initView(view);
    }

    /**
     * May be called again: each call builds a new layout manager and a new adapter from the given
     * array instead of updating the old ones.
     */
    public void setData(int type, JSONArray jsonArray) {
        mType = type;
        mJsonArray = jsonArray;
        initData();
    }

    private void initView(View view) {
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mTvMore = (TextView) view.findViewById(R.id.tv_more);
        mRvHead = (RecyclerView) view.findViewById(R.id.rv_head);
    }

    /**
     * Types 1, 2, 4 and 5 use three columns and type 3 uses two, and the adapter gets the type
     * number as its mode. Any other type leaves the title, layout and adapter as they were.
     */
    private void initData() {
        switch (mType){
            case 1:
                mTvTitle.setText(R.string.group_buy);
                // Returning false from canScrollVertically stops the grid from scrolling
                // vertically on its own, so vertical scrolling is left to whatever contains this
                // item.
                mRvHead.setLayoutManager(new GridLayoutManager(mContext, 3, LinearLayoutManager.VERTICAL, false) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                mAdapter = new LifeHeaderAdapter(1, mContext, mJsonArray);

                mRvHead.setAdapter(mAdapter);
                break;
            case 2:
                mTvTitle.setText(R.string.shop_recommendation);
                mRvHead.setLayoutManager(new GridLayoutManager(mContext, 3, LinearLayoutManager.VERTICAL, false) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });

                mAdapter = new LifeHeaderAdapter(2, mContext, mJsonArray);

                mRvHead.setAdapter(mAdapter);
                break;
            case 3:
                mTvTitle.setText(R.string.single_recommendation);
                // Two columns here, so for example 6 items fill 3 rows, where the three-column
                // types would fill 2.
                mRvHead.setLayoutManager(new GridLayoutManager(mContext, 2, LinearLayoutManager.VERTICAL, false) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                mAdapter = new LifeHeaderAdapter(3, mContext, mJsonArray);
                mRvHead.setAdapter(mAdapter);
                break;
            case 4:
                mTvTitle.setText(R.string.good_selection);
                mRvHead.setLayoutManager(new GridLayoutManager(mContext, 3, LinearLayoutManager.VERTICAL, false) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                mAdapter = new LifeHeaderAdapter(4, mContext, mJsonArray);
                mRvHead.setAdapter(mAdapter);
                break;
            case 5:
                mTvTitle.setText(R.string.peripheral_shop);
                mRvHead.setLayoutManager(new GridLayoutManager(mContext, 3, LinearLayoutManager.VERTICAL, false) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                mAdapter = new LifeHeaderAdapter(5, mContext, mJsonArray);
                mRvHead.setAdapter(mAdapter);
                break;
        }
        // A new listener replaces the old one on every setData call, and it reads mType when
        // clicked, not when registered.
        mTvMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mType) {
                    case 1:
                        //团购更多
                        mContext.startActivity(new Intent(mContext, GroupBuyListActivity.class));
                        break;
                    case 2:
                        //店铺列表
                        mContext.startActivity(new Intent(mContext, StoreHotListActivity.class));
                        break;
                    case 3:
                        //单品推荐更多
                        Intent intent = new Intent(mContext, GoodsRecommendMoreActivity.class);
                        intent.putExtra("title", mContext.getString(R.string.single_recommendation));
                        intent.putExtra("showType", 1);
                        mContext.startActivity(intent);
                        break;
                    case 4:
                        //精选更多
                        Intent intent1 = new Intent(mContext, GoodsRecommendMoreActivity.class);
                        intent1.putExtra("title", mContext.getString(R.string.good_selection));
                        intent1.putExtra("showType", 2);
                        mContext.startActivity(intent1);
                        break;
                    case 5:
                        //店铺分类
                        mContext.startActivity(new Intent(mContext, StoreCategoryActivity.class));
                        break;
                }
            }
        });
    }
}
