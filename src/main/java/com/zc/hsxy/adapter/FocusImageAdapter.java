/*
 * Shows each focus image entry as one image cell. The row layout goes to the base class, and
 * convert loads the entry's image into that cell.
 */
package com.zc.hsxy.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.common.recyclerviewAdapter.CommonAdapter;
import com.common.recyclerviewAdapter.ViewHolder;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.zc.hsxy.R;
import com.zc.hsxy.entity.FocusImageEntity;

import java.util.List;

public class FocusImageAdapter extends CommonAdapter<FocusImageEntity> {
	
	public FocusImageAdapter(Context context, List<FocusImageEntity> datas) {
		super(context, R.layout.view_item_focus_image, datas);
	}

	@Override
	protected void convert(ViewHolder holder, FocusImageEntity data,
			int position) {
		
		ImageView img = holder.getView(R.id.iv_focusImage);
		// The load runs on every bind, so a recycled cell is given the new entry's image.
		ImageLoader.getInstance().displayImage(data.getImage(), img, ImageLoaderConfigs.displayImageOptionsBg);
	}
	
}
