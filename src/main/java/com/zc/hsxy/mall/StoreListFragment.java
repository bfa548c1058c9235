/*
 * Shows a store's goods split by category: a vertical list of category titles and, beside it, the
 * goods of the selected category. The fragment reads the category array and the store details as
 * JSON text from its arguments. It marks the first category selected and requests that category's
 * goods through DataLoader, and taskFinished then fills or refreshes the goods adapter. Tapping a
 * title moves the "isSelected" flag to that title, redraws the titles and requests its goods.
 * Tapping a goods row opens its detail screen. The title adapter holds the same JSONArray that the
 * click handler changes, so its highlight follows those flags.
 */
package com.zc.hsxy.mall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.OnRecyclerViewItemClickListener;
import com.zc.hsxy.BaseFragment;
import com.zc.hsxy.R;
import com.zc.hsxy.store.activity.StoreGoodsMoreDetailsActivity;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreListFragment extends BaseFragment {
    private RecyclerView mRvTitle;
    private RecyclerView mRvGoods;
    private TextView mTvTitle;
    private Context mContext;
    private GoodsRvAdapter mGoodsAdapter;
    /**
     * Parsed from the "storeDetail" argument. Its "id" is the shopId of every goods request, and
     * the goods adapter reads "isBusiness" from it.
     */
    private JSONObject mStoreDetail;
    /**
     * Latest "items" array from a goods response. The goods click handler indexes it by adapter
     * position, so it must be the same array the goods adapter shows.
     */
    private JSONArray mGoodsArray;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's view is attached by the framework after it
        // is returned.
        View view = inflater.inflate(R.layout.fragment_store_list,container,false);
        initView(view);
        return view;
    }

    /**
     * The views are looked up before initData runs, because initData sets adapters and text on
     * them right away.
     */
    private void initView(View view) {
        mRvTitle = (RecyclerView) view.findViewById(R.id.rv_title);
        mRvGoods = (RecyclerView) view.findViewById(R.id.rv_goods);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        initData();
    }

    /**
     * The arguments must hold "shopGoodsType" (a JSON array of categories, each with "name" and
     * "id") and "storeDetail" (a JSON object) as strings; any JSONException stops setup here and
     * leaves the lists empty.
     */
    private void initData() {
        mContext = getActivity();
        Bundle bundle = getArguments();
        try {
            final JSONArray shopGoodsTypeArray = new JSONArray(bundle.getString("shopGoodsType"));
            mStoreDetail = new JSONObject(bundle.getString("storeDetail"));
            int length = shopGoodsTypeArray.length();
            // Only index 0 is flagged as selected. For example, three categories end up as true,
            // false, false, and TitleRvAdapter colours its rows from these flags.
            for (int i = 0; i < length; i++) {
                if (i == 0) {
                    shopGoodsTypeArray.optJSONObject(0).put("isSelected",true);
                } else {
                    shopGoodsTypeArray.optJSONObject(i).put("isSelected",false);
                }
            }
            // getString throws if the first category has no "name", and getJSONObject if the
            // category array is empty; either ends setup through the catch below.
            mTvTitle.setText(shopGoodsTypeArray.getJSONObject(0).getString("name"));
            // The adapter gets the same array object, so flag changes made by the title click
            // handler show after notifyDataSetChanged.
            final TitleRvAdapter titleRvAdapter = new TitleRvAdapter(mContext, shopGoodsTypeArray);
            mRvTitle.setAdapter(titleRvAdapter);
            mRvTitle.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            // Loads the first category's goods. A missing category "id" gives 0, which getData
            // sends as an empty subType.
            getData(mStoreDetail.optInt("id"), shopGoodsTypeArray.optJSONObject(0).optInt("id"));
            mRvGoods.addOnItemTouchListener(new OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(int position, RecyclerView.ViewHolder holder) {
                    Intent intent = new Intent(mContext,StoreGoodsMoreDetailsActivity.class);
                    // Sends the tapped row's "id" from mGoodsArray as a decimal string under the
                    // extra key "shopId". Rows only exist once a response has set mGoodsArray.
                    intent.putExtra("shopId",String.valueOf(mGoodsArray.optJSONObject(position).optLong("id")));
                    startActivity(intent);
                }
            });
            mRvTitle.addOnItemTouchListener(new OnRecyclerViewItemClickListener(){
                @Override
                public void onItemClick(int position, RecyclerView.ViewHolder holder) {
                    // Sets the flag on the tapped index only. Tapping position 2 of four gives
                    // false, false, true, false, and the header title switches to that category's
                    // name.
                    int length = shopGoodsTypeArray.length();
                    for (int i = 0; i < length; i++) {
                        if (i == position) {
                            try {
                                shopGoodsTypeArray.optJSONObject(position).put("isSelected", true);
                                mTvTitle.setText(shopGoodsTypeArray.optJSONObject(position).optString("name"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                shopGoodsTypeArray.optJSONObject(i).put("isSelected", false);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // A full refresh is needed because at least two rows change colour: the one
                    // that was selected before and the newly tapped one.
                    titleRvAdapter.notifyDataSetChanged();
                    // Each tap sends a new request, and the goods list is replaced only when its
                    // response reaches taskFinished.
                    getData(mStoreDetail.optInt("id"),shopGoodsTypeArray.optJSONObject(position).optInt("id"));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the request parameters: a subType of 0 is sent as an empty string and any other value
     * as the number (0 gives "", 12 gives 12). The result comes back to taskFinished, because this
     * fragment is passed as the listener.
     */
    private void getData(int shopId,int subType) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("shopId", shopId);
        hashMap.put("subType",(subType == 0 ? "" : subType));
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GoodsListShopGoods, hashMap, this);
    }

    @Override
    public void taskFinished(TaskType type, Object obj, boolean success) {
        super.taskFinished(type, obj, success);
        // On an Error result a toast shows its message and the current goods list stays as it is.
        if (obj instanceof Error) {
            Toast.makeText(mContext, ((Error) obj).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (type) {
            case TaskOrMethod_GoodsListShopGoods:
                if (obj instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) obj;
                    // A response without "items" leaves the shown goods unchanged.
                    if (jsonObject.has("items")) {
                        mGoodsArray = jsonObject.optJSONArray("items");
                        // The first response creates the adapter and layout manager. Later
                        // responses swap the array into the same adapter, so the RecyclerView
                        // keeps its adapter across category changes.
                        if (mGoodsAdapter == null) {
                            mGoodsAdapter = new GoodsRvAdapter(mContext, mGoodsArray, mStoreDetail);
                            mRvGoods.setAdapter(mGoodsAdapter);
                            mRvGoods.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                        } else {
                            mGoodsAdapter.setData(mGoodsArray);
                            mGoodsAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Binds one goods row per entry of a JSON array. It also uses the store details to decide
     * whether a shadow image covers each row.
     */
    static class GoodsRvAdapter extends RecyclerView.Adapter<GoodsRvAdapter.GoodsViewHolder> {
        private Context mContext;
        JSONArray mGoodsArray;
        JSONObject mStoreDetail;
        GoodsRvAdapter(Context context,JSONArray goodsArray,JSONObject storeDetail) {
            mContext = context;
            mGoodsArray = goodsArray;
            mStoreDetail = storeDetail;
        }
        /**
         * Only replaces the reference. The caller must call notifyDataSetChanged afterwards, as
         * taskFinished does.
         */
        void setData(JSONArray array) {
            mGoodsArray = array;
        }
        @Override
        public GoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GoodsViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_list_goods,parent,false));
        }

        @Override
        public void onBindViewHolder(GoodsViewHolder holder, final int position) {
            JSONObject jsonObject = mGoodsArray.optJSONObject(position);
            ImageLoader.getInstance().displayImage(jsonObject.optString("image"), holder.mIvGoods, ImageLoaderConfigs.displayImageOptionsBg);
            holder.mTvGoodsName.setText(jsonObject.optString("name"));
            holder.mTvSellCount.setText(String.format(mContext.getString(R.string.sell_count_format), jsonObject.optString("sales")));
            // Missing "price" and "money" both count as 0 here, so they compare equal. When the
            // two differ, "price" is shown as the current price and "money" struck through: price
            // 8.5 and money 10 show "8.50" and a struck "10.00", each put into money_sigh_format.
            if (jsonObject.optDouble("price",0) != jsonObject.optDouble("money",0)) {
                holder.mTvOldPrice.setVisibility(View.VISIBLE);
                holder.mTvPrice.setText(String.format(mContext.getResources().getString(R.string.money_sigh_format), new DecimalFormat("0.00").format(jsonObject.optDouble("price"))));
                holder.mTvOldPrice.setText(String.format(mContext.getResources().getString(R.string.money_sigh_format), new DecimalFormat("0.00").format(jsonObject.optDouble("money"))));
                holder.mTvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                // When the prices are equal only the current price is shown and the old-price view
                // is hidden.
                holder.mTvOldPrice.setVisibility(View.GONE);
                holder.mTvPrice.setText(String.format(mContext.getResources().getString(R.string.money_sigh_format), new DecimalFormat("0.00").format(jsonObject.optDouble("price"))));
            }

            // isBusiness 7 or 8 hides the shadow and 9 shows it. For any other value, or when the
            // key is absent, the shadow's visibility is left as the layout or an earlier bind of
            // this recycled holder set it.
            if(mStoreDetail.has("isBusiness")) {
                switch(mStoreDetail.optInt("isBusiness")) {
                    case 7:
                    case 8:
                        holder.mIvShadow.setVisibility(View.GONE);
                        break;
                    case 9:
                        holder.mIvShadow.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }

        @Override
        public int getItemCount() {
            // A null array, which happens when the response's "items" is not an array, shows no
            // rows instead of failing.
            return mGoodsArray == null ? 0 : mGoodsArray.length();
        }

        /**
         * Looks up the row's views once per inflated row, so binding a recycled row does not
         * repeat findViewById.
         */
        static class GoodsViewHolder extends RecyclerView.ViewHolder {
            ImageView mIvGoods;
            TextView mTvGoodsName;
            TextView mTvPrice;
            TextView mTvOldPrice;
            TextView mTvSellCount;
            ImageView mIvShadow;

            GoodsViewHolder(View itemView) {
                super(itemView);
                mIvGoods = (ImageView) itemView.findViewById(R.id.iv_goods);
                mTvGoodsName = (TextView) itemView.findViewById(R.id.tv_goods_name);
                mTvPrice = (TextView) itemView.findViewById(R.id.tv_price);
                mTvOldPrice = (TextView) itemView.findViewById(R.id.tv_old_price);
                mTvSellCount = (TextView) itemView.findViewById(R.id.tv_sell_count);
                mIvShadow = (ImageView) itemView.findViewById(R.id.goods_img_shadow);
            }
        }
    }

    /**
     * Shows one row per category name. Its array is the fragment's own category array, whose
     * "isSelected" flags the fragment's click handler sets.
     */
    static class TitleRvAdapter extends RecyclerView.Adapter<TitleRvAdapter.TitleViewHolder> {
        Context mContext;
        JSONArray mShopGoodsTypeArray;
        TitleRvAdapter(Context context, JSONArray shopGoodsTypeArray) {
            mContext = context;
            mShopGoodsTypeArray = shopGoodsTypeArray;
        }
        @Override
        public TitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TitleViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_goods_title,parent,false));
        }

        @Override
        public void onBindViewHolder(TitleViewHolder holder, int position) {
            holder.mTvTitle.setText(mShopGoodsTypeArray.optJSONObject(position).optString("name"));
            // The selected category is drawn with a white background and red text. All others get
            // a light gray background and dark gray text.
            if (mShopGoodsTypeArray.optJSONObject(position).optBoolean("isSelected")) {
                holder.mTvTitle.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                holder.mTvTitle.setTextColor(mContext.getResources().getColor(R.color.red_dd514f));
            } else {
                holder.mTvTitle.setBackgroundColor(mContext.getResources().getColor(R.color.gray_f8f8f8));
                holder.mTvTitle.setTextColor(mContext.getResources().getColor(R.color.gray_333));
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null array.
            return mShopGoodsTypeArray == null ? 0 : mShopGoodsTypeArray.length();
        }

        static class TitleViewHolder extends RecyclerView.ViewHolder {
            TextView mTvTitle;

            TitleViewHolder(View itemView) {
                super(itemView);
                mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            }
        }
    }
}
