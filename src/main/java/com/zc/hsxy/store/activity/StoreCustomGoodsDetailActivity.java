/*
 * Shows a goods list from one request and opens the detail page for a tapped item. Subclasses
 * override getTitleName and requestGoods to change the title and the query. They reuse the
 * adapter, the list/grid switch and the result handling. The list/grid mode lives in a static
 * flag, so every instance shares it and it persists across screens while the process lives.
 */
package com.zc.hsxy.store.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.R;
import com.zc.hsxy.base.TaskActivity;
import com.zc.hsxy.store.adapter.CustomGoodsAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品列表（CustomGoodsAdapter，isGridView 时每行两个，标题栏右侧切换列表/网格）；这里是单品推荐，
 * StoreDetailActivity 列出一个分类的商品
 */
public class StoreCustomGoodsDetailActivity extends TaskActivity implements CustomGoodsAdapter.itemOnclickListener {
	/**
	 * Static, so toggling it here also affects StoreDetailActivity and later openings of either
	 * screen.
	 */
	public static boolean isGridView = true;
	private JSONArray mGoodsArray;
	private CustomGoodsAdapter mAdapter;

	@Override
	protected void setupLayoutSubview() {
		setContentView(R.layout.store_goods_listview);
		setTitleText(getTitleName());
		mAdapter = new CustomGoodsAdapter(null, this);
		// Starts with no data, so the list stays empty until taskSucceed fills it.
		mAdapter.setData(null, "");
		mAdapter.setOnitemClickListener(this);
		final ListView listView = (ListView) findViewById(R.id.lv_goods);
		listView.setAdapter(mAdapter);
		final TextView switchView = (TextView) getNavibar().findViewById(R.id.textview_right_text);
		switchView.setVisibility(View.VISIBLE);
		switchView.setText(isGridView ? R.string.store_show_list : R.string.store_show_grid);
		switchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isGridView = !isGridView;
				switchView.setText(isGridView ? R.string.store_show_list : R.string.store_show_grid);
				// Setting the same adapter again makes the list drop its rows and rebuild them, so
				// they are drawn under the new mode.
				listView.setAdapter(mAdapter);
			}
		});
		showDialogCustom(1001);
		requestGoods();
	}

	protected String getTitleName() {
		return getString(R.string.single_recommendation);
	}

	protected void requestGoods() {
		// Only this one request is made. No further pages are loaded from this screen.
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrderMethod_CustomgoodsGoodsList,
				DataLoader.getInstance().getMoreGoodsListParams(1), this);
	}

	@Override
	protected void taskSucceed(TaskType type, JSONObject result) {
		removeDialogCustom();
		if (result != null) {
			// Responses carry the array under either "item" or "items". "item" is checked first
			// and used when present.
			mGoodsArray = result.has("item") ? result.optJSONArray("item") : result.optJSONArray("items");
			mAdapter.setData(mGoodsArray, "");
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(View view, int position) {
		JSONObject goods = mGoodsArray.optJSONObject(position);
		Intent intent = new Intent(this, StoreGoodsMoreDetailsActivity.class);
		// Items carry their id as "goodId" or "id". It is passed under the "shopId" key, which
		// StoreGoodsMoreDetailsActivity reads as the goods id.
		intent.putExtra("shopId", goods.has("goodId") ? goods.optString("goodId") : goods.optString("id"));
		startActivity(intent);
	}
}
