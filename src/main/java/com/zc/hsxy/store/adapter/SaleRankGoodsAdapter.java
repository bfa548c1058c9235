/*
 * Fills a RecyclerView with goods cells from a JSON array, each showing image, name, sales text,
 * price and a status overlay. Each cell's image container is sized from the screen width. setData
 * swaps the array and redraws every cell. Tapping a cell opens StoreGoodsMoreDetailsActivity for
 * that goods through startActivityForResult with request code 121. The context given to the
 * constructor must therefore be an Activity, because the click handler casts it to one.
 */
package com.zc.hsxy.store.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.store.activity.StoreGoodsMoreDetailsActivity;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaleRankGoodsAdapter extends RecyclerView.Adapter<SaleRankGoodsAdapter.ViewHolder> {
    private Context mContext;
    private JSONArray mJSONArray;

    public SaleRankGoodsAdapter(Context context, JSONArray jsonArray) {
        this.mContext = context;
        this.mJSONArray = jsonArray;
    }

    /**
     * notifyDataSetChanged rebinds all visible cells; no comparison of the old and new arrays is
     * made.
     */
    public void setData(JSONArray jsonArray) {
        this.mJSONArray = jsonArray;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(
                LayoutInflater.from(mContext).inflate(R.layout.store_grid_item_layout, parent,
                        false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        JSONObject jGoods = mJSONArray.optJSONObject(position);
        // The image goes through the shared ImageLoader with the background display options,
        // replacing whatever a recycled holder showed.
        ImageLoader.getInstance().displayImage(jGoods.optString("image"), holder.mIvLogo,
                ImageLoaderConfigs.displayImageOptionsBg);
        holder.mTvDetail.setText(jGoods.optString("goodName"));
        holder.mTvStock.setText(
                mContext.getResources().getString(R.string.goods_already_sold) + jGoods.optString("sales") +
                        mContext.getResources().getString(R.string.goods_inventory2));

        // Height is a third of the screen width less 4dp, using integer division: a 720px screen
        // at density 2 gives (720 - 8) / 3 = 237px.
        holder.mFlContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (mContext.getResources().getDisplayMetrics().widthPixels - Utils.dipToPixels(mContext, 4)) / 3));


        // Only the current price is shown, always with two decimals, e.g. 12.5 shows as 12.50
        // after the money sign.
        holder.mTvPrice.setText(mContext.getResources().getString(R.string.money_sigh) +
                new DecimalFormat("0.00").format(jGoods.optDouble("price")));

        // Status 9 shows both shadow and mask; a missing key or any other status hides both, so a
        // recycled holder does not keep an earlier item's state.
        holder.mIvGoodShadow.setVisibility(View.GONE);
        holder.mVGoodsMask.setVisibility(View.GONE);
        if (jGoods.has("shopStatus")) {
            int status = jGoods.optInt("shopStatus");
            switch (status) {
                // Status 7 and 8 repeat the reset above and keep both overlays hidden.
                case 7:
                    holder.mIvGoodShadow.setVisibility(View.GONE);
                    holder.mVGoodsMask.setVisibility(View.GONE);
                    break;
                case 8:
                    holder.mIvGoodShadow.setVisibility(View.GONE);
                    holder.mVGoodsMask.setVisibility(View.GONE);
                    break;
                case 9:
                    holder.mIvGoodShadow.setVisibility(View.VISIBLE);
                    holder.mVGoodsMask.setVisibility(View.VISIBLE);
            }
        }

        // The listener is replaced on each bind and reads the goodId of the goods it was bound to,
        // sending it under the extra name shopId.
        holder.itemView.setOnClickListener(v -> {
            Intent goodsDetailsIntent = new Intent(mContext, StoreGoodsMoreDetailsActivity.class);
            goodsDetailsIntent.putExtra("shopId", jGoods.optString("goodId"));
            ((Activity) mContext).startActivityForResult(goodsDetailsIntent, 121);
        });
    }

    @Override
    public int getItemCount() {
        // A null array gives no cells.
        return mJSONArray == null ? 0 : mJSONArray.length();
    }


    /**
     * Looks up the cell's views once per holder, so each bind only sets values.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mIvLogo;
        ImageView mIvGoodShadow;
        View mVGoodsMask;
        TextView mTvDetail;
        TextView mTvPrice;
        TextView mTvStock;
        TextView mTvMarkPrice;
        TextView mTvTime;
        FrameLayout mFlContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            mIvLogo = (ImageView) itemView.findViewById(R.id.good_image);
            mIvGoodShadow = (ImageView) itemView.findViewById(R.id.goods_img_shadow);
            mVGoodsMask = itemView.findViewById(R.id.view_goods_mask);
            mTvDetail = (TextView) itemView.findViewById(R.id.tv_details);
            mTvPrice = (TextView) itemView.findViewById(R.id.tv_price);
            mTvStock = (TextView) itemView.findViewById(R.id.tv_stock);
            mTvMarkPrice = (TextView) itemView.findViewById(R.id.tv_mark_price);
            mTvTime = (TextView) itemView.findViewById(R.id.tv_time);
            mFlContainer = (FrameLayout) itemView.findViewById(R.id.container_img);
        }
    }
}
