/*
 * Runs the life/mall home screen: a pull-to-refresh list whose content is a NewLifeHeader added as
 * its header. A refresh calls refreshDataSource, which starts the MallHomeNewHome task with this
 * fragment as listener. taskFinished stops the refresh, shows failure results as toasts, and for a
 * JSONObject stores and broadcasts the cart count, fills the header and sets the campus label.
 * Event type 2 reloads at once and also flags a refresh for the next onResume. Top-bar clicks open
 * search, the cart or login, and the campus switcher.
 */
package com.zc.hsxy.phaset_unlinkage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elmevia.EventFragment;
import com.priledor.PullToRefreshListView;
import com.model.DataLoader;
import com.model.EventMessage;
import com.model.NewPhaseMessageManager;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.model.UIHelper;
import com.util.ContentAdapter;
import com.zc.hsxy.R;
import com.zc.hsxy.store.activity.CampusSwitchActivity;
import com.zc.hsxy.store.activity.StoreSearchActivity;
import com.zc.hsxy.store.activity.StoreShoppingCarActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewLifeFragment extends EventFragment implements View.OnClickListener {

    private Context mContext;
    private NewLifeHeader mHeader;
    private JSONObject mData;
    @Override
    protected void eventHandle(EventMessage message) {
        // Type 2 requests the data now and sets updataForce, so the next onResume also calls
        // startRefresh.
        if(message.getType()== 2){
            refreshDataSource();
            updataForce=true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=getActivity();
        //添加view
        setContentView(R.layout.fragment_unlinkage_life);
        View view = mMainLayout.findViewById(R.id.group_topbar);
        // 右侧购物车
        view.findViewById(R.id.group_shopcar_num)
                .setOnClickListener(this);
        // 搜索
        view.findViewById(R.id.group_shop_search)
                .setOnClickListener(this);
        // 校区
        mMainLayout.findViewById(R.id.tv_campus_name).setOnClickListener(this);
        // The list and header must exist before the first result arrives, because taskFinished
        // calls mHeader.setData.
        initListView();
    }

    private void initListView() {
        mListView = (PullToRefreshListView) mMainLayout
                .findViewById(R.id.pullto_listview);
        mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshDataSource();
            }
        });


        // The header carries all of the screen's content, so it is added before the adapter is
        // set.
        mHeader =new NewLifeHeader(mContext);
        mListView.addHeaderView(mHeader);
        mListView.setAdapter(new ContentAdapter());
        mListView.setRemoreable(false);
        // Starts the first load as soon as the view is built.
        mListView.startRefresh();
    }

    private void setShopCarNum(){
        // mMainLayout is only available after onCreate has set the content view.
        if(mMainLayout==null){
            return;
        }else{
            // The badge is shown only when logged in and the count stored by taskFinished is
            // non-zero; otherwise it is hidden.
            if(DataLoader.getInstance().isLogin()&&SharedPreferenceHandler.getShopcarNum(mActivity)!=0){  //购物车数量
                try{
                    mMainLayout.findViewById(R.id.tv_shopcar_num).setVisibility(View.VISIBLE);
                    ((TextView)mMainLayout.findViewById(R.id.tv_shopcar_num)).setText(SharedPreferenceHandler.getShopcarNum(mActivity)+"");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else {
                try{
                    mMainLayout.findViewById(R.id.tv_shopcar_num).setVisibility(View.GONE);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

    }

    public void Refresh(){
        mListView.startRefresh();
    }

    public void refreshDataSource(){
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrderMethod_MallHomeNewHome, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setShopCarNum();
        // One-shot flag: it is cleared before refreshing, so each type-2 event causes at most one
        // refresh on resume.
        if (updataForce) {
            updataForce = false;
            mListView.startRefresh();
        }
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
        super.taskFinished(taskType, result, isSuccess);
        // The refresh indicator and the dialog are cleared before the result is checked, so they
        // also end on failure.
        if (mListView != null) {
            mListView.complete();
        }
        removeDialogCustom();
        // A null result stops here, without updating the badge.
        if (result == null) {
            return;
        }
        try {
            // Exception, Error and String results are treated as failures: the message is toasted
            // and the method returns, skipping the badge update at the end.
            if (result instanceof Exception) {
                Toast.makeText(mActivity, ((Exception) result).getMessage(),
                        Toast.LENGTH_SHORT).show();
                return;
            } else if (result instanceof Error) {
                Toast.makeText(mActivity, ((Error) result).getMessage(),
                        Toast.LENGTH_SHORT).show();
                return;
            } else if (result instanceof String) {
                Toast.makeText(mActivity, (String) result, Toast.LENGTH_SHORT)
                        .show();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 首页商品
        if (taskType == TaskType.TaskOrderMethod_MallHomeNewHome) {
            // Any other result type skips the data update, but the badge is still refreshed from
            // the stored count below.
            if (result instanceof JSONObject) {
                mData = (JSONObject) result;
                // A missing "count" is stored as 0, which hides the badge through setShopCarNum.
                SharedPreferenceHandler.saveShopcarNum(mActivity, mData.optInt("count", 0));
                // Sends the cart count as message type 3 so that other listeners can update.
                NewPhaseMessageManager.getInstance().sendMessage(
                        3,
                        mData.optInt("count", 0));

                mHeader.setData(mData);

                // 校区名
                StringBuffer campusName = new StringBuffer(
                        "示例大学");
                // When no campus code is saved yet, the first campusList entry, if any, is taken
                // and persisted as the current campus. Its name is appended to the prefix.
                if (TextUtils.isEmpty(SharedPreferenceHandler.getCampusCode(mContext))) {
                    JSONArray campusArray = mData.optJSONArray("campusList");
                    JSONObject campus = campusArray == null ? null : campusArray.optJSONObject(0);
                    if (campus != null) {
                        SharedPreferenceHandler.saveCampusName(mContext, campus.optString("name"));
                        SharedPreferenceHandler.saveCampusCode(mContext, campus.optString("code"));
                        campusName.append(campus.optString("name"));
                    }
                } else {
                    // After the first save, the stored name is always used, and the newly loaded
                    // campusList is not consulted.
                    campusName.append(SharedPreferenceHandler.getCampusName(mContext));
                }
                ((TextView)mMainLayout.findViewById(R.id.tv_campus_name)).setText(campusName);
            }
            setShopCarNum();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            //跳转搜索界面
            case R.id.group_shop_search:
                startActivity(new Intent(mActivity, StoreSearchActivity.class));
                break;
            //跳转购物车界面
            case R.id.group_shopcar_num:
                // Users who are not logged in are sent to the login screen instead of the cart.
                if (DataLoader.getInstance().isLogin()) {
                    startActivity(new Intent(mActivity, StoreShoppingCarActivity.class));
                } else {
                    UIHelper.presentLoginActivity(mActivity);
                }
                break;
            case R.id.tv_campus_name:
                // The switcher opens only after a result containing campusList has loaded; the
                // list is passed to it as a JSON string.
                if(mData!=null && mData.has("campusList")) {
                    JSONArray campusArray = mData.optJSONArray("campusList");
                    CampusSwitchActivity.StartAct(mContext, campusArray.toString());
                }
                break;
        }
    }


}
