/*
 * Loads one goods item by the id in the "shopId" extra and fills the detail page from the
 * response. Button taps do nothing until that response is stored in mData. After that, the shop
 * name opens the shop page without login, while cart, add-to-cart and buy-now need a logged-in
 * user. Add-to-cart posts quantity 1; on success it stores the new cart count, sends message 3
 * with it and sets the result to OK. Buy-now passes the response's "buy" object, wrapped in a
 * one-element array, to the order confirmation screen.
 */
package com.zc.hsxy.store.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.NewPhaseMessageManager;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.model.UIHelper;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.zc.hsxy.R;
import com.zc.hsxy.base.TaskActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 商品详情；调用方把商品 id 放在 "shopId" 里。加入购物车（登录后），立即购买进入确认订单（ShoppingCar + isBuy）
 */
public class StoreGoodsMoreDetailsActivity extends TaskActivity implements View.OnClickListener {
	/**
	 * Read from the intent during setup and reused by the add-to-cart request.
	 */
	protected String mGoodsId;
	/**
	 * The full detail response. It is null until the first load succeeds, and every button handler
	 * returns early while it is null.
	 */
	private JSONObject mData;

	@Override
	protected void setupLayoutSubview() {
		setContentView(R.layout.activity_store_goods_details);
		setTitleText(R.string.store_goods_details_title);
		mGoodsId = getIntent().getStringExtra("shopId");
		// All four buttons share this activity's onClick.
		for (int id : new int[]{R.id.tv_shop_name, R.id.tv_car, R.id.tv_add_car, R.id.tv_buy_now})
			findViewById(id).setOnClickListener(this);
		showDialogCustom(1001);
		HashMap<String, Object> params = new HashMap<>();
		params.put("goodsId", mGoodsId);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GoodsGoodsData, params, this);
	}

	@Override
	public void onClick(View v) {
		if (mData == null)
			return;
		JSONObject item = mData.optJSONObject("item");
		if (v.getId() == R.id.tv_shop_name) {
			startActivity(new Intent(this, StorePersonActivity.class).putExtra("shopId", item.optString("shopId")));
		} else if (!DataLoader.getInstance().isLogin()) {
			UIHelper.presentLoginActivity(this);
		} else if (v.getId() == R.id.tv_car) {
			startActivity(new Intent(this, StoreShoppingCarActivity.class));
		} else if (v.getId() == R.id.tv_add_car) {
			HashMap<String, Object> params = new HashMap<>();
			params.put("goodsId", mGoodsId);
			params.put("number", 1);
			showDialogCustom(1001);
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ShoppingCarSaveShoppingCar, params, this);
		} else if (v.getId() == R.id.tv_buy_now) {
			Intent intent = new Intent(this, StoreCheckOrderActivity.class);
			// The single "buy" object is wrapped in an array to match the "ShoppingCar" array form
			// the cart screen sends. isBuy true marks a direct purchase.
			intent.putExtra("ShoppingCar", new JSONArray().put(mData.optJSONObject("buy")).toString());
			intent.putExtra("isBuy", true);
			startActivity(intent);
		}
	}

	@Override
	protected void taskSucceed(TaskType type, JSONObject result) {
		removeDialogCustom();
		// Both request types arrive in this callback, so the type decides whether to fill the page
		// or handle add-to-cart.
		if (result != null && type == TaskType.TaskOrMethod_GoodsGoodsData) {
			mData = result;
			JSONObject item = mData.optJSONObject("item");
			// Prices get two decimal places, so 5 shows as "5.00".
			DecimalFormat df = new DecimalFormat("0.00");
			ImageLoader.getInstance().displayImage(item.optString("image"), (ImageView) findViewById(R.id.iv_goods), ImageLoaderConfigs.displayImageOptionsBg);
			((TextView) findViewById(R.id.tv_goods_name)).setText(item.optString("goodName"));
			((TextView) findViewById(R.id.tv_price)).setText(getString(R.string.money_sigh) + df.format(item.optDouble("price")));
			TextView oldPrice = (TextView) findViewById(R.id.tv_old_price);
			// The original price is shown, struck through, only when "money" is greater than
			// "price"; otherwise the line is empty.
			oldPrice.setText(item.optDouble("money") > item.optDouble("price") ? getString(R.string.money_sigh) + df.format(item.optDouble("money")) : "");
			oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			((TextView) findViewById(R.id.tv_sell_count)).setText(String.format(getString(R.string.sale_num_format), item.optInt("sales")));
			((TextView) findViewById(R.id.tv_shop_name)).setText(item.optString("shopName"));
			((TextView) findViewById(R.id.tv_content)).setText(item.optString("content"));
			// A shopStatus of 9 disables both purchase buttons and relabels buy-now with the
			// shop-closed text.
			boolean closed = item.optInt("shopStatus") == 9;
			findViewById(R.id.tv_add_car).setEnabled(!closed);
			findViewById(R.id.tv_buy_now).setEnabled(!closed);
			if (closed)
				((TextView) findViewById(R.id.tv_buy_now)).setText(R.string.mall_shop_closed_text);
		} else if (result != null && type == TaskType.TaskOrMethod_ShoppingCarSaveShoppingCar) {
			int count = result.optInt("count");
			SharedPreferenceHandler.saveShopcarNum(this, count);
			NewPhaseMessageManager.getInstance().sendMessage(3, count);
			Toast.makeText(this, R.string.mall_add_car_success, Toast.LENGTH_SHORT).show();
			// Lets a caller that started this screen for a result know an item was added.
			setResult(RESULT_OK);
		}
	}
}
