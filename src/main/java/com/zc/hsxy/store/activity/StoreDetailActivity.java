/*
 * Reuses the goods list screen but requests the goods of one category, optionally limited to one
 * shop, and builds its title from the intent. Every intent value is read through extra, which
 * accepts any extra type and turns a missing value into "".
 */
package com.zc.hsxy.store.activity;

import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.R;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * 一个商品分类（可限定店铺）下的商品。分类在 subType，没有时在 nativeCode；Data 是商品分类列表
 */
public class StoreDetailActivity extends StoreCustomGoodsDetailActivity {

	@Override
	protected void requestGoods() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("shopId", extra("shopId"));
		// subType is used when it is not empty. Otherwise nativeCode is sent, or "" if neither
		// exists.
		params.put("subType", extra("subType").length() > 0 ? extra("subType") : extra("nativeCode"));
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GoodsListShopGoods, params, this);
	}

	/**
	 * 调用方传 int 或 String（shopId、subType 都有两种），统一读成文本，没有时为 ""
	 */
	private String extra(String key) {
		Object value = getIntent().getExtras() == null ? null : getIntent().getExtras().get(key);
		return value == null ? "" : String.valueOf(value);
	}

	/**
	 * 标题：name，否则 Data 中 id 等于 nativeCode 的分类名
	 */
	@Override
	protected String getTitleName() {
		if (extra("name").length() > 0) {
			return extra("name");
		}
		try {
			// Data is parsed as JSON array text. If it is absent or malformed, or nothing in it
			// matches, the generic goods list title is used. For example, nativeCode "12" with
			// Data [{"id":"12","name":"Drinks"}] gives the title "Drinks".
			JSONArray types = new JSONArray(extra("Data"));
			for (int i = 0; i < types.length(); i++) {
				if (extra("nativeCode").equals(types.optJSONObject(i).optString("id"))) {
					return types.optJSONObject(i).optString("name");
				}
			}
		} catch (Exception e) {
		}
		return getString(R.string.store_goods_list_title);
	}
}
