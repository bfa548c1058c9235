/*
 * Grid adapter over a JSONArray of services. setList swaps the array and refreshes the grid, and
 * each cell shows the item's image, using the round service display options, and its name. Each
 * cell is tagged with its JSON item, so a click handler can read the service straight from the
 * clicked view.
 */
package com.zc.hsxy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.zc.hsxy.R;

import org.json.JSONArray;
import org.json.JSONObject;

/** 服务项（{"name","image",...}）的图标格子；每个格子的 tag 是它的服务项 */
public class ServicesGridAdapter extends ContentAdapter {
	private Context mContext;
	private JSONArray mList;

	public ServicesGridAdapter(Context context) {
		mContext = context;
	}

	public void setList(JSONArray list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows an empty grid.
		return mList == null ? 0 : mList.length();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = View.inflate(mContext, R.layout.itemcell_unlinkage_homepage_service, null);
		JSONObject item = mList.optJSONObject(position);
		// The tag is reset on every bind, so a recycled cell always carries the item for its
		// current position.
		convertView.setTag(item);
		ImageLoader.getInstance().displayImage(item.optString("image"), (ImageView) convertView.findViewById(R.id.img),
				ImageLoaderConfigs.displayImageOptionsRoundServices);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(item.optString("name"));
		return convertView;
	}
}
