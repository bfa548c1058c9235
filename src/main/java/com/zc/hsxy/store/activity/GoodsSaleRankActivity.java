/*
 * Shows a paged, two-column ranking of goods by sales. Pull-to-refresh and load-more on the
 * SwipeRecyclerView set mPageNo and call loadData. taskFinished creates the adapter on the first
 * response, replaces the list when page 1 returns, and appends any later page to the earlier ones.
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
import com.zc.hsxy.store.adapter.SaleRankGoodsAdapter;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsSaleRankActivity extends BaseActivity {
    private SwipeRecyclerView mSwipeRecyclerView;
    private SaleRankGoodsAdapter mAdapter;
    private JSONArray mDatas;
    /**
     * Pages are 1-based. A refresh resets to 1, and load-more increments before requesting; a
     * failed page steps it back, so the next load-more asks for that page again.
     */
    private int mPageNo = 1;
    /**
     * Items requested per page.
     */
    private static final int mPageSize = 10;


    public static void StartAct(Context context) {
        Intent intent = new Intent(context, GoodsSaleRankActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_sale_rank);
        init();
    }

    private void init() {

        setTitleText("商品排名");
        mSwipeRecyclerView = (SwipeRecyclerView) findViewById(R.id.swipeRecyclerView);
        mSwipeRecyclerView.addLoadMoreView();
        mSwipeRecyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                mPageNo = 1;
                loadData();

            }

            @Override
            public void onLoadMore() {
                mPageNo++;
                loadData();
            }
        });

        // init sends no request itself; the first load is left to the refresh started here.
        mSwipeRecyclerView.setRefreshing(true);

    }

    private void loadData() {
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("pageNo", mPageNo);
        paramMap.put("pageSize", mPageSize);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrderMethod_CustomgoodsMoreGoodsSellRank, paramMap, this);
    }



    @Override
    public void taskFinished(TaskType taskType, Object data, boolean isNetWorkData) {
        super.taskFinished(taskType, data, isNetWorkData);

        // The loading indicator is stopped on every callback, whatever the task type or outcome.
        mSwipeRecyclerView.stopLoad();
        if (taskType == TaskType.TaskOrderMethod_CustomgoodsMoreGoodsSellRank && data instanceof JSONObject) {
            JSONObject jsonTemp = (JSONObject) data;

            if (jsonTemp.has("data")) {

                JSONArray jsonArray = jsonTemp.optJSONArray("data");

                // The adapter and the grid layout are created only once, on the first response
                // with "data"; later responses reuse them.
                if (mAdapter == null) {
                    mDatas = jsonArray;
                    mAdapter = new SaleRankGoodsAdapter(mContext, mDatas);
                    mSwipeRecyclerView.setAdapter(mAdapter);
                    // Two columns, with vertical scrolling forced on.
                    mSwipeRecyclerView.getRecyclerView().setLayoutManager(new GridLayoutManager(mContext, 2, GridLayoutManager.VERTICAL, false) {
                        @Override
                        public boolean canScrollVertically() {
                            return true;
                        }
                    });
                } else {

                    // A page-1 result replaces everything; after a refresh, 30 items from three
                    // pages shrink to the 10 just fetched.
                    if (mPageNo == 1) {
                        mDatas = jsonArray;
                        mAdapter.setData(mDatas);
                    } else {
                        // Later pages are joined onto the accumulated array, and the whole array
                        // is set on the adapter again.
                        mDatas = DataLoader.getInstance().joinJSONArray(mDatas, jsonArray);
                        mAdapter.setData(mDatas);

                    }
                }

            }
        } else if (mPageNo > 1) {
            // This branch runs for any callback that is not a JSONObject of this task, including
            // other task types. A JSONObject without "data" keeps the advanced page number.
            mPageNo--;
        }
    }
}
