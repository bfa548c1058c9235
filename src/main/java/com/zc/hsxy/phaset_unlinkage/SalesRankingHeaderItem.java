/*
 * A section with two tabs, recommendations and sales ranking, over one grid that does not scroll.
 * setData takes a type (2 for shops, 3 for single goods) and both arrays. initData sets the title
 * and the grid, creates the adapter on the first call or refreshes it on later calls, and installs
 * the tab and more listeners. Tapping a tab changes which array the adapter shows, recolours the
 * tab labels, toggles the underline views and records the choice in isSaleRank. Later setData
 * calls and the more link both read that flag to pick a list or a screen.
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
import com.zc.hsxy.store.activity.GoodsSaleRankActivity;
import com.zc.hsxy.store.activity.ShopSaleRankActivity;
import com.zc.hsxy.store.activity.StoreHotListActivity;

import org.json.JSONArray;

public class SalesRankingHeaderItem extends LinearLayout {

    private Context mContext;
    private int mType;
    private TextView mTvRecommend;
    private TextView mTvRecommendLine;
    private TextView mTvSalesRank;
    private TextView mTvSalesRankLine;
    private TextView mTvMore;
    private RecyclerView mRvHead;
    private LifeHeaderAdapter mAdapter;
    private JSONArray mJsonArray;
    /**
     * These two fields keep the source lists; mJsonArray tracks whichever one was last given to
     * the adapter.
     */
    private JSONArray mNormalJsonArray;
    private JSONArray mSaleRankJsonArray;
    /**
     * False until the sales-rank tab is tapped, and setData does not reset it, so the selected tab
     * survives a data refresh.
     */
    private boolean isSaleRank;

    public SalesRankingHeaderItem(Context context) {
        super(context);
    }

    /**
     * Only this constructor inflates the layout and finds the views, so setData needs an instance
     * created from XML.
     */
    public SalesRankingHeaderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_sales_ranking, this);

        initView(view);
    }

    /**
     * The first call shows the recommendation list; later calls reload whichever list the current
     * tab selects.
     */
    public void setData(int type, JSONArray recomItem, JSONArray saleItem) {
        mType = type;
        mJsonArray = recomItem;
        mNormalJsonArray = recomItem;
        mSaleRankJsonArray = saleItem;
        initData();
    }

    private void initView(View view) {
        mTvRecommend = (TextView) view.findViewById(R.id.tv_recommend);
        mTvRecommendLine = (TextView) view.findViewById(R.id.tv_line_recommend);
        mTvSalesRank = (TextView) view.findViewById(R.id.tv_sales_rank);
        mTvSalesRankLine = (TextView) view.findViewById(R.id.tv_line_sales_rank);
        mTvMore = (TextView) view.findViewById(R.id.tv_more);
        mRvHead = (RecyclerView) view.findViewById(R.id.rv_head);
    }

    private void initData() {
        switch (mType) {
            case 2:
                //店铺推荐+销量排行
                mTvRecommend.setText(R.string.shop_recommendation);
                mRvHead.setLayoutManager(new GridLayoutManager(mContext, 3, LinearLayoutManager.VERTICAL, false) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                // The first call creates the adapter with the recommendation array. Later calls
                // keep the adapter and pass it the list for the active tab, so a refresh does not
                // jump back to recommendations. For example, after the user taps sales rank, a
                // refresh calls mAdapter.setData(saleItem).
                if (mAdapter == null) {
                    mAdapter = new LifeHeaderAdapter(2, mContext, mJsonArray);
                    mRvHead.setAdapter(mAdapter);
                } else {
                    mJsonArray = isSaleRank ? mSaleRankJsonArray : mNormalJsonArray;
                    mAdapter.setData(mJsonArray);
                }
                break;
            case 3:
                //热销+单品推荐排行
                mTvRecommend.setText(R.string.single_recommendation);
                // Single goods use two columns, shops use three.
                mRvHead.setLayoutManager(new GridLayoutManager(mContext, 2, LinearLayoutManager.VERTICAL, false) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                if (mAdapter == null) {
                    mAdapter = new LifeHeaderAdapter(3, mContext, mJsonArray);
                    mRvHead.setAdapter(mAdapter);
                } else {
                    mJsonArray = isSaleRank ? mSaleRankJsonArray : mNormalJsonArray;
                    mAdapter.setData(mJsonArray);
                }
                break;
        }
        // Turns this tab's label green and shows its underline, greys and hides the other tab's,
        // and gives the adapter the stored recommendation array without fetching anything.
        mTvRecommend.setOnClickListener(v -> {
            mTvRecommend.setTextColor(mContext.getResources().getColor(R.color.green_29c36b));
            mTvRecommendLine.setVisibility(View.VISIBLE);
            mTvSalesRank.setTextColor(mContext.getResources().getColor(R.color.gray_333));
            mTvSalesRankLine.setVisibility(View.GONE);
            mJsonArray = mNormalJsonArray;
            mAdapter.setData(mJsonArray);
            isSaleRank = false;
        });
        // Works like the recommendation tab; setting isSaleRank to true changes both what later
        // setData calls show and where the more link leads.
        mTvSalesRank.setOnClickListener(v -> {
            mTvSalesRank.setTextColor(mContext.getResources().getColor(R.color.green_29c36b));
            mTvSalesRankLine.setVisibility(View.VISIBLE);
            mTvRecommend.setTextColor(mContext.getResources().getColor(R.color.gray_333));
            mTvRecommendLine.setVisibility(View.GONE);
            mJsonArray = mSaleRankJsonArray;
            mAdapter.setData(mJsonArray);
            isSaleRank = true;
        });
        // The screen that opens depends on the type and on the tab active at click time. Type 2
        // opens the shop hot list or the shop sales ranking. Type 3 opens the goods sales ranking
        // or the single-recommendation list with showType 1.
        mTvMore.setOnClickListener(view -> {
            switch (mType) {
                case 2:
                    //店铺热卖更多
                    if (!isSaleRank) {
                        mContext.startActivity(new Intent(mContext, StoreHotListActivity.class));
                    } else {
                        //店铺销量排行更多
                        ShopSaleRankActivity.StartAct(mContext);
                    }
                    break;
                case 3:
                    if (isSaleRank) {
                        GoodsSaleRankActivity.StartAct(mContext);
                    } else {
                        //单品推荐更多
                        Intent intent = new Intent(mContext, GoodsRecommendMoreActivity.class);
                        intent.putExtra("title", mContext.getString(R.string.single_recommendation));
                        intent.putExtra("showType", 1);
                        mContext.startActivity(intent);
                    }
                    break;
            }
        });
    }
}
