/*
 * Shows a grid of service shortcuts built from a JSON array, followed by one trailing "all
 * services" cell. setData stores the array and the optional campusMore object, then calls
 * initView, which inflates the layout once and attaches a fresh adapter to the grid on every call.
 * The grid shows at most nine data entries plus the trailing cell. Tapping a data cell opens it
 * through DataLoader.openNativeOrThirdWeb, and tapping the trailing cell opens
 * ServicesMoreListActivity. onNotify only takes effect after setData has created an adapter.
 */
package com.zc.hsxy.phaset_unlinkage;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.StaticGridView;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.ServicesMoreListActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页校园服务生活区域
 */
public class HomepageServiceModuleView extends FrameLayout {

    JSONArray mDataList;
    JSONObject mCampusMore;

    StaticGridView mGridView;
    ContentAdapter mAdapter;
    ViewGroup mGroupView;
    private Context mContext;
    public HomepageServiceModuleView(Context context) {
        super(context);
        mContext=context;
    }

    public HomepageServiceModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
    }

    /**
     * Computed on first use and cached in mItemHright: screen width minus dipToPixels(20), divided
     * by five, plus dipToPixels(10). For example, a width of 1080 with conversions of 60 and 30
     * gives (1080-60)/5+30 = 234. The value is not recomputed afterwards.
     */
    private int getItemHeight(Context context){
        if(mItemHright==0){
            mItemHright=(int)((context.getResources().getDisplayMetrics().widthPixels-Utils.dipToPixels(context, 20))/5.0+Utils.dipToPixels(context, 10));
        }
        return mItemHright;
    }
    private int mItemHright=0;

    public void setData(JSONArray data,JSONObject campusMore){
        mDataList=data;
        mCampusMore=campusMore;
        initView(mContext);

    }



    public void onNotify() {
        if(mAdapter!=null){
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Caps the data entries at nine and adds one trailing cell. Four entries give 5 cells. Twelve
     * entries give 10 cells, so entries 9 to 11 are not shown. A null or empty array gives 1,
     * which is only the trailing cell.
     */
    private int getAdapterCount(){
        if(mDataList!=null&&mDataList.length()>0){
            if(mDataList.length()>=9){
                return 10;
            }else{
                return mDataList.length()+1;
            }
        }else{
            return 1;
        }
    }

    private void initView(final Context context) {
        // Inflating with this as root attaches the layout, so it is done only once and repeated
        // setData calls don't stack copies.
        if(mGroupView==null){
            mGroupView=(ViewGroup) View.inflate(context, R.layout.group_unlinkage_homepage_service, this);
        }

        mGridView =(StaticGridView) mGroupView.findViewById(R.id.gridview);
        // A new adapter is built on every setData call; onNotify notifies whichever adapter was
        // attached last.
        mAdapter=new ContentAdapter() {

            @Override
            public int getCount() {
                return getAdapterCount();
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                Log.e("123","position====="+position);
                if(convertView==null){
                    convertView=View.inflate(context, R.layout.itemcell_unlinkage_homepage_service, null);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,  getItemHeight(context)));
                }
                ImageView image_logo=(ImageView) convertView.findViewById(R.id.img);
                image_logo.setBackgroundResource(R.color.transparent);
                // The last position is always the trailing cell, whatever the data length. All
                // earlier positions index mDataList directly.
                if(position==getAdapterCount()-1){
                    // Uses campusMore's image and resourceName only when its image string is
                    // non-empty; otherwise it shows the built-in icon and label.
                    if(mCampusMore!=null&&mCampusMore.optString("image").length()>0){
                        ImageLoader.getInstance().displayImage(mCampusMore.optString("image"), image_logo, ImageLoaderConfigs.displayImageOptionsRoundServices);
                        ((TextView)convertView.findViewById(R.id.tv_name)).setText(mCampusMore.optString("resourceName"));
                    }else{
                        image_logo.setImageResource(R.drawable.home_icon_all);
                        ((TextView)convertView.findViewById(R.id.tv_name)).setText(R.string.unlinkage_homeservice_all);
                    }
                }else{
                    // An entry that is not a JSON object leaves this cell's image and name as they
                    // were.
                    JSONObject object=mDataList.optJSONObject(position);
                    if(object!=null){
                        ImageLoader.getInstance().displayImage(object.optString("image"), image_logo, ImageLoaderConfigs.displayImageOptions);
                        ((TextView)convertView.findViewById(R.id.tv_name)).setText(object.optString("name"));
                    }

                }

                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the same trailing-cell rule as getView. The trailing cell always
                        // opens the full list, passing the string resource id as the int "title"
                        // extra, and ignores campusMore.
                        if(position==getCount()-1){
                            Intent itemIntent = new Intent(context, ServicesMoreListActivity.class);
                            itemIntent.putExtra("title", R.string.unlinkage_homeservice_all);
                            itemIntent.putExtra("hotType", "1");
                            context.startActivity(itemIntent);
                        }else{
                            // mDataList is read again at click time, so these checks cover data
                            // replaced by a later setData.
                            if(mDataList==null||mDataList.length()==0){
                                return;
                            }
                            JSONObject object=mDataList.optJSONObject(position);
                            if(object==null){
                                return;
                            }
                            DataLoader.getInstance().openNativeOrThirdWeb(context, object,false);
                        }


                    }
                });

                return convertView;
            }

        };



        mGridView.setAdapter(mAdapter);


    }
}
