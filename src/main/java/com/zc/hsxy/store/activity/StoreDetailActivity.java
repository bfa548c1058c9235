package com.zc.hsxy.store.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一个商品分类（可限定店铺）下的商品。分类在 subType，没有时在 nativeCode；Data 是商品分类列表
 */
public class StoreDetailActivity extends BaseActivity {
	private JSONArray mGoodsArray;
	private ContentAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_goods_listview);
		setTitleText(getTitleName());
		ListView listView = (ListView) findViewById(R.id.lv_goods);
		listView.setAdapter(mAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				return mGoodsArray == null ? 0 : mGoodsArray.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.item_list_goods, parent, false);
				}
				JSONObject goods = mGoodsArray.optJSONObject(position);
				ImageLoader.getInstance().displayImage(goods.optString("image"), (ImageView) convertView.findViewById(R.id.iv_goods), ImageLoaderConfigs.displayImageOptionsBg);
				((TextView) convertView.findViewById(R.id.tv_goods_name)).setText(goods.optString("name"));
				((TextView) convertView.findViewById(R.id.tv_sell_count)).setText(String.format(getString(R.string.sell_count_format), goods.optString("sales")));
				((TextView) convertView.findViewById(R.id.tv_price)).setText(String.format(getString(R.string.money_sigh_format), new DecimalFormat("0.00").format(goods.optDouble("price", 0))));
				return convertView;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, StoreGoodsMoreDetailsActivity.class);
				intent.putExtra("shopId", String.valueOf(mGoodsArray.optJSONObject(position).optLong("id")));
				startActivity(intent);
			}
		});
		HashMap<String, Object> params = new HashMap<>();
		params.put("shopId", extra("shopId"));
		params.put("subType", extra("subType").length() > 0 ? extra("subType") : extra("nativeCode"));
		showDialogCustom(1001);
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
	private String getTitleName() {
		if (extra("name").length() > 0) {
			return extra("name");
		}
		try {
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

	@Override
	public void taskFinished(TaskType type, Object result, boolean isSuccess) {
		super.taskFinished(type, result, isSuccess);
		removeDialogCustom();
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
		} else if (result instanceof JSONObject) {
			mGoodsArray = ((JSONObject) result).optJSONArray("items");
			mAdapter.notifyDataSetChanged();
		}
	}
}
