/*
 * Adapter for recommended goods that switches between a two-per-row grid and a one-per-row list.
 * It reads the static GoodsRecommendMoreActivity.isGridView on every call. In grid mode each row
 * holds two goods, so getCount rounds up and getView fills column c of row p from index p*2+c.
 * setItemView hides empty slots, formats prices and passes clicks on with the goods index. setData
 * does not notify, so callers refresh the adapter themselves.
 */
package com.zc.hsxy.mall.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.mall.GoodsRecommendMoreActivity;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推荐商品列表：GoodsRecommendMoreActivity.isGridView 时每行 2 个，否则每行 1 个
 */
public class GoodsMoreAdapter extends BaseAdapter {
	/**
	 * The number of goods per grid row.
	 */
	private static final int mRows = 2;
	private JSONArray mGoodsList;
	private Context mContext;
	private itemOnclickListener onItemClick;

	public GoodsMoreAdapter(JSONArray goodsJsonArr, Context context) {
		mGoodsList = goodsJsonArr;
		mContext = context;
	}

	public void setData(JSONArray goodsJsonArr, String type) {
		mGoodsList = goodsJsonArr;
	}

	private boolean isGrid() {
		return GoodsRecommendMoreActivity.isGridView;
	}

	@Override
	public int getCount() {
		if (mGoodsList == null) {
			return 0;
		}
		// Example: 5 goods in grid mode give (5+1)/2 = 3 rows; in list mode they give 5.
		return isGrid() ? (mGoodsList.length() + mRows - 1) / mRows : mGoodsList.length();
	}

	@Override
	public Object getItem(int position) {
		// No item object is returned; goods are read from mGoodsList by index.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is used as is, so it must have been inflated for the same mode's layout.
		View view = convertView != null ? convertView : LayoutInflater.from(mContext)
				.inflate(isGrid() ? R.layout.listcell_store_grid_order_food : R.layout.store_list_layout, parent, false);
		if (isGrid()) {
			for (int column = 0; column < mRows; column++) {
				// Example: row 2, column 1 reads goods index 5. With an odd count, the last row's
				// second slot is null.
				setItemView(((LinearLayout) view).getChildAt(column), mGoodsList.optJSONObject(position * mRows + column), position * mRows + column);
			}
		} else {
			setItemView(view, mGoodsList.optJSONObject(position), position);
		}
		return view;
	}

	private void setItemView(View view, JSONObject goods, final int position) {
		ImageView image = (ImageView) view.findViewById(R.id.good_image);
		// INVISIBLE rather than GONE keeps the empty column's space, so the remaining cell keeps
		// its place in the row.
		view.setVisibility(goods == null ? View.INVISIBLE : View.VISIBLE);
		if (goods == null) {
			return;
		}
		String sign = mContext.getString(R.string.money_sigh);
		DecimalFormat format = new DecimalFormat("0.00");
		((TextView) view.findViewById(R.id.tv_details)).setText(goods.optString("goodName"));
		((TextView) view.findViewById(R.id.tv_stock)).setText(mContext.getString(R.string.goods_already_sold) + goods.optString("sales")
				+ mContext.getString(R.string.goods_inventory2));
		TextView markPrice = (TextView) view.findViewById(R.id.tv_mark_price);
		// Cleared first because a recycled view may still show the old struck-through price.
		markPrice.setText("");
		// Example: price 8 and money 10 show "8.00" and, in list mode only, a struck-through
		// "10.00"; when money is missing or equal, only the price shows.
		if (goods.has("money") && goods.optDouble("price", 0) != goods.optDouble("money", 0)) {
			((TextView) view.findViewById(R.id.tv_price)).setText(sign + format.format(goods.optDouble("price")));
			if (!isGrid()) {
				markPrice.setText(sign + format.format(goods.optDouble("money")));
				markPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			}
		} else {
			((TextView) view.findViewById(R.id.tv_price)).setText(sign + format.format(goods.optDouble("price")));
		}
		ImageLoader.getInstance().displayImage(goods.optString("image"), image, ImageLoaderConfigs.displayImageOptionsBg);
		// The shadow covers the image when the goods' shopStatus is 9.
		view.findViewById(R.id.goods_img_shadow).setVisibility(goods.optInt("shopStatus") == 9 ? View.VISIBLE : View.GONE);
		if (isGrid()) {
			// In grid mode the image height is (screen width − 4dp) / 3, e.g. a 1080px screen at
			// 3x density gives (1080 − 12) / 3 = 356px.
			view.findViewById(R.id.container_img).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					(mContext.getResources().getDisplayMetrics().widthPixels - Utils.dipToPixels(mContext, 4)) / 3));
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClick != null) {
					// The position passed on is the goods index, not the adapter row.
					onItemClick.onItemClick(v, position);
				}
			}
		});
	}

	public interface itemOnclickListener {
		void onItemClick(View view, int position);
	}

	public void setOnitemClickListener(itemOnclickListener listener) {
		onItemClick = listener;
	}
}
