/*
 * Lets repair staff report the outcome of a repair order, optionally with up to three photos. init
 * reads the order id, hands it to the staff item view and sets the upload resource type. setup
 * then shows the photo grid and submit button for statuses 5, 6 and 9 while no maintenance images
 * exist. Pressing submit starts the photo upload when Bimp.base64Arr holds images, or calls
 * startSend directly otherwise; startSend posts the status, remark and any paths in
 * mUpLoadPathList. A successful submit broadcasts event 64 and closes the screen, while a
 * successful return from AddRepairCostActivity refetches the order.
 */
package com.zc.hsxy.repair_moudel;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.priledor.photoalbum.Bimp;
import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.util.StaticGridView;
import com.zc.hsxy.R;
import com.zc.hsxy.repair_moudel.model.GetRepairOrderResultBean;
import com.zc.hsxy.repair_moudel.view.CommonRepairOrderView;
import com.zc.hsxy.repair_moudel.view.RepairStaffItemView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairOrderStaffActivity extends RepairOrderActivity implements View.OnClickListener {
    private RepairStaffItemView mRepairStaffItemView;
    private LinearLayout mLlUploadImg;
    private Button mBtnSubmit;
    private JSONObject mSubmitObj;

    public static void StartRepairOrderStaffActivity(String dataStr, Context context) {
        Intent intent = new Intent(context, RepairOrderStaffActivity.class);
        intent.putExtra("id", dataStr);
        context.startActivity(intent);
    }

    @Override
    protected void init() {
        mCommonRepairOrderView = (CommonRepairOrderView) findViewById(R.id.commonRepairOrderView);
        mRepairStaffItemView = (RepairStaffItemView) findViewById(R.id.repairStaffItemView);
        mLlUploadImg = (LinearLayout) findViewById(R.id.ll_upload_img);
        mGridView = (StaticGridView) findViewById(R.id.gv_Pics);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mId = getIntent().getStringExtra("id");
        // The item view receives the id here, before any order data arrives in setup.
        mRepairStaffItemView.setId(mId);
        mUploadingResourceType = "106";
        mBtnSubmit.setOnClickListener(this);
    }

    @Override
    protected void setupLayoutSubview() {
    }

    @Override
    protected void setup(GetRepairOrderResultBean mBean) {
        GetRepairOrderResultBean.RepairOrderBean repairOrderBean = mBean.getRepairOrder();
        mRepairStaffItemView.setView(mBean);
        // parseInt throws on non-numeric status text. Statuses other than 5, 6 and 9 leave the
        // photo area and submit button as the layout defines them.
        int status = Integer.parseInt(repairOrderBean.getRepairStatus());
        switch (status) {
            case 5:
            case 6:
            case 9:
                // A null image list means nothing has been reported yet, so photos can be added
                // and submitted; once images exist the button is hidden.
                if (repairOrderBean.getMaintainImgs() == null) {
                    setUploadImgVisible();
                    mBtnSubmit.setVisibility(View.VISIBLE);
                } else {
                    mBtnSubmit.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    private void setUploadImgVisible() {
        mLlUploadImg.setVisibility(View.VISIBLE);
        // A new adapter is built each time this runs, limited to 3 images laid out in 3 columns,
        // before initStaticGridView is called.
        mAdapter = new UpLoadingImgActivity.GridAdapter(mContext);
        mAdapter.setImgMaxSize(3);
        mAdapter.setColums(3);
        mAdapter.update();
        initStaticGridView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case AddRepairCostActivity.ADD_REPAIR_COST_ACT_REQUEST_CODE:
                        // Only a RESULT_OK reply to AddRepairCostActivity's request code refetches
                        // the order by mId; cancelled results and other request codes change
                        // nothing.
                        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetRepairOrder, DataLoader.getInstance().getRepairOrderParams(mId), this);
                        break;
                }
                break;
        }
    }

    @Override
    public void taskStarted(TaskType taskType) {
        super.taskStarted(taskType);
        // Photo upload tasks start without the progress dialog; every other task shows it.
        switch (taskType) {
            case TaskOrMethod_UserUploadPhoto:
                break;
            default:
                showDialogCustom(1001);
                break;
        }
    }

    @Override
    public void startSend() {
        mSubmitObj = new JSONObject();
        try {
            // With a null or empty path list the maintainImgs key is left out entirely rather than
            // sent as an empty array.
            if (mUpLoadPathList != null && mUpLoadPathList.size() > 0) {
                JSONArray imgArray = new JSONArray();
                for (int i = 0; i < mUpLoadPathList.size(); i++) {
                    imgArray.put(mUpLoadPathList.get(i));
                }
                mSubmitObj.putOpt("maintainImgs", imgArray);
            }
            mSubmitObj.putOpt("orderId", mId);
            mSubmitObj.putOpt("repairStatus", mRepairStaffItemView.getStatusType());
            mSubmitObj.putOpt("repairRemark", mRepairStaffItemView.getRepairRemark());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showDialogCustom(1001);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SubmitRepairStatus, DataLoader.getInstance().repairSubmitOnlineRepair(mSubmitObj.toString()), this);
    }

    @Override
    protected void taskSucceed(TaskType taskType, JSONObject jsonObject) {
        super.taskSucceed(taskType, jsonObject);
        switch (taskType) {
            case TaskOrMethod_SubmitRepairStatus:
                // A null reply shows nothing and keeps the screen open.
                if (jsonObject != null) {
                    Toast.makeText(mContext, R.string.submit_success, Toast.LENGTH_LONG).show();
                    EventManager.getInstance().sendMessage(64);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Pending images in the shared Bimp.base64Arr send the flow through startUpload
                // first. With none, the status goes out straight away, without maintainImgs unless
                // mUpLoadPathList already has paths.
                if (Bimp.base64Arr != null && Bimp.base64Arr.size() > 0) {
                    showDialogCustom(1001);
                    startUpload();
                } else {
                    showDialogCustom(1001);
                    startSend();
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_repair_order_staff;
    }
}
