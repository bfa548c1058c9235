/*
 * Shop home page. It loads the shop by the "shopId" extra, sets the title to the shop's name and
 * shows its goods categories in a fragment. The title-bar toggle flips mIsGrid and rebuilds the
 * fragment, choosing StoreGridFragment or StoreListFragment. The toggle is made visible once a
 * non-empty category list has arrived.
 */
package com.zc.hsxy.store.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.R;
import com.zc.hsxy.base.TaskActivity;
import com.zc.hsxy.mall.StoreGridFragment;
import com.zc.hsxy.mall.StoreListFragment;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 店铺主页：店铺的商品分类，按列表（分类 + 商品）或网格（分类图）显示，标题栏右侧切换
 */
public class StorePersonActivity extends TaskActivity {
	/**
	 * The whole shop response. It is set in taskSucceed and read again on every toggle.
	 */
	private JSONObject mShop;
	/**
	 * Starts false, so the list fragment is shown first.
	 */
	private boolean mIsGrid;
	private TextView mSwitchView;

	@Override
	protected void setupLayoutSubview() {
		setContentView(R.layout.activity_store_person);
		setTitleText(R.string.store_person_title);
		mSwitchView = (TextView) getNavibar().findViewById(R.id.textview_right_text);
		mSwitchView.setText(R.string.store_show_grid);
		mSwitchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsGrid = !mIsGrid;
				mSwitchView.setText(mIsGrid ? R.string.store_show_list : R.string.store_show_grid);
				showGoodsType();
			}
		});
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ShopShopData,
				DataLoader.getInstance().getShopShopDataTypeParams(getIntent().getStringExtra("shopId")), this);
	}

	/**
	 * 两个 Fragment 都从参数读 shopGoodsType（分类数组）和 storeDetail（店铺）
	 */
	private void showGoodsType() {
		JSONArray goodsType = mShop.optJSONArray("shopGoodsType");
		// With no categories, nothing is shown and the toggle's visibility is left unchanged.
		if (goodsType == null || goodsType.length() == 0) {
			return;
		}
		mSwitchView.setVisibility(View.VISIBLE);
		Bundle bundle = new Bundle();
		bundle.putString("shopGoodsType", goodsType.toString());
		bundle.putString("storeDetail", mShop.toString());
		Fragment fragment = mIsGrid ? new StoreGridFragment() : new StoreListFragment();
		fragment.setArguments(bundle);
		// replace swaps out any previous fragment in the container. commitAllowingStateLoss lets
		// the commit go through even after state has been saved, though such a change can be lost
		// on restore.
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_store_content, fragment).commitAllowingStateLoss();
	}

	@Override
	protected void taskSucceed(TaskType type, JSONObject result) {
		removeDialogCustom();
		if (result != null) {
			mShop = result;
			setTitleText(mShop.optString("name"));
			showGoodsType();
		}
	}
}
