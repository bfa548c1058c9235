/*
 * Shows goods from a JSON array either as a plain list with one goods per row or as a grid with
 * two goods per row, chosen by the static flag StoreCustomGoodsDetailActivity.isGridView, which
 * getCount, getView and setItemView each read afresh. getView picks the row layout and hands each
 * goods object and its index in the array to setItemView. setItemView fills one cell's name,
 * sales, price, image, status shadow and click handler. setData must run before cells are drawn,
 * since setItemView reads the type string it stores. Taps go to the listener given to
 * setOnitemClickListener.
 */
package com.zc.hsxy.store.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;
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
import com.zc.hsxy.store.activity.StoreCustomGoodsDetailActivity;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品列表适配器
 */

public class CustomGoodsAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private JSONArray mGoodsList = null;
    private DisplayMetrics mDisplayMetrics = null;
    /**
     * Goods per grid row; getView picks a row's children by column % 2, so each grid row layout
     * holds two cells.
     */
    private int mRows = 2;// 每行显示2个
    private itemOnclickListener onItemClick;
    private String mDataType;
    private Context mContext;

    public CustomGoodsAdapter(final JSONArray goodsJsonArr, final Context context) {
        mGoodsList = goodsJsonArr;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDisplayMetrics = context.getResources().getDisplayMetrics();
        mContext = context;
    }

    /**
     * Replaces the array and the type string that setItemView checks against "newGoods"; the list
     * redraws only once notifyDataSetChanged is called.
     */
    public void setData(JSONArray goodsJsonArr, String type) {
        mGoodsList = null;
        mGoodsList = goodsJsonArr;
        mDataType = type;
    }

    @Override
    public int getCount() {
        if (StoreCustomGoodsDetailActivity.isGridView == true) {
            if (mGoodsList == null) { return 0; }
            // Grid rows round up: 5 goods give 5 / 2 + 1 = 3 rows, the last holding one goods,
            // while 4 goods give exactly 2.
            return mGoodsList.length() / mRows + ((mGoodsList.length() % mRows) > 0 ? 1 : 0);
        } else {
            return mGoodsList != null ? mGoodsList.length() : 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // No item object is served; rows are known only by position, which getItemId returns.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View view;
        // A new row takes the layout of the current mode; a recycled row is reused as it is.
        if (convertView == null) {
            view = StoreCustomGoodsDetailActivity.isGridView == true
                ? inflater.inflate(R.layout.listcell_store_grid_order_food, parent, false)
                : inflater.inflate(R.layout.store_list_layout, parent, false);
        } else {
            view = convertView;
        }
        if (StoreCustomGoodsDetailActivity.isGridView == true) {
            for (int column = 0; column < mRows; column++) {
                // Row position maps to goods index position*mRows+column, e.g. row 2, column 1 is
                // index 5; past the end optJSONObject returns null and that cell is
                // hidden.
                JSONObject jGoods = mGoodsList.optJSONObject(position * mRows + column);
                // The goods' index in the array, not the row position, is what setItemView wires
                // into the cell's click callback.
                setItemView(((LinearLayout)view).getChildAt(column % 2 == 0 ? 0 : 1), jGoods, position * mRows + column);
            }
        } else {
            // In list mode the row position is the goods index itself.
            final JSONObject jGoods = mGoodsList.optJSONObject(position);
            setItemView(view, jGoods, position);
        }
        return view;
    }

    public void setItemView(View view, final JSONObject jGoods, final int position) {
        // A row without the requested child cell is skipped.
        if (view == null) { return; }
        ImageView goodImage = (ImageView)view.findViewById(R.id.good_image);
        if (jGoods == null) {
            // The whole cell is hidden, so a recycled one shows and takes no tap for its earlier
            // goods. INVISIBLE rather than GONE keeps the empty cell's space, so the last grid row
            // keeps two columns.
            view.setVisibility(View.INVISIBLE);
            return;
        } else {
            view.setVisibility(View.VISIBLE);
        }
        ((TextView)view.findViewById(R.id.tv_details)).setText(jGoods.optString("goodName"));
        ((TextView)view.findViewById(R.id.tv_stock)).setText(mContext.getResources().getString(R.string.goods_already_sold) + jGoods.optString("sales")
            + mContext.getResources().getString(R.string.goods_inventory2));
        // Only the "newGoods" type fills tv_time, reading createDate as epoch milliseconds and
        // showing year-month-day hour:minute; a formatting failure leaves the text empty, and
        // other types leave tv_time untouched.
        if (mDataType.equalsIgnoreCase("newGoods")) {
            String date = "";
            try {
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(jGoods.optLong("createDate")));
            } catch (Exception e) {
            }
            ((TextView)view.findViewById(R.id.tv_time)).setText(date);
        }
        // A missing price or money counts as 0 here. When the two differ, price is the shown
        // amount and money, if present, is the struck-out old price in list mode; e.g. price 8.5
        // and money 10 show 8.50 and a struck 10.00. When they are equal, money is shown and the
        // old price is cleared.
        if (jGoods.optDouble("price", 0) != jGoods.optDouble("money", 0)) {
            ((TextView)view.findViewById(R.id.tv_price)).setText(mContext.getResources().getString(R.string.money_sigh)
                + new DecimalFormat("0.00").format(jGoods.optDouble("price")));
            if (jGoods.has("money")) {
                // Grid cells show only the current price, with the old-price text blanked.
                if (StoreCustomGoodsDetailActivity.isGridView == true) {
                    ((TextView)view.findViewById(R.id.tv_mark_price)).setText("");
                } else {
                    ((TextView)view.findViewById(R.id.tv_mark_price))
                        .setText(mContext.getResources().getString(R.string.money_sigh) + new DecimalFormat("0.00").format(jGoods.optDouble("money")));
                    ((TextView)view.findViewById(R.id.tv_mark_price)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }
            }
        } else {
            ((TextView)view.findViewById(R.id.tv_price)).setText(mContext.getResources().getString(R.string.money_sigh)
                + new DecimalFormat("0.00").format(jGoods.optDouble("money")));
            ((TextView)view.findViewById(R.id.tv_mark_price)).setText("");
        }
        ImageLoader.getInstance().displayImage(jGoods.optString("image"), goodImage, ImageLoaderConfigs.displayImageOptionsBg);
        // Status 7 or 8 hides the image shadow and 9 shows it, the 9 branch falling through to an
        // empty default; a missing key or any other status leaves the shadow's visibility
        // unchanged.
        if (jGoods.has("shopStatus")) {
            int status = jGoods.optInt("shopStatus");
            switch (status) {
                case 7:
                    ((ImageView)view.findViewById(R.id.goods_img_shadow)).setVisibility(View.GONE);
                    break;
                case 8:
                    ((ImageView)view.findViewById(R.id.goods_img_shadow)).setVisibility(View.GONE);
                    break;
                case 9:
                    ((ImageView)view.findViewById(R.id.goods_img_shadow)).setVisibility(View.VISIBLE);
                default:
                    break;
            }
        }
        if (StoreCustomGoodsDetailActivity.isGridView == true) {
            // Each grid cell's image container gets the same fixed height, so the two cells in a
            // row match.
            View mFlConViewGroup = view.findViewById(R.id.container_img);
            // Height is a third of the screen width less 4dp, e.g. (1080 - 12) / 3 = 356px at
            // density 3.
            mFlConViewGroup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (mContext.getResources().getDisplayMetrics().widthPixels - Utils.dipToPixels(mContext, 4)) / 3));
        } else {
            // List rows show their divider line.
            view.findViewById(R.id.line).setVisibility(View.VISIBLE);
        }

        // A new listener is set on each bind, so a recycled cell reports the goods it now shows;
        // onItemClick must be set before the first tap, as it is called without a check.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onItemClick.onItemClick(v, position);
            }
        });
    }

    // 点击事件回调接口
    public interface itemOnclickListener {
        /**
         * Receives the tapped cell view and the goods' index in the array, in either mode.
         */
        public void onItemClick(View view, int postion);
    }

    public void setOnitemClickListener(itemOnclickListener onitemClickListtener) {
        this.onItemClick = onitemClickListtener;
    }

    class ViewHolder {
        TextView vDetails, vPrice, vStock, vMarkPrice;
        ImageView vImageGoods;
    }

}
