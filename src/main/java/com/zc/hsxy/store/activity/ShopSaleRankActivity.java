/*
 * Shows a paged grid that ranks shops, with the data fetched through DataLoader. init connects the
 * swipe view's refresh and load-more callbacks; each one resets or advances mPageNo and then calls
 * loadData. taskFinished receives each page. The first reply builds the adapter and a three-column
 * grid, later replies for page 1 replace the data, and replies for other pages are appended to
 * mDatas. mPageNo is shared by the callbacks and the result handler, so its value when a reply
 * arrives decides whether the rows are replaced or appended.
 */
package com.zc.hsxy.store.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;

import com.priledor.SwipeRecyclerView;
import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.adapter.LifeHeaderAdapter;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopSaleRankActivity extends BaseActivity {
    /**
     * Each request asks for 21 items, which fill seven rows of the three-column grid.
     */
    private static final int mPageSize = 21;
    private int mPageNo = 1;
    private SwipeRecyclerView mSwipeRecyclerView;
    private LifeHeaderAdapter mAdapter;
    private JSONArray mDatas;

    public static void StartAct(Context ctx) {
        Intent intent = new Intent(ctx, ShopSaleRankActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_sale_rank);
        init();
    }


    private void init() {
        setTitleText("店铺排名");
        mSwipeRecyclerView = (SwipeRecyclerView) findViewById(R.id.swipeRecyclerView);
        mSwipeRecyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes taskFinished replace the rows instead of appending to
                // them.
                mPageNo = 1;
                loadData();
            }

            @Override
            public void onLoadMore() {
                mPageNo += 1;
                loadData();
            }
        });
        mSwipeRecyclerView.addLoadMoreView();
        mSwipeRecyclerView.setRefreshing(true);
    }

    private void loadData() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("pageNo", mPageNo);
        map.put("pageSize", mPageSize);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrderMethod_MoreHotShopRank, map, ShopSaleRankActivity.this);
    }

    @Override
    public void taskFinished(TaskType type, Object result, boolean isRefreshState) {
        super.taskFinished(type, result, isRefreshState);
        // Loading is stopped first, so the spinner ends whatever the result is.
        mSwipeRecyclerView.stopLoad();
        if (type == TaskType.TaskOrderMethod_MoreHotShopRank) {
            if (result instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) result;
                if (jsonObject.has("data")) {
                    JSONArray array = jsonObject.optJSONArray("data");
                    // The first reply with "data" builds the adapter whatever mPageNo is; later
                    // replies only swap or extend the adapter's data.
                    if (mAdapter == null) {
                        mDatas = array;
                        mAdapter = new LifeHeaderAdapter(2, mContext, mDatas);
                        mSwipeRecyclerView.setAdapter(mAdapter);
                        // The layout manager is set only once, when the adapter is created, and
                        // its override always allows vertical scrolling.
                        mSwipeRecyclerView.getRecyclerView().setLayoutManager(new GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false) {

                            @Override
                            public boolean canScrollVertically() {
                                return true;
                            }
                        });
                    } else {
                        // For example, after a pull-to-refresh mPageNo is 1 and the rows are
                        // replaced; after two load-mores it is 3 and page 3 is joined onto the
                        // rows already held.
                        if (mPageNo == 1) {
                            mDatas = array;
                            mAdapter.setData(mDatas);
                        } else {
                            mDatas = DataLoader.getInstance().joinJSONArray(mDatas, array);
                            mAdapter.setData(mDatas);
                        }
                    }
                }
            } else if (mPageNo > 1) {
                // A failed page is asked for again on the next load-more.
                mPageNo--;
            }
        }
    }
}
