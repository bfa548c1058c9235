/*
 * Grid adapter for the images of an item being edited, with a trailing "add" cell. getCount is
 * always the data size plus one, and the last position is the add cell. Image paths starting with
 * "http" load through ImageLoader; any other entry shows its own bitmap. setData does not notify,
 * so callers follow it with Update.
 */
package com.zc.hsxy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.model.image.ImageLoader;
import com.zc.hsxy.R;
import com.zc.hsxy.entity.EditImageEntity;

import java.util.List;

/**
 * 编辑二手/失物时的图片格子：已有图片加一个添加格
 */
public class GoodsReleaseEditGridViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<EditImageEntity> mData;

	public GoodsReleaseEditGridViewAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<EditImageEntity> data) {
		mData = data;
	}

	public void Update() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Example: 3 images give 4 cells, and null data still gives 1 add cell.
		return (mData == null ? 0 : mData.size()) + 1;
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no item, so getItem returns null for the last position.
		return position < getCount() - 1 ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.photoalbumitem_published_grid, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		if (position == getCount() - 1) {
			// The bitmap is cleared because a recycled image cell may be reused as the add cell.
			image.setImageBitmap(null);
			image.setBackgroundResource(R.drawable.btn_addpicture);
		} else {
			// The add background is cleared when a recycled add cell is reused for an image.
			image.setBackgroundResource(0);
			EditImageEntity entity = mData.get(position);
			if (entity.getPath() != null && entity.getPath().startsWith("http")) {
				ImageLoader.getInstance().displayImage(entity.getPath(), image);
			} else {
				image.setImageBitmap(entity.getImageBit());
			}
		}
		return convertView;
	}
}
