/*
 * Shows a grid of activity-module entries from a JSONArray, with one cell per element showing its
 * image and name. Tapping a cell opens StoreHotListActivity with that element's id. setData swaps
 * the array and notifies the adapter; until then the grid has no cells.
 */
package com.zc.hsxy.mall.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.StaticGridView;
import com.zc.hsxy.R;
import com.zc.hsxy.store.activity.StoreHotListActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class TakeawayModuleView extends FrameLayout {

    ContentAdapter mGridAdapter;
    StaticGridView mGridView;
    Context mContext;
    ViewGroup mGroupView;
    /**
     * Read directly by the adapter and the click listener; null until setData is called.
     */
    JSONArray mDataList;

    public TakeawayModuleView(Context context) {
        super(context);
        initView(context);
    }

    public TakeawayModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TakeawayModuleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        mGroupView = (ViewGroup) View.inflate(context, R.layout.view_takeaway_module, this);
        mGridView = mGroupView.findViewById(R.id.gridview);

        mGridAdapter = new ContentAdapter() {
            @Override
            public int getCount() {
                // Returns zero for a null or empty array, so the grid draws nothing before
                // setData.
                if (mDataList != null && mDataList.length() > 0) {
                    return mDataList.length();
                }
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                // A recycled cell is reused; only a missing one is inflated.
                if (view == null) {
                    view = ViewGroup.inflate(mContext, R.layout.itemcell_takeaway_module, null);
                }

                 // optJSONObject gives null for a non-object element, and the cell then keeps
                 // whatever it showed before.
                 JSONObject object = mDataList.optJSONObject(position);
                if (object != null) {
                    // Missing image or name keys fall back to optString's default instead of
                    // throwing.
                    ImageLoader.getInstance().displayImage(object.optString("image"), (ImageView) view.findViewById(R.id.img), ImageLoaderConfigs.displayImageOptionsRoundServices  );
                    TextView title = view.findViewById(R.id.tv_name);
                    title.setText(object.optString("name"));
                }

                return view;
            }
        };
        mGridView.setAdapter(mGridAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject object=mDataList.optJSONObject(position);
                if (object != null) {
                    Intent intent = new Intent(mContext, StoreHotListActivity.class);
                    // optInt yields 0 when the element has no usable id.
                    intent.putExtra("id", object.optInt("id"));
                    mContext.startActivity(intent);
                }
            }
        });
    }

    public void setData(JSONArray dataList) {
        mDataList=dataList;
        // Notifying makes the grid call getCount again, so it picks up the new array's length.
        mGridAdapter.notifyDataSetChanged();
    }

}
