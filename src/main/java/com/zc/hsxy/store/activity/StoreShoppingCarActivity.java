/*
 * Shopping cart for a logged-in user. The cart list is fetched in onResume and flattened into one
 * row per goods item, each tagged with its shop; the first row of each shop shows a shop header.
 * Plus and minus post a one-unit change, after which the cart list is fetched again, so the screen
 * redraws from the server's copy. Each non-null response stores the cart count and sends message
 * 3. The total and settle skip shops whose isBusiness is "9", and those shops are labelled closed.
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
import com.model.NewPhaseMessageManager;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.model.UIHelper;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.zc.hsxy.R;
import com.zc.hsxy.base.TaskActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 购物车（先登录）：按店铺列出商品，加减数量，打烊店铺的商品不结算；结算进入确认订单（ShoppingCar）
 */
public class StoreShoppingCarActivity extends TaskActivity {
	/**
	 * The raw shop array from the last list response; settle reads it to find open shops.
	 */
	private JSONArray mShops;
	/**
	 * Each entry is {shop, goods}. Rows of the same shop sit next to each other and share one shop
	 * object.
	 */
	private final List<JSONObject[]> mRows = new ArrayList<>();
	private ContentAdapter mAdapter;

	@Override
	protected void setupLayoutSubview() {
		// Without login, the login screen opens and this one finishes before any layout is set,
		// leaving mAdapter null.
		if (!DataLoader.getInstance().isLogin()) {
			UIHelper.presentLoginActivity(this);
			finish();
			return;
		}
		setContentView(R.layout.activity_store_shopping_car);
		setTitleText(R.string.store_shopping_car_title);
		((ListView) findViewById(R.id.lv_goods)).setAdapter(mAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				return mRows.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = getLayoutInflater().inflate(R.layout.item_shopping_car, parent, false);
				final JSONObject shop = mRows.get(position)[0], goods = mRows.get(position)[1];
				// A header shows when this row's shop differs from the previous row's. Reference
				// comparison works because all rows of one shop hold the same object from mShops.
				// For example, shop A with two goods and shop B with one give rows A, A, B, with
				// headers on rows 0 and 2.
				boolean first = position == 0 || mRows.get(position - 1)[0] != shop;
				TextView shopName = (TextView) convertView.findViewById(R.id.tv_shop_name);
				shopName.setVisibility(first ? View.VISIBLE : View.GONE);
				shopName.setText(shop.optString("shopName") + (isClosed(shop) ? "（" + getString(R.string.mall_shop_closed_text) + "）" : ""));
				ImageLoader.getInstance().displayImage(goods.optString("image"), (ImageView) convertView.findViewById(R.id.iv_goods), ImageLoaderConfigs.displayImageOptionsBg);
				((TextView) convertView.findViewById(R.id.tv_goods_name)).setText(goods.optString("goodsName"));
				((TextView) convertView.findViewById(R.id.tv_price)).setText(getString(R.string.money_sigh) + new DecimalFormat("0.00").format(goods.optDouble("price")));
				((TextView) convertView.findViewById(R.id.tv_count)).setText(goods.optString("number"));
				// Listeners are set again on every bind, so a recycled view acts on the goods it
				// now shows.
				convertView.findViewById(R.id.tv_plus).setOnClickListener(v -> change(goods, 1));
				convertView.findViewById(R.id.tv_minus).setOnClickListener(v -> change(goods, -1));
				return convertView;
			}
		});
		findViewById(R.id.tv_settle).setOnClickListener(v -> settle());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mAdapter is null when setup exited for login, and then no request is made. Otherwise the
		// cart reloads each time the screen returns to the front.
		if (mAdapter != null) {
			showDialogCustom(1001);
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ShoppingCarListShoppingCar, null, this);
		}
	}

	private static boolean isClosed(JSONObject shop) {
		return "9".equals(shop.optString("isBusiness"));
	}

	private void change(JSONObject goods, int number) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("goodsId", goods.optString("goodsId"));
		// Sends +1 or -1 under "number", the same key add-to-cart uses with 1.
		params.put("number", number);
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ShoppingCarSaveShoppingCar, params, this);
	}

	/** 营业中店铺的商品 */
	private JSONArray openShops() {
		JSONArray open = new JSONArray();
		for (int i = 0; mShops != null && i < mShops.length(); i++)
			if (!isClosed(mShops.optJSONObject(i)))
				open.put(mShops.optJSONObject(i));
		return open;
	}

	private void settle() {
		JSONArray open = openShops();
		// If the cart is empty or every shop is closed, a toast shows and nothing opens.
		if (open.length() == 0) {
			Toast.makeText(this, R.string.mall_car_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, StoreCheckOrderActivity.class);
		// Closed shops are left out of the array passed on; isBuy false marks a checkout from the
		// cart.
		intent.putExtra("ShoppingCar", open.toString());
		intent.putExtra("isBuy", false);
		startActivity(intent);
	}

	@Override
	protected void taskSucceed(TaskType type, JSONObject result) {
		removeDialogCustom();
		if (result == null)
			return;
		int count = result.optInt("count");
		SharedPreferenceHandler.saveShopcarNum(this, count);
		NewPhaseMessageManager.getInstance().sendMessage(3, count);
		// A change result only triggers a fresh list request, and the list result then rebuilds
		// rows and total. The dialog was already removed above, so the reload runs without it.
		if (type == TaskType.TaskOrMethod_ShoppingCarSaveShoppingCar) {
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ShoppingCarListShoppingCar, null, this);
			return;
		}
		mShops = result.optJSONArray("items");
		mRows.clear();
		double total = 0;
		// The total sums price × number over goods of open shops. For example, 2.50 × 2 plus 3.00
		// × 1 gives "8.00".
		for (int i = 0; mShops != null && i < mShops.length(); i++) {
			JSONObject shop = mShops.optJSONObject(i);
			for (int j = 0; j < shop.optJSONArray("goods").length(); j++) {
				JSONObject goods = shop.optJSONArray("goods").optJSONObject(j);
				mRows.add(new JSONObject[]{shop, goods});
				if (!isClosed(shop))
					total += goods.optDouble("price") * goods.optInt("number");
			}
		}
		((TextView) findViewById(R.id.tv_total)).setText(String.format(getString(R.string.mall_car_total), new DecimalFormat("0.00").format(total)));
		// The empty hint shows only when there are no rows at all, whether shops are open or
		// closed.
		findViewById(R.id.tv_empty).setVisibility(mRows.isEmpty() ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}
}
