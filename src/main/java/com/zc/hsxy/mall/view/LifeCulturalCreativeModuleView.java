/*
 * Shows three fixed creative module images and, when one is tapped, opens a store page chosen by
 * the module's "type". At construction it inflates the layout, sizes the container from the screen
 * width and gives each of the three groups a click handler. setModuleList loads an image into each
 * slot from the list by index, and setMoreType supplies extra data that type-0 taps send to the
 * next page. A tap on group i reads entry i of the list that was last stored.
 */
package com.zc.hsxy.mall.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.store.activity.StoreDetailActivity;
import com.zc.hsxy.store.activity.StoreGoodsMoreDetailsActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class LifeCulturalCreativeModuleView extends FrameLayout {

    ViewGroup mGroupView;
    JSONArray mModuleList;
    Context mContext;
    JSONArray mMoreType;

    /**
     * Parallel with moduleImgIds: the group at index i is tapped to open the module shown in the
     * image at index i, both backed by list entry i.
     */
    public final static Integer[] groupIds = {R.id.group_1, R.id.group_2, R.id.group_3};
    public final static Integer[] moduleImgIds = {R.id.image_1, R.id.image_2, R.id.image_3};

    public LifeCulturalCreativeModuleView(Context context) {
        super(context);
        initView(context);
    }

    public LifeCulturalCreativeModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LifeCulturalCreativeModuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        mGroupView = (ViewGroup) View.inflate(mContext, R.layout.group_unlinkage_cultural_creative_module, this);

        FrameLayout.LayoutParams lp = (LayoutParams) mGroupView.findViewById(R.id.group_0).getLayoutParams();
        // Raw pixels are subtracted here, not dp.
        int w = context.getResources().getDisplayMetrics().widthPixels - 26 - 8;
        // On a 1080px screen at density 3, w is 1046, and 1046 × 0.5103 × 0.9023 ≈ 481.6 is
        // truncated to 481; adding 10dp (30px) gives a height of 511px.
        lp.height = (int)(w * 0.5102639296187683 * 0.9022988505747126) + Utils.dipToPixels(this.mContext, 10);
        mGroupView.findViewById(R.id.group_0).setLayoutParams(lp);
        for (int i = 0; i < 3; i++) {
            // Each group gets its own handler, which works out its slot from the tapped view's id.
            mGroupView.findViewById(groupIds[i]).setOnClickListener(new OnItemClick());
        }
    }

    public void setModuleList(JSONArray list) {
        // A null or empty list returns early, so the earlier list and images stay as they were.
        if(null == list || list.length() == 0) {
            return;
        }

        mModuleList = list;
        for (int i = 0; i < 3; i++) {
            if (i > list.length()) {
                ImageLoader.getInstance().displayImage("", (ImageView) mGroupView.findViewById(moduleImgIds[i]), ImageLoaderConfigs.displayImageOptionsBg);
                continue;
            }
            // optJSONObject returns null past the end of the list or for entries that are not
            // objects, and those slots get an empty URL so that their old image is replaced.
            JSONObject jsonObject = list.optJSONObject(i);
            if (null == jsonObject) {
                ImageLoader.getInstance().displayImage("", (ImageView) mGroupView.findViewById(moduleImgIds[i]), ImageLoaderConfigs.displayImageOptionsBg);
                continue;
            }
            ImageLoader.getInstance().displayImage(jsonObject.optString("image"), (ImageView) mGroupView.findViewById(moduleImgIds[i]), ImageLoaderConfigs.displayImageOptionsBg);
        }
    }

    public void setMoreType(JSONArray moreType) {
        this.mMoreType = moreType;
    }

    private void onclickStartActivity(final JSONObject jsonObject) {
        // A missing "type" reads as 0 and takes the first branch; types other than 0 and 2 open
        // nothing.
        int type = jsonObject.optInt("type");
        Intent intent = null;
        switch (type) {
            case 0:
                intent = new Intent(mContext, StoreDetailActivity.class);
                intent.putExtra("nativeCode", jsonObject.optInt("nativeCode"));
                intent.putExtra("storeGoods",1);
                // Type 0 turns mMoreType into a string for the new page, so setMoreType must have
                // supplied an array before such a tap.
                intent.putExtra("Data", mMoreType.toString());
                intent.putExtra("advertType", "advertType");
                break;
            case 2:
                intent = new Intent(mContext, StoreGoodsMoreDetailsActivity.class);
                // Type 2 sends "nativeCode" as a string under the "shopId" key, while type 0 sends
                // it as an int.
                intent.putExtra("shopId", jsonObject.optString("nativeCode"));
                intent.putExtra("advertType", "advertType");
                break;
        }

        if(null != intent) {
            mContext.startActivity(intent);
        }
    }

    class OnItemClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            JSONObject jsonObject = null;
            // Maps each group id to list indexes 0, 1 and 2; other ids leave the object null and
            // nothing is opened.
            switch (v.getId()) {
                case R.id.group_1:
                    jsonObject = mModuleList.optJSONObject(0);
                    break;
                case R.id.group_2:
                    jsonObject = mModuleList.optJSONObject(1);
                    break;
                case R.id.group_3:
                    jsonObject = mModuleList.optJSONObject(2);
                    break;
            }
            if(null != mModuleList && null != jsonObject) {
                onclickStartActivity(jsonObject);
            }
        }
    }
}
