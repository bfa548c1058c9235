/*
 * Builds the home header: a category grid, three banners and five sections, all filled from one
 * JSON object. setData hands the object to initData, which reads one key per widget. Most sections
 * are hidden when their array is absent or empty, but CustomGoodsList is shown whenever its key
 * exists. sortList entries become HeaderTypeAdapter entities in a four-column grid. A
 * JSONException from getJSONArray is caught and printed, and every section after the failing one
 * is left unchanged.
 */
package com.zc.hsxy.phaset_unlinkage;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zc.hsxy.R;
import com.zc.hsxy.adapter.HeaderTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewLifeHeader extends LinearLayout {

    private Context mContext;

    private RecyclerView mRvType;

    private BannerView mBanner1;
    private BannerView mBanner2;
    private BannerView mBanner3;

    private NewLifeHeaderItem mGroupBuyItem;
    private SalesRankingHeaderItem mShopRecommendItem;
    private SalesRankingHeaderItem mSingleRecommendItem;
    private NewLifeHeaderItem mGoodSelectionItem;
    private NewLifeHeaderItem mPeripheralShopItem;

    public NewLifeHeader(Context context) {
        super(context);
        mContext = context;
        // Inflating with this as root attaches the layout; initView then finds the children in it.
        View mTopView = LayoutInflater.from(mContext).inflate(R.layout.header_new_life, this);
        initView(mTopView);
    }


    public void setData(JSONObject data) {
        initData(data);
    }

    private void initView(View v) {
        mBanner1 = (BannerView) v.findViewById(R.id.banner1);
        mBanner2 = (BannerView) v.findViewById(R.id.banner2);
        mBanner3 = (BannerView) v.findViewById(R.id.banner3);

        mRvType = (RecyclerView) v.findViewById(R.id.rv_header_type);

        mGroupBuyItem = (NewLifeHeaderItem) v.findViewById(R.id.header_group_buy);
        mShopRecommendItem = (SalesRankingHeaderItem) v.findViewById(R.id.header_shop_recommend);
        mSingleRecommendItem = (SalesRankingHeaderItem) v.findViewById(R.id.header_single_recommend);
        mGoodSelectionItem = (NewLifeHeaderItem) v.findViewById(R.id.header_good_selection);
        mPeripheralShopItem = (NewLifeHeaderItem) v.findViewById(R.id.header_peripheral_shop);
    }

    private void initData(JSONObject data) {
        try {
            // A missing or empty sortList returns early from initRv, leaving any earlier grid in
            // place.
            initRv(data.optJSONArray("sortList"));
            // All three banners receive the same goodsType array, and type 3 is set after their
            // data.
            mBanner1.setData(data.optJSONArray("banner"), data.optJSONArray("goodsType"));
            mBanner1.setType(3);

            mBanner2.setData(data.optJSONArray("banner1"), data.optJSONArray("goodsType"));
            mBanner2.setType(3);

            mBanner3.setData(data.optJSONArray("banner2"), data.optJSONArray("goodsType"));
            mBanner3.setType(3);


            // The section is shown only when the key exists and its array is non-empty;
            // getJSONArray then reads the same array.
            if (data.has("groupBuying") && data.optJSONArray("groupBuying").length() > 0) {
                mGroupBuyItem.setVisibility(VISIBLE);
                mGroupBuyItem.setData(1, data.getJSONArray("groupBuying"));
            } else {
                mGroupBuyItem.setVisibility(GONE);
            }

            // This section also needs shopSellRankList. If that key is absent, getJSONArray
            // throws, and the catch skips this and all later sections.
            if (data.has("HotShopList") && data.optJSONArray("HotShopList").length() > 0) {
                mShopRecommendItem.setVisibility(VISIBLE);
                mShopRecommendItem.setData(2, data.getJSONArray("HotShopList"), data.getJSONArray("shopSellRankList"));
            } else {
                mShopRecommendItem.setVisibility(GONE);
            }

            // Only the key is checked, so an empty CustomGoodsList is still shown. A missing
            // goodsSellRankList throws just like the shop ranking list above.
            if (data.has("CustomGoodsList")) {
                mSingleRecommendItem.setVisibility(VISIBLE);
                mSingleRecommendItem.setData(3, data.getJSONArray("CustomGoodsList"), data.getJSONArray("goodsSellRankList"));
            } else {
                mSingleRecommendItem.setVisibility(GONE);
            }

            if (data.has("artGoodsList") && data.optJSONArray("artGoodsList").length() > 0) {
                mGoodSelectionItem.setVisibility(VISIBLE);
                mGoodSelectionItem.setData(4, data.getJSONArray("artGoodsList"));
            } else {
                mGoodSelectionItem.setVisibility(GONE);

            }

            if (data.has("shopList") && data.optJSONArray("shopList").length() > 0) {
                mPeripheralShopItem.setVisibility(VISIBLE);
                mPeripheralShopItem.setData(5, data.getJSONArray("shopList"));
            } else {
                mPeripheralShopItem.setVisibility(GONE);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void initRv(JSONArray array) {
        if (array == null || array.length() == 0) {
            return;
        }
        // Each call builds a new four-column vertical grid manager and a new adapter from the
        // mapped entries.
        mRvType.setLayoutManager(new GridLayoutManager(mContext, 4, LinearLayout.VERTICAL, false));
        HeaderTypeAdapter adapter = new HeaderTypeAdapter(mContext, toTypeEntities(array));
        mRvType.setAdapter(adapter);
    }


    /**
     * Maps sortList entries to type entities in their given order. Unknown keys are dropped:
     * takeOutOrder→1, freeShipping→5, nineSelfRaising→6, groupBuyingSel→2, fairHome→3, localMall→4. Only 5 and 6 carry
     * goodTypeId.
     */
    private List<HeaderTypeAdapter.TypeEntity> toTypeEntities(JSONArray array) {
        List<HeaderTypeAdapter.TypeEntity> mTypeEntities = new ArrayList<>();
        // Entries are kept in array order. For example, [freeShipping, unknownKey, fairHome] gives
        // two entities: type 5 with its goodTypeId, then type 3.
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            String goodTypeKey = object.optString("goodTypeKey");
            String goodTypeName = object.optString("goodTypeName");
            String goodTypeId = object.optString("goodTypeId");
            HeaderTypeAdapter.TypeEntity entity = null;
            int keyIndex;
            // Maps each known key to a slot, and the second switch turns that slot into a type id
            // and an icon.
            switch (goodTypeKey) {
                case "takeOutOrder":
                    keyIndex = 0;
                    break;
                case "freeShipping":
                    keyIndex = 1;
                    break;
                case "nineSelfRaising":
                    keyIndex = 2;
                    break;
                case "groupBuyingSel":
                    keyIndex = 3;
                    break;
                case "fairHome":
                    keyIndex = 4;
                    break;
                case "localMall":
                    keyIndex = 5;
                    break;
                default:
                    // -1 matches no case below, so the entity stays null and the entry is dropped.
                    keyIndex = -1;
                    break;
            }
            // keyIndex is a local index from the first switch.
            switch (keyIndex) {
                case 0:
                    entity = new HeaderTypeAdapter.TypeEntity(1, goodTypeName, R.drawable.diancan);
                    break;
                case 1:
                    entity = new HeaderTypeAdapter.TypeEntity(5, goodTypeName, R.drawable.icon_peisong);
                    entity.setGoodTypeId(goodTypeId);
                    break;
                case 2:
                    entity = new HeaderTypeAdapter.TypeEntity(6, goodTypeName, R.drawable.icon_ziti);
                    entity.setGoodTypeId(goodTypeId);
                    break;
                case 3:
                    entity = new HeaderTypeAdapter.TypeEntity(2, goodTypeName, R.drawable.tuangou);
                    break;
                case 4:
                    entity = new HeaderTypeAdapter.TypeEntity(3, goodTypeName, R.drawable.home_icon_all);
                    break;
                case 5:
                    entity = new HeaderTypeAdapter.TypeEntity(4, goodTypeName, R.drawable.home_icon_all);
                    break;
            }
            // Only mapped keys add an entity; the returned list may be empty while the grid is
            // still created.
            if (entity != null) {
                mTypeEntities.add(entity);
            }
        }
        return mTypeEntities;
    }

}
