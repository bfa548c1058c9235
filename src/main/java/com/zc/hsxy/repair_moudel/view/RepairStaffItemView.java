/*
 * Renders one repair order card for staff and collects the staff member's edits to it. setView
 * reads the order's status and money and runs showPublishPay to toggle the cost and payment
 * sections. Each status case then overrides text and visibility, and statuses 5, 6 and 9 also call
 * showImg to fill three fixed photo slots. Clicking the status row opens a picker that writes its
 * choice into mTvRepairStatus2 and mStatusType, which getStatusType and getRepairRemark later read
 * back for callers. The edit and add-cost links open AddRepairCostActivity with the id given
 * through setId.
 */
package com.zc.hsxy.repair_moudel.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPopupWindow;
import com.priledor.photoview.PhotoViewer;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.zc.hsxy.R;
import com.zc.hsxy.repair_moudel.AddRepairCostActivity;
import com.zc.hsxy.repair_moudel.RepairOrderStaffActivity;
import com.zc.hsxy.repair_moudel.model.GetRepairOrderResultBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as its own click listener for the status row, the edit link and the add link; onClick tells
 * them apart by view id.
 */
public class RepairStaffItemView extends LinearLayout implements View.OnClickListener{

    private LinearLayout mLlRepairCost, mLlUnPay, mLlFairDetail, mLlRepairStatus;
    private ImageView mIvImg1, mIvImg2, mIvImg3, mIvRepairStatusArrow;
    private LinearLayout mLlImg, mLlEvaluate, mLlPayStatus, mLlEvaluateScore;
    private TextView mTvRepairMoney, mTvPayStatus, mTvEdit, mTvClickToAdd,
                    mTvRepairRemark, mTvPayTime, mTvRepairStatus1, mTvRepairStatus2,
                    mTvRepairFair, mTvRepairEvaluate, mTvCostItem;
    private EditText mEtRepairRemark;
    private Context mContext;
    /**
     * True when the order's type is 1. It is set in setView before showPublishPay reads it, and it
     * is passed on to AddRepairCostActivity.
     */
    private boolean mIsFree;
    /**
     * Created on the first status-row click and reused afterwards; its picker list and listeners
     * are replaced every time it opens.
     */
    private OptionsPopupWindow mOptionsPopup;
    /**
     * Stays -1 until setView runs, then holds the order's status code. Picker choices overwrite it
     * with 2, 5, 6 or 9, and both showPublishPay and showDormSelectWindow compare it with 4.
     */
    private int mStatusType = -1;
    private GetRepairOrderResultBean.RepairOrderBean mRepairOrderBean;
    /**
     * The order's remark from setView, replaced by getRepairRemark whenever the visible edit box
     * holds non-blank text.
     */
    private String mRemark;
    /**
     * Order id given by setId and forwarded to AddRepairCostActivity; it stays null if setId is
     * never called.
     */
    private String mId;

    public RepairStaffItemView(Context context, AttributeSet set){
        super(context, set);
        // Inflating with this view as root attaches the layout's children directly, so the
        // findViewById calls in initView find them.
        LayoutInflater.from(context).inflate(R.layout.item_repair_staff, this);
        initView();
        this.mContext = context;
    }

    private void initView(){
        mLlRepairCost = (LinearLayout) findViewById(R.id.ll_repair_cost);
        mLlUnPay = (LinearLayout) findViewById(R.id.ll_un_pay);
        mTvRepairFair = (TextView) findViewById(R.id.tv_repair_fair);
        mTvClickToAdd = (TextView) findViewById(R.id.tv_click_to_add);
        mLlFairDetail = (LinearLayout) findViewById(R.id.ll_fair_detail);
        mTvEdit = (TextView) findViewById(R.id.tv_edit);
        mTvCostItem = (TextView) findViewById(R.id.tv_cost_item);
        mTvRepairMoney = (TextView) findViewById(R.id.tv_repair_money);
        mTvPayStatus = (TextView) findViewById(R.id.tv_pay_status);
        mTvPayTime = (TextView) findViewById(R.id.tv_pay_time);
        mLlRepairStatus = (LinearLayout) findViewById(R.id.ll_repair_status);
        mTvRepairStatus1 = (TextView) findViewById(R.id.tv_repair_status1);
        mTvRepairStatus2 = (TextView) findViewById(R.id.tv_repair_status2);
        mIvRepairStatusArrow = (ImageView) findViewById(R.id.iv_repair_status_arrow);
        mEtRepairRemark = (EditText) findViewById(R.id.et_repair_remark);
        mTvRepairRemark = (TextView) findViewById(R.id.tv_repair_remark);
        mLlImg = (LinearLayout) findViewById(R.id.ll_img);
        mIvImg1 = (ImageView) findViewById(R.id.iv_img1);
        mIvImg2 = (ImageView) findViewById(R.id.iv_img2);
        mIvImg3 = (ImageView) findViewById(R.id.iv_img3);
        mLlEvaluate = (LinearLayout) findViewById(R.id.ll_evaluate);
        mLlEvaluateScore = (LinearLayout) findViewById(R.id.ll_evaluate_score);
        mTvRepairEvaluate = (TextView) findViewById(R.id.tv_repair_evaluate);
        mLlPayStatus = (LinearLayout) findViewById(R.id.ll_pay_status);
        // Only these three views handle clicks here; the photo slots get their own listeners in
        // showImg.
        mTvClickToAdd.setOnClickListener(this);
        mLlRepairStatus.setOnClickListener(this);
        mTvEdit.setOnClickListener(this);
    }

    public void setId(String id){
        mId = id;
    }

    /**
     * Fills the card from one result. The repair status must be a numeric string, or parseInt
     * throws. Only statuses 0–6 and 9 change the layout; any other value leaves the inflated
     * defaults. Every case calls showPublishPay first, so the order's money must be empty or parse
     * as a float.
     */
    public void setView(GetRepairOrderResultBean result){

        GetRepairOrderResultBean.RepairOrderBean ro = result.getRepairOrder();
        // Computed before the switch because showPublishPay, which every case calls first, reads
        // it.
        mIsFree = ro.getType() == 1;
        mRepairOrderBean = ro;
        mRemark = ro.getRepairRemark();
        int status = Integer.parseInt(ro.getRepairStatus());
        // Stored before the switch because showPublishPay shows the edit link only when this is
        // below 4.
        mStatusType = status;


        switch(status){
            case 0:
                showPublishPay(result);
                // An empty money string shows "0.00" in both the money and fair lines; otherwise
                // the raw string goes into both formats unchanged, e.g. "12.5" stays "12.5".
                if (TextUtils.isEmpty(ro.getMoney())) {
                    mTvRepairMoney.setText(String.format(mContext.getString(R.string.repair_money), "0.00"));
                    mTvRepairFair.setText(String.format(mContext.getString(R.string.repair_fair), "0.00"));
                }else {
                    mTvRepairMoney.setText(String.format(mContext.getString(R.string.repair_money), ro.getMoney()));
                    mTvRepairFair.setText(String.format(mContext.getString(R.string.repair_fair), ro.getMoney()));
                }
                break;

            case 1:
                showPublishPay(result);
                mTvPayStatus.setText(R.string.wait_pay);
                if (TextUtils.isEmpty(ro.getMoney())) {
                    mTvRepairMoney.setText(String.format(mContext.getString(R.string.repair_money), "0.00"));
                    mTvRepairFair.setText(String.format(mContext.getString(R.string.repair_fair), "0.00"));
                }else {
                    mTvRepairMoney.setText(String.format(mContext.getString(R.string.repair_money), ro.getMoney()));
                    mTvRepairFair.setText(String.format(mContext.getString(R.string.repair_fair), ro.getMoney()));
                }
                break;

            case 2:
                showPublishPay(result);
                // Status 2 puts the R.string.delay text in the status label and loads the saved
                // remark into the edit box so it can be revised.
                mTvRepairStatus2.setText(R.string.delay);
                mEtRepairRemark.setText(ro.getRepairRemark());
                if (TextUtils.isEmpty(ro.getMoney())) {
                    mTvRepairMoney.setText(String.format(mContext.getString(R.string.repair_money), "0.00"));
                    mTvRepairFair.setText(String.format(mContext.getString(R.string.repair_fair), "0.00"));
                }else {
                    mTvRepairMoney.setText(String.format(mContext.getString(R.string.repair_money), ro.getMoney()));
                    mTvRepairFair.setText(String.format(mContext.getString(R.string.repair_fair), ro.getMoney()));
                }
                break;

            case 3:
                showPublishPay(result);
                // Only money exactly "0" hides the whole cost block; any other string, e.g.
                // "0.00", shows the detail and the edit link. This runs after showPublishPay, so
                // it overrides what that method set.
                if (ro.getMoney().equals("0")){
                    mLlRepairCost.setVisibility(View.GONE);
                }else {
                    mLlFairDetail.setVisibility(View.VISIBLE);
                    mTvEdit.setVisibility(View.VISIBLE);
                }
                mTvPayTime.setVisibility(View.GONE);
                mTvPayStatus.setText(R.string.wait_pay);
                mTvCostItem.setText(String.format(mContext.getString(R.string.cost_item), ro.getMoneyRemark()));
                mTvRepairMoney.setText(String.format(mContext.getString(R.string.repair_money), String.valueOf(ro.getMoney())));
                break;

            case 4:
                showPublishPay(result);
                if (ro.getMoney().equals("0")){
                    mLlRepairCost.setVisibility(View.GONE);
                }else {
                    mLlFairDetail.setVisibility(View.VISIBLE);
                }
                mTvPayTime.setVisibility(View.VISIBLE);
                mLlImg.setVisibility(View.VISIBLE);
                mTvPayStatus.setText(R.string.payed);
                mTvPayTime.setText(String.format(mContext.getString(R.string.pay_time2),ro.getPaymentDate()));
                mTvCostItem.setText(String.format(mContext.getString(R.string.cost_item), ro.getMoneyRemark()));
                mTvRepairMoney.setText(String.format(mContext.getString(R.string.repair_money), String.valueOf(ro.getMoney())));
                mLlImg.setVisibility(View.GONE);
                break;

            case 5:
                showPublishPay(result);
                // Finished orders lock the status row so the picker can't be opened from it.
                mLlRepairStatus.setEnabled(false);
                mLlRepairStatus.setClickable(false);
                mLlUnPay.setVisibility(View.GONE);
                if (ro.getMoney().equals("0")){
                    mLlRepairCost.setVisibility(View.GONE);
                }else{
                    mLlFairDetail.setVisibility(View.VISIBLE);
                }
                mTvCostItem.setText(String.format(mContext.getString(R.string.cost_item), ro.getMoneyRemark()));
                mTvRepairMoney.setText(String.format(mContext.getString(R.string.repair_money), String.valueOf(ro.getMoney())));
                // From status 5 on, the remark shows as read-only text instead of the edit box, so
                // getRepairRemark keeps returning mRemark.
                mEtRepairRemark.setVisibility(View.GONE);
                mIvRepairStatusArrow.setVisibility(View.GONE);
                mTvRepairStatus1.setText(String.format(mContext.getString(R.string.repair_state_format), mContext.getString(R.string.finished2)));
                mLlRepairStatus.setVisibility(View.VISIBLE);
                mTvPayTime.setText(String.format(mContext.getString(R.string.pay_time2),ro.getPaymentDate()));
                mTvPayStatus.setText(R.string.payed);

                // A blank remark hides the remark line rather than showing an empty format.
                if (TextUtils.isEmpty(ro.getRepairRemark())) {
                    mTvRepairRemark.setVisibility(View.GONE);
                } else {
                    mTvRepairRemark.setText(String.format(mContext.getString(R.string.repair_desc_format),String.valueOf(ro.getRepairRemark())));
                }
                showImg(ro);
                break;

            // 6: 已完成, 9: 已转其他部门处理
            case 6:
            case 9:
                showPublishPay(result);
                mLlRepairStatus.setEnabled(false);
                mLlRepairStatus.setClickable(false);
                mLlUnPay.setVisibility(View.GONE);
                if (ro.getMoney().equals("0")){
                    mLlRepairCost.setVisibility(View.GONE);
                }else{
                    mLlFairDetail.setVisibility(View.VISIBLE);
                }


                mTvCostItem.setText(String.format(mContext.getString(R.string.cost_item), ro.getMoneyRemark()));
                mTvRepairMoney.setText(String.format(mContext.getString(R.string.repair_money), String.valueOf(ro.getMoney())));
                mEtRepairRemark.setVisibility(View.GONE);
                mIvRepairStatusArrow.setVisibility(View.GONE);
                // Cases 6 and 9 share this branch; mStatusType, set from the same status above,
                // tells them apart for the label.
                if (mStatusType == 6) {
                    mTvRepairStatus1.setText(String.format(mContext.getString(R.string.repair_state_format), mContext.getString(R.string.finished2)));
                }else{
                    mTvRepairStatus1.setText(String.format(mContext.getString(R.string.repair_state_format), mContext.getString(R.string.turn_to_other)));
                }
                mLlRepairStatus.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(ro.getRepairRemark())) {
                    mTvRepairRemark.setVisibility(View.GONE);
                } else {
                    mTvRepairRemark.setText(String.format(mContext.getString(R.string.repair_desc_format),String.valueOf(ro.getRepairRemark())));
                }
                mTvRepairEvaluate.setText(String.format(mContext.getString(R.string.repair_evaluate_format),ro.getEvaluateContext()));
                mTvPayTime.setText(String.format(mContext.getString(R.string.pay_time2),ro.getPaymentDate()));
                mTvPayStatus.setText(R.string.payed);

                // Stars are drawn only for type-1 orders with a score; the score string is checked
                // against the literal "null" as well as against empty before parseInt.
                if (ro.getType() == 1 && (!ro.getEvaluate().equals("null")) && (!TextUtils.isEmpty(ro.getEvaluate()))){
                    mLlEvaluate.setVisibility(View.VISIBLE);
                    int score = Integer.parseInt(ro.getEvaluate());
                    // Adds one star image per point, each with 10 px right padding; e.g. "4" adds
                    // four stars to mLlEvaluateScore.
                    for (int i = 0; i < score; i++){
                        ImageView iv = new ImageView(mContext);
                        iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_start));
                        iv.setPadding(0, 0, 10, 0);
                        mLlEvaluateScore.addView(iv);
                    }

                }
                showImg(ro);
                break;

        }

    }

    private void showPublishPay(GetRepairOrderResultBean result){
        // Empty money counts as 0; a non-numeric string makes Float.valueOf throw
        // NumberFormatException.
        float money = TextUtils.isEmpty(result.getRepairOrder().getMoney()) ? 0 : Float.valueOf(result.getRepairOrder().getMoney());
        mTvPayTime.setVisibility(View.GONE);
        // The pay time starts hidden and shows only for status "6"; the calling case may change it
        // again afterwards.
        if (result.getRepairOrder().getRepairStatus().equals("6")){
            mTvPayTime.setVisibility(View.VISIBLE);
        }
        // Non-empty items show the cost detail and hide the unpaid prompt; null or empty items do
        // the reverse.
        if (result.getItems() != null && result.getItems().size() > 0){
            mLlUnPay.setVisibility(View.GONE);
            mLlFairDetail.setVisibility(View.VISIBLE);
            if (mIsFree) {
                //是免费
                mLlPayStatus.setVisibility(View.VISIBLE);
                mTvRepairMoney.setVisibility(View.VISIBLE);
            }else{
                //不是免费
                mLlPayStatus.setVisibility(View.GONE);
                mTvRepairMoney.setVisibility(View.GONE);
            }
            // Money decides last and overrides the free check. With money 0 the amount, pay status
            // and pay time are hidden, and any non-zero amount shows the amount and pay status
            // whatever mIsFree holds.
            if (money == 0){
                mTvRepairMoney.setVisibility(View.GONE);
                mLlPayStatus.setVisibility(View.GONE);
                mTvPayTime.setVisibility(View.GONE);
            }else{
                mTvRepairMoney.setVisibility(View.VISIBLE);
                mLlPayStatus.setVisibility(View.VISIBLE);
            }
            // The edit link is only switched on here, for statuses below 4; this method never
            // hides it.
            if (mStatusType < 4){
                mTvEdit.setVisibility(View.VISIBLE);
            }
            mTvCostItem.setText(String.format(mContext.getString(R.string.cost_item), result.getRepairOrder().getMoneyRemark()));
        }else if (result.getItems() == null || result.getItems().size() <= 0) {
            mLlUnPay.setVisibility(View.VISIBLE);
            mLlFairDetail.setVisibility(View.GONE);
        }
    }

    private void showImg(GetRepairOrderResultBean.RepairOrderBean ro) {
        // Maintenance images arrive as one comma-separated string of URLs; an empty string hides
        // the photo row.
        if (TextUtils.isEmpty(ro.getMaintainImgs())) {
            mLlImg.setVisibility(View.GONE);
        } else {
            mLlImg.setVisibility(View.VISIBLE);
            final List<ImageView> ivList = new ArrayList<>();
            ivList.add(mIvImg1);
            ivList.add(mIvImg2);
            ivList.add(mIvImg3);
            // Each URL fills the slot with the same index; e.g. "a,b" fills mIvImg1 and mIvImg2
            // and leaves mIvImg3 as inflated.
            String[] imgArr = ro.getMaintainImgs().split(",");
            final List<String> urls = Arrays.asList(imgArr);
            for (int i = 0; i < imgArr.length; i++) {
                ImageView img = ivList.get(i);
                img.setVisibility(View.VISIBLE);
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.getInstance().displayImage(imgArr[i], img, ImageLoaderConfigs.displayImageOptionsRoundCenter5);

                // The index tag lets the click handler open the viewer at the tapped photo, with
                // the full URL list passed as a new ArrayList.
                img.setTag(i);
                img.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ImageView clickImg = (ImageView) view;
                        PhotoViewer pv = new PhotoViewer(mContext, (Integer) clickImg.getTag());
                        pv.setOnlineImgList(new ArrayList<>(urls));
                        pv.showPhotoViewer(RepairStaffItemView.this);
                    }
                });
            }
        }
    }

    /**
     * Orders whose mStatusType is 4 get two choices and any other value gets three, with "推迟"
     * first. An earlier pick may already have changed mStatusType from the order's status.
     */
    private void showDormSelectWindow() {
        final List<String> statusStrList = new ArrayList<>();
        if (mStatusType != 4) {
            statusStrList.add("推迟");

        }

        statusStrList.add("已完成");
        statusStrList.add("已转相关部门处理");

        if (mOptionsPopup == null) {
            mOptionsPopup = new OptionsPopupWindow(mContext);
        }
        mOptionsPopup.setPicker(statusStrList);
        mOptionsPopup.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3) {
                // The list size tells which list is showing, so the same index maps to different
                // codes. With three items 0→2, 1→5 or 6 and 2→9; with two items 0→5 or 6 and 1→9.
                // It picks 5 when the order's isFree string equals "true", and 6 otherwise.
                switch (options1) {
                    case 0:
                        if (statusStrList.size() == 3){
                            mStatusType = 2;
                        }else{
                            if (mRepairOrderBean.getIsFree().equals("true")){
                                mStatusType = 5;
                            }else{
                                mStatusType = 6;
                            }
                        }
                        break;
                    case 1:
                        if (statusStrList.size() == 3){
                            if (mRepairOrderBean.getIsFree().equals("true")){
                                mStatusType = 5;
                            }else{
                                mStatusType = 6;
                            }
                        }else{
                            mStatusType = 9;
                        }
                        break;
                    case 2:
                        mStatusType = 9;
                        break;
                    default:
                        mStatusType = 2;
                        break;
                }

                // The chosen text becomes the label that getStatusType reads back, so it must
                // match the literals compared there.
                mTvRepairStatus2.setText(statusStrList.get(options1));
                mOptionsPopup.dismiss();
            }
        });

        mOptionsPopup.setOnOptionsCancelListener(new OptionsPopupWindow.OnOptionsCancelListener() {
            @Override
            public void onOptionsCancel() {
                mOptionsPopup.dismiss();
            }
        });

        // Shows the picker at the bottom of the window this view is attached to.
        mOptionsPopup.showAtLocation(this, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Returns the trimmed edit-box text, saving it into mRemark, when the box is visible and not
     * blank. Otherwise it returns the last saved remark, so clearing the box does not clear the
     * result.
     */
    public String getRepairRemark(){

        if (mEtRepairRemark.getVisibility() == View.VISIBLE){
            if (!TextUtils.isEmpty(mEtRepairRemark.getText().toString().trim())){
                mRemark = mEtRepairRemark.getText().toString().trim();
            }
        }
        return mRemark;
    }

    /**
     * The label text takes priority over the value the picker stored: "已完成" yields 5 or 6 as the
     * picker does, "推迟" 2 and "已转相关部门处理" 9. Only a label matching none of these returns
     * mStatusType unchanged.
     */
    public int getStatusType(){
        if (mTvRepairStatus2.getText().toString().trim().equals("已完成")){
            mStatusType = mRepairOrderBean.getIsFree().equals("true") ? 5 : 6;
        }else if (mTvRepairStatus2.getText().toString().trim().equals("推迟")){
            mStatusType = 2;
        }else if(mTvRepairStatus2.getText().toString().trim().equals("已转相关部门处理")){
            mStatusType = 9;
        }
        return mStatusType;
    }

    @Override
    public void onClick(View view) {
        // Both cost links cast mContext to RepairOrderStaffActivity, so this view must be created
        // with that activity as its context. They send the same id, trimmed edit-box text and free
        // flag, and differ only in the last argument: true for the edit link, false for the add
        // link.
        switch (view.getId()){
            case R.id.ll_repair_status:
                showDormSelectWindow();
                break;

            case R.id.tv_edit:
                String remark = mEtRepairRemark.getText().toString().trim();
                AddRepairCostActivity.StartAddRepairCostActivity((RepairOrderStaffActivity) mContext, mId, remark, mIsFree, true);
                break;

            case R.id.tv_click_to_add:
                String remark2 = mEtRepairRemark.getText().toString().trim();
                AddRepairCostActivity.StartAddRepairCostActivity((RepairOrderStaffActivity) mContext, mId, remark2, mIsFree, false);
                break;
        }
    }
}
