/*
 * Lists the shops of one goods type in a three-column grid. The launcher passes the type id as
 * "GoodsTypeId". onCreate binds the views, attaches an adapter over storeList, and requests the
 * shop list for that type. taskFinished parses the JSON into GetShopListByTypeEntity and appends
 * its items. Tapping a shop opens StorePersonActivity with its shopId. Back finishes the screen,
 * and search opens StoreSearchActivity with isShop set.
 */
package com.zc.hsxy.store.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.common.recyclerviewAdapter.MultiItemTypeAdapter;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.JsonUtil;
import com.util.ToastUtils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.adapter.HeaderTypeStoreAdapter;
import com.zc.hsxy.entity.GetShopListByTypeEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class HeaderTypeActivity extends BaseActivity {

    /**
     * The bound fields are package-private so the generated binding class can assign them
     * directly.
     */
    @BindView(R.id.search_result)
    TextView mSearchResult;
    @BindView(R.id.search_main)
    LinearLayout mSearchMain;
    @BindView(R.id.rv_store)
    RecyclerView mRvStore;
    @BindView(R.id.store_back)
    FrameLayout mStoreBack;
    @BindView(R.id.ll_top)
    LinearLayout mLlTop;
    private HeaderTypeStoreAdapter mHeaderTypeStoreAdapter;
    /**
     * The adapter holds this same list, so adding to it and notifying the adapter updates the
     * grid.
     */
    private List<GetShopListByTypeEntity.ItemBean> storeList = new ArrayList<>();


    public static void startAct(Context context, String GoodTypeId) {
        Intent intent = new Intent(context, HeaderTypeActivity.class);
        // The extra key "GoodsTypeId" differs from the request parameter "goodTypeId" used in
        // initData.
        intent.putExtra("GoodsTypeId", GoodTypeId);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainLayout.removeAllViews();
        setContentView(R.layout.activity_header_type);
        // Binding must follow setContentView so the views exist. initView must come before
        // initData so the adapter is ready when the result arrives.
        ButterKnife.bind(this);
        initView();
        initData();
    }

    private void initView() {
        mRvStore.setLayoutManager(new GridLayoutManager(this, 3));
        mHeaderTypeStoreAdapter = new HeaderTypeStoreAdapter(this, storeList);
        mRvStore.setAdapter(mHeaderTypeStoreAdapter);
        mHeaderTypeStoreAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Intent intent = new Intent(mContext, StorePersonActivity.class);
                // The shop is read from the adapter's data, which is the storeList the response
                // fills.
                intent.putExtra("shopId", mHeaderTypeStoreAdapter.getDatas().get(position).getShopId());
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    private void initData() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("goodTypeId", getIntent().getStringExtra("GoodsTypeId"));
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ShopGetShopListByType, params, this);
    }

    @Override
    public void taskFinished(TaskType taskType, Object data, boolean isNetWorkData) {
        // super.taskFinished is not called here. A null result is dropped, an Error is toasted,
        // and any other non-JSONObject result, such as an Exception, is ignored without a message.
        if (data == null) {
            return;
        }
        if (data instanceof Error) {
            ToastUtils.showShort(((Error) data).getMessage());
            return;
        }
        if (data instanceof JSONObject) {
            switch (taskType) {
                case TaskOrMethod_ShopGetShopListByType:
                    GetShopListByTypeEntity listByTypeEntity = JsonUtil.fromJson(((JSONObject) data).toString(), GetShopListByTypeEntity.class);
                    // Items are appended, not replaced; only the single request from onCreate
                    // feeds this list.
                    storeList.addAll(listByTypeEntity.getItem());
                    mHeaderTypeStoreAdapter.notifyDataSetChanged();
                    break;
            }

        }

    }

    /**
     * One handler serves both bound clicks and dispatches on the view id.
     */
    @OnClick({R.id.store_back, R.id.search_main})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.store_back:
                finish();
                break;
            case R.id.search_main:
                Intent intent = new Intent(mContext, StoreSearchActivity.class);
                intent.putExtra("isShop", true);
                startActivity(intent);
                break;
        }
    }
}
