/*
 * Shows category tiles, each with a local drawable and a name, and opens a screen when a tile is
 * tapped. The caller builds TypeEntity items, and onBindViewHolder fills a tile and sets a click
 * listener that checks the entity's id against the six constants. Ids 1 to 4 each start their own
 * activity. Ids 5 and 6 both open HeaderTypeActivity with the entity's goods type id. Any other id
 * does nothing.
 */
package com.zc.hsxy.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zc.hsxy.R;
import com.zc.hsxy.mall.FairHomeActivity;
import com.zc.hsxy.mall.TakeawayHomeActivity;
import com.zc.hsxy.phaset.deals.GroupBuyListActivity;
import com.zc.hsxy.store.activity.HeaderTypeActivity;
import com.zc.hsxy.store.activity.StoreCategoryActivity;

import java.util.List;

public class HeaderTypeAdapter extends RecyclerView.Adapter<HeaderTypeAdapter.ViewHolder> {

    /**
     * These values are compared with TypeEntity.getId() in the click switch; an entity whose id
     * matches none of them is shown but ignores taps.
     */
    public static final int FOOD = 1;//外卖类型
    public static final int GROUP_BUY = 2;//团购类型
    public static final int STUDENT_ENTREPRENEURSHIP = 3;//大学生创业类型
    public static final int SHOP = 4;//本地商城
    public static final int PEISONG = 5;//平台配送类型
    public static final int ZITI = 6;//平台自提类型

    private Context mContext;
    /**
     * The caller's list is not copied, so it must not change without notifying the adapter, or
     * positions and counts drift apart.
     */
    private List<TypeEntity> mTypeList;

    public HeaderTypeAdapter(Context context, List<TypeEntity> typeList) {
        this.mContext = context;
        this.mTypeList = typeList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with false gives the row the parent's layout params without attaching
        // it; RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_header_type, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final TypeEntity typeEntity = mTypeList.get(position);
        holder.mTvName.setText(typeEntity.getName());
        holder.mIvLogo.setImageResource(typeEntity.getImgResourceId());
        // A new listener replaces the old one on each bind, so a recycled tile routes by the entry
        // it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The id is read again from the list at click time, through the position captured
                // at bind.
                switch (mTypeList.get(position).getId()) {
                    case FOOD:
                        intent = new Intent(mContext, TakeawayHomeActivity.class);
                        mContext.startActivity(intent);
                        break;

                    case GROUP_BUY:
                        intent = new Intent(mContext, GroupBuyListActivity.class);
                        mContext.startActivity(intent);
                        break;

                    case STUDENT_ENTREPRENEURSHIP:
                        intent = new Intent(mContext, FairHomeActivity.class);
                        mContext.startActivity(intent);
                        break;

                    case SHOP:
                        intent = new Intent(mContext, StoreCategoryActivity.class);
                        mContext.startActivity(intent);
                        break;

                    // Both delivery types share one screen and differ only in the goods type id
                    // passed along. The constructor never sets that id, so it is null unless
                    // setGoodTypeId was called.
                    case PEISONG:
                    case ZITI:
                        HeaderTypeActivity.startAct(mContext, typeEntity.getGoodTypeId());
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no binding runs.
        return mTypeList == null ? 0 : mTypeList.size();
    }

    /**
     * Holds the logo and name views, looked up once when the row is created.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView mIvLogo;
        TextView mTvName;

        public ViewHolder(View itemView) {
            super(itemView);
            mIvLogo = (ImageView) itemView.findViewById(R.id.iv_logo);
            mTvName = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Carries two groups of data. The id, name and drawable resource come from the constructor and
     * drive display and routing. The image and goods type strings are filled only through setters,
     * and this adapter reads only the goods type id.
     */
    public static class TypeEntity {

        private String image;
        private String goodTypeName;
        private String goodTypeId;
        private String goodTypeKey;

        int id;
        String name;
        int imgResourceId;

        public TypeEntity(int id, String name, int imgResourceId) {
            this.id = id;
            this.name = name;
            this.imgResourceId = imgResourceId;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getImgResourceId() {
            return imgResourceId;
        }

        public void setImgResourceId(int imgResourceId) {
            this.imgResourceId = imgResourceId;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getGoodTypeKey() {
            return goodTypeKey;
        }

        public void setGoodTypeKey(String goodTypeKey) {
            this.goodTypeKey = goodTypeKey;
        }

        public String getGoodTypeName() {
            return goodTypeName;
        }

        public void setGoodTypeName(String goodTypeName) {
            this.goodTypeName = goodTypeName;
        }

        public String getGoodTypeId() {
            return goodTypeId;
        }

        public void setGoodTypeId(String goodTypeId) {
            this.goodTypeId = goodTypeId;
        }
    }
}
