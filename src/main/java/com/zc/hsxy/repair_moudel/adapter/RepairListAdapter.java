/*
 * Renders repair orders held in a JSONArray, one JSONObject per row, showing the area icon, room,
 * times, fault text, status, assigned staff, urgency and star rating. The owner sets it up through
 * the setters (status labels, management mode, multi-select, sub-type, listener) and then calls
 * setListData, which refreshes the list. getView writes the current sub-type and the multi-select
 * state back into each row's JSON object, so the objects passed to RepairListListener carry both.
 * setOrderStatus and setListListener must be set before rows are drawn, since getView indexes the
 * status array and row clicks call the listener.
 */
package com.zc.hsxy.repair_moudel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.adapter.MyBaseAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairListAdapter extends MyBaseAdapter {
    private String mCurrentSubType;
    private JSONArray listData = new JSONArray();
    private RepairListListener listListener;
    private boolean isManage = false;
    private boolean isSelectMore = false;
    private String[] orderStatus;

    public RepairListAdapter(Context context) {
        super(context);
    }

    public void setManage(boolean manage) {
        isManage = manage;
    }

    public void setSelectMore(boolean selectMore) {
        isSelectMore = selectMore;
    }

    public void setListListener(RepairListListener lis) {
        listListener = lis;
    }

    public void setOrderStatus(String[] orderStatuses) {
        orderStatus = orderStatuses;
    }

    /**
     * The array is kept by reference, so the keys getView writes into its objects ("subType",
     * "isSelected") are visible to whoever holds the same array.
     */
    public void setListData(JSONArray array) {
        listData = array;
        notifyDataSetChanged();
    }

    public void setOrderSubType(String subType) {
        mCurrentSubType = subType;
    }

    @Override
    public int getCount() {
        return listData != null ? listData.length() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext,
                    R.layout.item_repair_list, null);
            viewHolder.findSubView(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The urge bar is hidden first on every bind, because a reused row may have shown it for
        // an earlier order.
        viewHolder.master_urge_rl.setVisibility(View.GONE);

        if (isSelectMore) {
            viewHolder.ivSelectMore.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivSelectMore.setVisibility(View.GONE);
        }


        final JSONObject f_object = listData.optJSONObject(position);
        try {
            // Tags each order with the sub-type current when it is drawn, so listener callbacks
            // receive it along with the order.
            f_object.putOpt("subType", mCurrentSubType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        int area = R.drawable.icon_gonggong;
        // A missing type reads as 0, which gets the public-area icon.
        int type = f_object.optInt("type");
        //1为宿舍类型
        if (type == 1) {
            area = R.drawable.icon_sushe_repair;
        } else {
            area = R.drawable.icon_gonggong;
        }
        viewHolder.ivArea.setBackgroundResource(area);
        viewHolder.tvAddress.setText(String.format(mContext
                .getString(R.string.groupbuy_address), Utils
                .noNullString(f_object.optString("room"))));
        viewHolder.tvTime.setText(f_object.optString("create_date"));
        if (!TextUtils.isEmpty(f_object.optString("appointmentTime"))) {
            viewHolder.tvAppointmentTime.setVisibility(View.VISIBLE);
            viewHolder.tvAppointmentTime.setText(String.format(mContext
                    .getString(R.string.appointment_time2), f_object
                    .optString("appointmentTime")));
        } else {
            viewHolder.tvAppointmentTime.setVisibility(View.GONE);
        }
        String masterName = Utils.noNullString(f_object.optString("name"));
        String faultRemark = Utils.noNullString(f_object
                .optString("faultRemark"));
        int status = f_object.optInt("repairStatus");

        // Maps the numeric status to a label. Statuses below length minus one index the array
        // directly, 8 uses entry 7, 9 uses entry 8, and anything else shows an empty label. With a
        // nine-entry array, status 3 gives entry 3, status 8 gives entry 7, and status 10 gives an
        // empty label.
        String statusStr = status < orderStatus.length - 1 ? orderStatus[status]
                :
                (status == 8 ? orderStatus[7] : (status == 9 ? orderStatus[8] : "")) ;
        // When the order has a staff name, the status label moves into the staff row and the plain
        // status text is blanked. Without a name, the staff row stays hidden and the status is
        // shown in tvStatus.
        viewHolder.master_rl.setVisibility(View.GONE);
        if (masterName.length() > 0) {
            viewHolder.master_rl.setVisibility(View.VISIBLE);
            viewHolder.master_name_tv.setText(String.format(
                    mContext.getString(R.string.repair_master_name), masterName));
            viewHolder.master_order_status_tv.setText(statusStr);
            viewHolder.tvStatus.setText("");
            int reminder = f_object.optInt("reminder");
            // The urge button appears only when the order has reminder 1 and the adapter is in
            // management mode; clicking it hands the order to onMasterPress.
            if (reminder == 1&&isManage) {
                viewHolder.master_urge_rl.setVisibility(View.VISIBLE);
                viewHolder.master_press_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listListener.onMasterPress(f_object);
                    }
                });
            }
        } else {
            viewHolder.tvStatus.setText(statusStr);
        }
        viewHolder.tvTitle.setText(faultRemark);
        //紧急订单
        int exigency = f_object.optInt("exigency");
        if (exigency == 2) {
            viewHolder.ivUrgent.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivUrgent.setVisibility(View.GONE);
        }
        // Stars are shown only for dormitory orders (type 1) whose evaluate value is neither empty
        // nor the text "null". The value is parsed as the star count, so "4" adds four star
        // images.
        if (type == 1 && !f_object.optString("evaluate").equals("null")&&!TextUtils.isEmpty(f_object.optString("evaluate"))) {
            viewHolder.llEvaluate.setVisibility(View.VISIBLE);
            // Old stars are removed first because the row may be reused from another order.
            viewHolder.llEvaluateScore.removeAllViews();
            int evaluate = Integer.valueOf(f_object.optString("evaluate"));
            for (int i = 0; i < evaluate; i++) {
                ImageView img = new ImageView(mContext);
                img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_start));
                img.setPadding(0, 0, 10, 0);
                viewHolder.llEvaluateScore.addView(img);
            }
        } else {
            viewHolder.llEvaluate.setVisibility(View.GONE);
        }

        // The check-mark state is stored in the JSON object under isSelected, so it survives row
        // reuse and the owner can read it back from the data array.
        viewHolder.ivSelectMore.setSelected(f_object.optBoolean("isSelected"));
        final ViewHolder finalViewHolder = viewHolder;
        viewHolder.ivSelectMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalViewHolder.ivSelectMore.isSelected()) {
                    finalViewHolder.ivSelectMore.setSelected(false);
                    try {
                        f_object.put("isSelected", false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    finalViewHolder.ivSelectMore.setSelected(true);
                    try {
                        f_object.put("isSelected", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Tapping elsewhere on the row passes the order, including its subType and isSelected
        // keys, to onRepairListItem.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listListener.onRepairListItem(f_object);
            }
        });

        return convertView;
    }

    /**
     * Callbacks for a row tap and for the urge button, each given that row's JSON object.
     */
    public interface RepairListListener {
        public void onRepairListItem(JSONObject object);

        public void onMasterPress(JSONObject object);
    }

    static class ViewHolder {
        ImageView ivSelectMore;

        TextView tvTitle;

        ImageView ivArea;

        ImageView ivUrgent;

        TextView tvStatus;

        TextView tvAddress;

        TextView tvTime;

        TextView tvContent;

        TextView tvAppointmentTime;
        //评价
        LinearLayout llEvaluateScore;

        LinearLayout llEvaluate;
        //维修人员
        LinearLayout master_rl;
        TextView master_name_tv;
        TextView master_order_status_tv;
        TextView master_press_tv;//催单按钮
        LinearLayout master_urge_rl;//维修人员催单

        /**
         * Looks up every row widget once; it is called only for freshly inflated rows.
         */
        public void findSubView(View view) {
            ivSelectMore = view.findViewById(R.id.iv_select_more);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            ivArea = (ImageView) view.findViewById(R.id.iv_area);
            ivUrgent = (ImageView) view.findViewById(R.id.iv_urgent);
            tvStatus = (TextView) view.findViewById(R.id.tvStatus);
            tvAddress = (TextView) view.findViewById(R.id.tvAddress);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            tvContent = (TextView) view.findViewById(R.id.tvContent);
            tvAppointmentTime = (TextView) view
                    .findViewById(R.id.tvAppointmentTime);
            llEvaluateScore = (LinearLayout) view.findViewById(R.id.ll_evaluate_score);
            llEvaluate = (LinearLayout) view.findViewById(R.id.ll_evaluate);
            //维修师傅信息
            master_rl = view.findViewById(R.id.master_ll_id);
            master_name_tv = view.findViewById(R.id.master_name_tv_id);
            master_order_status_tv = view.findViewById(R.id.master_order_tv_id);
            master_press_tv = view.findViewById(R.id.press_button_id);
            master_urge_rl = view.findViewById(R.id.master_order_urge_ll);
        }
    }

}
