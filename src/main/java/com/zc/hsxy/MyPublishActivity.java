/*
 * Lists the current user's own second-hand and lost-and-found posts and opens the editor for a
 * tapped one. A refresh fires the my-publish task; taskFinished parses the JSON into
 * SecondHandEntity and replaces mItems, from which the adapter draws. A Handler registered with
 * EventManager restarts the refresh whenever a DATA_CHANGE_CODE message arrives, and it is
 * unregistered in onDestroy.
 */
package com.zc.hsxy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.JsonUtil;
import com.zc.hsxy.entity.SecondHandEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的发布：自己的二手和失物招领；点一条进入 GoodsReleaseActivity 编辑，编辑后（DATA_CHANGE_CODE）重新加载
 */
public class MyPublishActivity extends ListViewPullActivity {

	private final int DATA_CHANGE_CODE = 0x1002;
	private List<SecondHandEntity.ItemsEntity> mItems = new ArrayList<>();
	/**
	 * A separate field from BaseActivity's mHandler; it keeps the registered instance so onDestroy
	 * can remove that same one.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.person_mypublish);
		EventManager.getInstance().setHandlerListenner(mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == DATA_CHANGE_CODE) {
					mListView.startRefresh();
				}
			}
		});
		mListView.startRefresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops EventManager from delivering refreshes to a destroyed screen.
		EventManager.getInstance().removeHandlerListenner(mHandler);
	}

	@Override
	public void getAdapter() {
		mListAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				return mItems.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = getLayoutInflater().inflate(R.layout.item_list_goods, parent, false);
				// Type 1 marks a second-hand post, shown with a price after the money sign; any
				// other type gets the lost-and-found label and no price.
				SecondHandEntity.ItemsEntity item = mItems.get(position);
				List<SecondHandEntity.ItemsEntity.ImagesEntity> images = item.getImages();
				// The first image is the thumbnail; an item without images passes an empty path.
				ImageLoader.getInstance().displayImage(images == null || images.isEmpty() ? "" : images.get(0).getPath(),
						(ImageView) convertView.findViewById(R.id.iv_goods), ImageLoaderConfigs.displayImageOptionsBg);
				((TextView) convertView.findViewById(R.id.tv_goods_name)).setText(item.getName());
				((TextView) convertView.findViewById(R.id.tv_sell_count)).setText(item.getType() == 1 ? R.string.my_publish_secondhand : R.string.my_publish_lost);
				((TextView) convertView.findViewById(R.id.tv_price)).setText(item.getType() == 1 ? getString(R.string.money_sigh) + item.getPrice() : "");
				return convertView;
			}
		};
	}

	@Override
	public void getHeaderView() {
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
		// Positions count the list header, hence the minus one.
		SecondHandEntity.ItemsEntity item = mItems.get(position - 1);
		Intent intent = new Intent(this, GoodsReleaseActivity.class);
		// putExtra accepts the entity whole, so ItemsEntity is Serializable or Parcelable.
		intent.putExtra("second_handand_entity", item);
		intent.putExtra("type", item.getType());
		startActivity(intent);
	}

	@Override
	public void OnRefreshListener() {
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SecondHandandLostListMyPublish, null, this);
	}

	@Override
	public void OnRemoreListener() {
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isLocalData) {
		super.taskFinished(taskType, result, isLocalData);
		mListView.complete();
		// Errors end the pull animation and keep the current list.
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		// Results of other task types are ignored.
		if (taskType == TaskType.TaskOrMethod_SecondHandandLostListMyPublish && result instanceof JSONObject) {
			SecondHandEntity entity = JsonUtil.fromJson(result.toString(), SecondHandEntity.class);
			// A refresh replaces the whole list; a null entity, or one without items, leaves it
			// empty.
			mItems.clear();
			if (entity != null && entity.getItems() != null)
				mItems.addAll(entity.getItems());
			mListAdapter.notifyDataSetChanged();
		}
	}
}
