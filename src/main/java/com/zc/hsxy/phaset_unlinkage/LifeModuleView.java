/*
 * Shows a block with a header area sized from the screen width and three clickable groups, each
 * with an image. setModuleList loads the images for groups 1 to 3 from array indices 1 to 3; index
 * 0 is not used here. setGoodsTypeList only stores its array. A click on group N opens
 * StoreDetailActivity with module N's nativeCode and the goods type list as a JSON string. Clicks
 * do nothing until setModuleList has received a non-empty array, and they also need a non-empty
 * goods type list.
 */
package com.zc.hsxy.phaset_unlinkage;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.zc.hsxy.R;
import com.zc.hsxy.store.activity.StoreDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class LifeModuleView extends FrameLayout {
    Context mContext;

    public LifeModuleView(Context context) {
        super(context);
        initView(context);
    }

    public LifeModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LifeModuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    ViewGroup mGroupView;
    /**
     * Both arrays are indexed 1 to 3 to match positions in the module array; slot 0 is a
     * placeholder that the loops never read.
     */
    public static final  Integer[] groupIds=new Integer[]{0,R.id.group_1,R.id.group_2,R.id.group_3};
    public static final  Integer[] moduleImgIds=new Integer[]{0,R.id.image_1,R.id.image_2,R.id.image_3};

    private void initView(Context context) {
        mContext=context;
        mGroupView = (ViewGroup) View.inflate(context, R.layout.group_unlinkage_life_module, this);


        // The cast requires group_0's parent in the layout to be a FrameLayout.
        FrameLayout.LayoutParams params = (LayoutParams)mGroupView.findViewById(R.id.group_0).getLayoutParams();
        // The height is the width divided by 2.450980392156863, so 1080 px gives 440.64, which is
        // truncated to 440.
        params.height = (int)(context.getResources().getDisplayMetrics().widthPixels/2.450980392156863);
        mGroupView.findViewById(R.id.group_0).setLayoutParams(params);

        // One listener instance per group. It reads mModuleList and mGoodsTypeList at click time,
        // so the setters may be called in either order.
        for(int i=1;i<4;i++){
            mGroupView.findViewById(groupIds[i]).setOnClickListener(new OnItemClick());
        }
    }

    JSONArray mModuleList;
    JSONArray mGoodsTypeList;

    public void setGoodsTypeList(JSONArray dataArray){
        mGoodsTypeList=dataArray;
    }

    public void setModuleList(JSONArray dataArray){
        // A null or empty array changes nothing: the previous images and mModuleList stay.
        if(dataArray==null||dataArray.length()==0){
            return;
        }
        mModuleList=dataArray;
        for(int i=1;i<4;i++){
            // Slots past the end of the array receive an empty URL with the background options.
            // With two entries, slot 1 loads index 1 while slots 2 and 3 get the empty URL.
            if(i>dataArray.length()-1){
                ImageLoader.getInstance().displayImage("", (ImageView)mGroupView.findViewById(moduleImgIds[i]), ImageLoaderConfigs.displayImageOptionsBg);
            }else {
                JSONObject object=dataArray.optJSONObject(i);
                if(object==null){
                    ImageLoader.getInstance().displayImage("", (ImageView)mGroupView.findViewById(moduleImgIds[i]), ImageLoaderConfigs.displayImageOptionsBg);
                }else{
                    ImageLoader.getInstance().displayImage(object.optString("image"), (ImageView)mGroupView.findViewById(moduleImgIds[i]), ImageLoaderConfigs.displayImageOptionsBg);
                }
            }

        }

    }

    /**
     * Handles all three groups and chooses the module by view id.
     */
    class OnItemClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            // 模块数据尚未加载
            if(mModuleList==null){
                return;
            }
            // Each case reads the module at the same index as its group number.
            switch (v.getId()){
                case R.id.group_1:{
                    JSONObject item = mModuleList.optJSONObject(1);
                    // Nothing opens if the module entry is not a JSON object or the goods type
                    // list is null or empty.
                    if(item!=null&&mGoodsTypeList!=null&&mGoodsTypeList.length()>0){
                        Intent intent = new Intent(mContext, StoreDetailActivity.class);
                        intent.putExtra("nativeCode", item.optInt("nativeCode"));
                        intent.putExtra("storeGoods", 1);
                        intent.putExtra("Data", mGoodsTypeList.toString());
                        mContext.startActivity(intent);
                    }
                }
                    break;
                case R.id.group_2:{
                    JSONObject item = mModuleList.optJSONObject(2);
                    if(item!=null&&mGoodsTypeList!=null&&mGoodsTypeList.length()>0){
                        Intent intent = new Intent(mContext, StoreDetailActivity.class);
                        intent.putExtra("nativeCode", item.optInt("nativeCode"));
                        intent.putExtra("storeGoods", 1);
                        intent.putExtra("Data", mGoodsTypeList.toString());
                        mContext.startActivity(intent);
                    }
                }
                    break;
                case R.id.group_3:{
                    JSONObject item = mModuleList.optJSONObject(3);
                    if(item!=null&&mGoodsTypeList!=null&&mGoodsTypeList.length()>0){
                        Intent intent = new Intent(mContext, StoreDetailActivity.class);
                        intent.putExtra("nativeCode", item.optInt("nativeCode"));
                        intent.putExtra("storeGoods", 1);
                        intent.putExtra("Data", mGoodsTypeList.toString());
                        mContext.startActivity(intent);
                    }
                }
                    break;
            }

        }

    }
}
