/*
 * Shows shop entries as grid cells with the shop name and a rounded logo, plus a mask and close
 * icon for one status. The status string becomes 0, 1 or 2 for "7", "8" or "9", or -1 for any
 * other value. Only 2 shows the mask.
 */
package com.zc.hsxy.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.common.recyclerviewAdapter.CommonAdapter;
import com.common.recyclerviewAdapter.ViewHolder;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.zc.hsxy.R;
import com.zc.hsxy.entity.GetShopListByTypeEntity;

import java.util.List;

public class HeaderTypeStoreAdapter extends CommonAdapter<GetShopListByTypeEntity.ItemBean>{

	public HeaderTypeStoreAdapter(Context context,
			List<GetShopListByTypeEntity.ItemBean> datas) {
		super(context, R.layout.gridviewcell_store_hotlist, datas);
	}

	@Override
	protected void convert(ViewHolder holder, GetShopListByTypeEntity.ItemBean data, int position) {
		holder.setText(R.id.shop_name, data.getShopName());
		String logo=data.getShopLogo();
		ImageView view=holder.getView(R.id.shop_img);
		ImageLoader.getInstance().displayImage(logo,view,ImageLoaderConfigs.displayImageOptionsRoundCenter5);

		// -1 stays for any status string not listed below.
		int status=-1;
		// A switch on a String throws NullPointerException when getShopStatus returns null.
		switch (data.getShopStatus()) {
		case "7":
			status=0;
			break;
		case "8":
			status=1;
			break;
		case "9":
			status=2;
			break;
		}
		// 2 shows the mask and close icon; 0, 1 and -1 hide them, so a recycled holder does not keep
		// a closed shop's mask.
		switch (status) {
		case 0:
		case 1:	
		default:
			holder.getView(R.id.view_goods_mask).setVisibility(View.GONE);
			holder.getView(R.id.iv_close).setVisibility(View.GONE);
			break;
		case 2:
			holder.getView(R.id.view_goods_mask).setVisibility(View.VISIBLE);
			holder.getView(R.id.iv_close).setVisibility(View.VISIBLE);
			break;
		}
	}

}
