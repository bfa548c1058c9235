/*
 * Abstract base for mall screens that have a top bar and a pull-to-refresh list. onCreate installs
 * the layout, wires the cart and search buttons, then sets up the list and starts a refresh;
 * pulling the list calls the subclass's refreshListener. taskFinished completes the pull state and
 * handles failed replies, leaving mTask_error for subclasses to read. onResume refreshes the cart
 * badge each time the screen comes back.
 */
package com.zc.hsxy.mall;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.PullToRefreshListView;
import com.model.DataLoader;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.model.UIHelper;
import com.util.ContentAdapter;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.store.activity.StoreSearchActivity;
import com.zc.hsxy.store.activity.StoreShoppingCarActivity;

/**
 * 商城第一个界面的基类,进入商品列表、搜索等都从这一级开始
 */
public abstract class MallPullBaseActivity extends BaseActivity implements  View.OnClickListener {
    protected PullToRefreshListView mListView;
    /**
     * True when the latest reply was null, an Exception, an Error or a String message; false for
     * any other reply.
     */
    protected boolean mTask_error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainLayout.removeAllViews();
        setContentView(R.layout.activity_fair_home);

        // The cart and search buttons sit in the shared top bar and are handled by onClick below.
        View goodsTopBar = mMainLayout.findViewById(R.id.group_topbar);
        goodsTopBar.findViewById(R.id.group_shopcar_num).setOnClickListener(this);
        goodsTopBar.findViewById(R.id.group_shop_search).setOnClickListener(this);

        initListView();
    }

    @Override
    public void onResume() {
        super.onResume();
        setShopCarNum();
    }

    private void initListView() {
        mListView = (PullToRefreshListView) findViewById(R.id.pullto_listview);
        mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshListener();
            }
        });

        // getHeaderView runs before setAdapter, so any header a subclass adds is already in place
        // when the list receives its adapter.
        getHeaderView();// 书写头部信息代码
        mListView.setAdapter(new ContentAdapter());
        mListView.setBackgroundColor(Color.WHITE);
        // Load-more is turned off; only pull-to-refresh is enabled at this level.
        mListView.setRemoreable(false);
        mListView.startRefresh();
    }

    /**
     * 设置购物车数量，数量变化时调用
     */
    protected void setShopCarNum() {
        if (mMainLayout != null) {
            // The badge shows the stored cart count only when the user is logged in and the count
            // is nonzero: 3 shows "3", while 0 or a logged-out user hides it. Failures while
            // finding or updating the view are caught and logged.
            if (DataLoader.getInstance().isLogin() && SharedPreferenceHandler.getShopcarNum(this) != 0) {
                try {
                    mMainLayout.findViewById(R.id.tv_shopcar_num).setVisibility(View.VISIBLE);
                    ((TextView) mMainLayout.findViewById(R.id.tv_shopcar_num)).setText(""
                            + SharedPreferenceHandler.getShopcarNum(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    mMainLayout.findViewById(R.id.tv_shopcar_num).setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected abstract void refreshListener();

    protected abstract void getHeaderView();

    @Override
    public void taskFinished(TaskType type, Object data, boolean isSuccess) {
        super.taskFinished(type, data, isSuccess);
        // The pull state is completed before any checks, so it ends whatever the reply.
        if (mListView != null) {
            mListView.complete();
        }

        // A null result counts as a failure with no message; each result sets mTask_error anew.
        mTask_error = false;
        if (data == null) {
            mTask_error = true;
            return;
        }
        try {
            // Exception is checked before Error. A String reply is also shown as a message and
            // counted as a failure.
            if (data instanceof Exception) {// 提示错误信息
                Toast.makeText(this, ((Exception) data).getMessage(), Toast.LENGTH_SHORT).show();
                mTask_error = true;
                return;
            } else if (data instanceof Error) {// 提示错误信息
                Toast.makeText(this, ((Error) data).getMessage(), Toast.LENGTH_SHORT).show();
                mTask_error = true;
                return;
            } else if (data instanceof String) {
                Toast.makeText(this, (String) data, Toast.LENGTH_SHORT).show();
                mTask_error = true;
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_shopcar_num:
                // The cart requires login; otherwise the login screen is presented.
                if (DataLoader.getInstance().isLogin()) {
                    startActivity(new Intent(this, StoreShoppingCarActivity.class));
                } else {
                    UIHelper.presentLoginActivity(this);
                }
                break;
            case R.id.group_shop_search:
                startActivity(new Intent(this, StoreSearchActivity.class));
                break;
            default:
                break;
        }
    }
}
