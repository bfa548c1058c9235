/*
 * Shows a store's goods categories in a three-column grid. The arguments carry two JSON strings:
 * "shopGoodsType", an array of categories, and "storeDetail", the store itself. initView parses
 * both and binds the array to GoodsAdapter. Tapping a category opens StoreDetailActivity with that
 * category's id and the store's id.
 */
package com.zc.hsxy.mall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.OnRecyclerViewItemClickListener;
import com.zc.hsxy.BaseFragment;
import com.zc.hsxy.R;
import com.zc.hsxy.store.activity.StoreDetailActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreGridFragment extends BaseFragment {

    private Context mContext;

    private GoodsAdapter mGoodsAdapter;
    private RecyclerView mRvGoods;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_store_grid, container, false);
        initView(view);

        return view;
    }

    private void initView(View parent) {

        mRvGoods = (RecyclerView) parent.findViewById(R.id.rv_goods);
        mContext = getActivity();

        Bundle bundle = getArguments();
        try {
            // Both argument keys must hold valid JSON text; a JSONException is caught below and
            // leaves the grid with no adapter or click handling.
            final JSONArray shopGoodsTypeArray = new JSONArray(bundle.getString("shopGoodsType"));
            final JSONObject storeDetail = new JSONObject(bundle.getString("storeDetail"));
            mGoodsAdapter = new GoodsAdapter(mContext, shopGoodsTypeArray);
            mRvGoods.setAdapter(mGoodsAdapter);
            // A vertical grid of 3 columns, so 7 categories fill rows of 3, 3 and 1.
            mRvGoods.setLayoutManager(new GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false));

            mRvGoods.addOnItemTouchListener(new OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(int position, RecyclerView.ViewHolder viewHolder) {

                    Intent intent = new Intent(mContext, StoreDetailActivity.class);
                    // The position matches the array index because the adapter has one cell per
                    // element. "subType" is the category id as a string, and "shopId" is the
                    // store's numeric id, which optInt reads as 0 if it is missing.
                    intent.putExtra("subType", shopGoodsTypeArray.optJSONObject(position).optString("id"));
                    intent.putExtra("shopId", storeDetail.optInt("id"));
                    startActivity(intent);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter over the category array: one cell per element, bound by position.
     */
    static class GoodsAdapter extends RecyclerView.Adapter<GoodsAdapter.GoodsViewHolder> {

        Context mContext;
        JSONArray mShopGoodsTypeArray;

        GoodsAdapter(Context context, JSONArray shopGoodsTypeArray) {
            mContext = context;
            mShopGoodsTypeArray = shopGoodsTypeArray;
        }

        @Override
        public GoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GoodsViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_grid_goods, parent, false));
        }

        @Override
        public void onBindViewHolder(GoodsViewHolder holder, int position) {
            JSONObject object = mShopGoodsTypeArray.optJSONObject(position);
            // Each cell shows the category image with rounded-corner display options, plus its
            // name; missing fields become empty strings.
            ImageLoader.getInstance().displayImage(object.optString("image"), holder.mIvGoodsLogo, ImageLoaderConfigs.displayImageOptionsRoundCenter10);
            holder.mTvGoodsName.setText(object.optString("name"));
        }

        @Override
        public int getItemCount() {
            // A null array gives an empty grid.
            return mShopGoodsTypeArray == null ? 0 : mShopGoodsTypeArray.length();
        }

        static class GoodsViewHolder extends RecyclerView.ViewHolder {

            ImageView mIvGoodsLogo;
            TextView mTvGoodsName;

            GoodsViewHolder(View itemView) {
                super(itemView);
                mTvGoodsName = (TextView) itemView.findViewById(R.id.tv_goods_name);
                mIvGoodsLogo = (ImageView) itemView.findViewById(R.id.iv_goods_logo);
            }
        }
    }

}
