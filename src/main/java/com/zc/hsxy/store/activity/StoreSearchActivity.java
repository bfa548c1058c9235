/*
 * Searches on the client. Each search tap fetches a full list, either the hot shop categories or
 * the goods of all shops, and taskSucceed keeps the entries whose "name" contains the typed text.
 * One adapter shows both kinds and hides sales and price for shops. A tap opens the shop page or
 * the goods detail, passing the entry's id under "shopId".
 */
package com.zc.hsxy.store.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.zc.hsxy.R;
import com.zc.hsxy.base.TaskActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 商城搜索；isShop 为 true 时从店铺列表进入，搜索店铺（热门商铺分类里的店铺），否则搜索商品（全部店铺的商品）
 */
public class StoreSearchActivity extends TaskActivity {
	private boolean mIsShop;
	/**
	 * Final and reused. It is emptied in place on each result, so the adapter keeps reading the
	 * same array.
	 */
	private final JSONArray mResult = new JSONArray();
	private ContentAdapter mAdapter;

	@Override
	protected void setupLayoutSubview() {
		setContentView(R.layout.activity_store_search);
		mIsShop = getIntent().getBooleanExtra("isShop", false);
		setTitleText(mIsShop ? R.string.store_search_shop : R.string.store_search_goods);
		ListView listView = (ListView) findViewById(R.id.lv_goods);
		listView.setAdapter(mAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				return mResult.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = getLayoutInflater().inflate(R.layout.item_list_goods, parent, false);
				JSONObject item = mResult.optJSONObject(position);
				ImageLoader.getInstance().displayImage(item.optString("image"), (ImageView) convertView.findViewById(R.id.iv_goods), ImageLoaderConfigs.displayImageOptionsBg);
				((TextView) convertView.findViewById(R.id.tv_goods_name)).setText(item.optString("name"));
				// A status of "9" shows the shadow overlay. Shops read it from "isBusiness", goods
				// from "shopStatus".
				convertView.findViewById(R.id.goods_img_shadow).setVisibility("9".equals(item.optString(mIsShop ? "isBusiness" : "shopStatus")) ? View.VISIBLE : View.GONE);
				((TextView) convertView.findViewById(R.id.tv_sell_count)).setText(mIsShop ? "" : String.format(getString(R.string.sell_count_format), item.optString("sales")));
				((TextView) convertView.findViewById(R.id.tv_price)).setText(mIsShop ? "" : getString(R.string.money_sigh) + new DecimalFormat("0.00").format(item.optDouble("price")));
				return convertView;
			}
		});
		listView.setOnItemClickListener((parent, view, position, id) -> {
			Intent intent = new Intent(this, mIsShop ? StorePersonActivity.class : StoreGoodsMoreDetailsActivity.class);
			intent.putExtra("shopId", mResult.optJSONObject(position).optString("id"));
			startActivity(intent);
		});
		findViewById(R.id.tv_search).setOnClickListener(v -> {
			showDialogCustom(1001);
			// No keyword goes to the server; the typed text is applied to the response in
			// taskSucceed.
			DataLoader.getInstance().startTaskForResult(mIsShop ? TaskType.TaskOrMethod_GetHotShopTypeList : TaskType.TaskOrMethod_GoodsListShopGoods,
					mIsShop ? null : new HashMap<String, Object>(), this);
		});
	}

	@Override
	protected void taskSucceed(TaskType type, JSONObject result) {
		removeDialogCustom();
		if (result == null)
			return;
		// The keyword is read when the result arrives, so text edited during loading is what
		// filters.
		String key = ((TextView) findViewById(R.id.et_search)).getText().toString().trim();
		// In shop mode, each category's "shop" array is flattened into one list. In goods mode,
		// each item is taken as it is.
		JSONArray items = result.optJSONArray("items"), all = new JSONArray();
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONArray shops = items.optJSONObject(i).optJSONArray("shop");
			if (!mIsShop)
				all.put(items.optJSONObject(i));
			for (int j = 0; mIsShop && shops != null && j < shops.length(); j++)
				all.put(shops.optJSONObject(j));
		}
		// Entries are removed from index 0 until none remain, which clears the array in place.
		while (mResult.length() > 0)
			mResult.remove(0);
		for (int i = 0; i < all.length(); i++)
			if (all.optJSONObject(i).optString("name").contains(key))
				mResult.put(all.optJSONObject(i));
		mAdapter.notifyDataSetChanged();
		// When nothing matches, a toast names shops or goods according to the mode.
		if (mResult.length() == 0)
			Toast.makeText(this, mIsShop ? R.string.mall_shop_search_null : R.string.goods_search_null, Toast.LENGTH_SHORT).show();
	}
}
