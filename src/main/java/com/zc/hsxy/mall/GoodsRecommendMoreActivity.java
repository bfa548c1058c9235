/*
 * Shows a list of recommended goods fetched once in onCreate, with no paging and a pull-to-refresh
 * that does nothing. The "showType" extra (default 1) picks the request parameters and "title"
 * sets the header. taskFinished puts the returned "item" array into the adapter and switches
 * between the list and a no-data view. Tapping an item through the adapter's listener opens its
 * detail screen. The activity registers itself with PlatformApp in onCreate and unregisters in
 * onDestroy.
 */
package com.zc.hsxy.mall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.PullToRefreshListView;
import com.model.DataLoader;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.PlatformApp;
import com.zc.hsxy.R;
import com.zc.hsxy.mall.adapter.GoodsMoreAdapter;
import com.zc.hsxy.store.activity.StoreGoodsMoreDetailsActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsRecommendMoreActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, GoodsMoreAdapter.itemOnclickListener{
    // 商品
    private PullToRefreshListView mListView;

    private JSONArray mItemArr;

    private GoodsMoreAdapter mAdapter;

    /**
     * Public static flag defaulting to true; this class neither reads nor changes it.
     */
    public static Boolean isGridView = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 存到applicatione方便退出
        ((PlatformApp) getApplication()).addActivityStore(this);
        // Clears mMainLayout's existing children before this screen's own layout is set.
        mMainLayout.removeAllViews();
        setContentView(R.layout.activity_goods_recommend_more);

        initView();
        showDialogCustom(1001);
        // 更多商品
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrderMethod_CustomgoodsGoodsList,
                DataLoader.getInstance().getMoreGoodsListParams(getIntent().getIntExtra("showType", 1)), this);

    }

    private void initView() {
        mListView = (PullToRefreshListView) findViewById(R.id.app_list);
        TextView titleText = (TextView) findViewById(R.id.details_list);
        titleText.setText(getIntent().getStringExtra("title"));
        findViewById(R.id.main_left).setOnClickListener(this);

        mListView.setOnItemClickListener(this);
        mListView.setRemoreable(false);// 不加载更多
        // The adapter is built with mItemArr, which is still null at this point; setData supplies
        // the array once the reply arrives.
        mAdapter = new GoodsMoreAdapter(mItemArr, this);
        mListView.setAdapter(mAdapter);
        mAdapter.setOnitemClickListener(this);
        // The refresh callback is empty, so pulling the list sends no new request.
        mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_left:
            // Both back ids close the screen, though only main_left gets this listener in this
            // class.
            case R.id.store_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void taskFinished(TaskType type, Object data, boolean isSuccess) {
        super.taskFinished(type, data, isSuccess);
        // The dialog is dismissed before any check, so it also closes for a null reply.
        removeDialogCustom();
        if (data == null) {
            return;
        }
        if (data instanceof Error) {
            Toast.makeText(this, ((Error) data).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (type) {
            case TaskOrderMethod_CustomgoodsGoodsList:
                if (data instanceof JSONObject) {
                    JSONObject resultObj = (JSONObject) data;
                    // A reply without an "item" key changes nothing. A present but null or empty
                    // array shows a toast and is still passed to the adapter.
                    if (resultObj.has("item")) {
                        mItemArr = resultObj.optJSONArray("item");
                        if (mItemArr == null || mItemArr.length() == 0) {
                            Toast.makeText(this, getResources().getString(R.string.goods_search_null),
                                    Toast.LENGTH_SHORT).show();
                        }
                        mAdapter.setData(mItemArr, "");
                        mAdapter.notifyDataSetChanged();

                        // An empty result hides the list and shows the no-data view; otherwise the
                        // reverse.
                        if (mItemArr == null || mItemArr.length() == 0) {
                            findViewById(R.id.noData).setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.INVISIBLE);
                        } else {
                            findViewById(R.id.noData).setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * 设置窗口背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // The alpha applies to the whole window, from 0 (transparent) to 1 (opaque), and the
        // attributes must be set back for the change to take effect.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 存到applicatione方便退出
        ((PlatformApp) getApplication()).removeActivityStore(this);
    }

    public String parseData(String data) {
        if (data != null) {
            // Returns the string unchanged, or an empty string for null.
            return data;
        }
        return "";
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes mItemArr directly; optJSONObject gives null past the end, so an
        // out-of-range tap does nothing.
        if (mItemArr != null && mItemArr.length() != 0) {
            JSONObject mItem = mItemArr.optJSONObject(position);
            if (mItem != null) {
                Intent mMoreDetailsIntent = new Intent(this, StoreGoodsMoreDetailsActivity.class);
                // The detail screen receives the item's goodId as "shopId", the stored cart count,
                // and advertId, which optLong reads as 0 when it is missing.
                mMoreDetailsIntent.putExtra("shopId", mItem.optString("goodId"));
                mMoreDetailsIntent.putExtra("count", SharedPreferenceHandler.getShopcarNum(this));
                mMoreDetailsIntent.putExtra("advertId", mItem.optLong("advertId"));
                startActivity(mMoreDetailsIntent);
            }
        }
    }

}
