package com.zc.hsxy.store.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.store.adapter.CustomGoodsAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 单品推荐商品列表（CustomGoodsAdapter，isGridView 时每行两个）
 */
public class StoreCustomGoodsDetailActivity extends BaseActivity implements CustomGoodsAdapter.itemOnclickListener {
	public static boolean isGridView = true;
	private JSONArray mGoodsArray;
	private CustomGoodsAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_goods_listview);
		setTitleText(R.string.single_recommendation);
		mAdapter = new CustomGoodsAdapter(null, this);
		mAdapter.setData(null, "");
		mAdapter.setOnitemClickListener(this);
		((ListView) findViewById(R.id.lv_goods)).setAdapter(mAdapter);
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrderMethod_CustomgoodsGoodsList,
				DataLoader.getInstance().getMoreGoodsListParams(1), this);
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean isSuccess) {
		super.taskFinished(type, result, isSuccess);
		removeDialogCustom();
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
		} else if (result instanceof JSONObject) {
			mGoodsArray = ((JSONObject) result).optJSONArray("item");
			mAdapter.setData(mGoodsArray, "");
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(View view, int position) {
		Intent intent = new Intent(this, StoreGoodsMoreDetailsActivity.class);
		intent.putExtra("shopId", mGoodsArray.optJSONObject(position).optString("goodId"));
		startActivity(intent);
	}
}
