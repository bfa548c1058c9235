/*
 * Backs a list of selectable repair-cost items, each holding a selected flag, a free-of-charge
 * flag and a count that the row controls change in place. setEditList first marks the items
 * already on an existing order. getView then binds each row and wires its checkbox, plus, minus
 * and free controls to update the shared item objects directly. After each change the registered
 * IModifyMoneyCallback is asked to recompute the total, so setCallback must be called before the
 * user touches any row.
 */
package com.zc.hsxy.repair_moudel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.hsxy.R;
import com.zc.hsxy.repair_moudel.model.GetRepairItemsResultBean;
import com.zc.hsxy.repair_moudel.model.GetRepairOrderResultBean;

import java.util.List;

public class AddRepairCostAdapter extends BaseAdapter {

    private Context mContext;
    private List<GetRepairItemsResultBean.ItemsBean> mDataList;

    private boolean mIsFree;
    private IModifyMoneyCallback mCallback;

    public AddRepairCostAdapter(Context context, List<GetRepairItemsResultBean.ItemsBean> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    /**
     * Matches order items to catalogue items by name with a nested loop. Each match is marked
     * selected, made free only when the order's free value is the string "true", and given the
     * count parsed from num. For example, an order item whose name matches a catalogue entry, with
     * num "3" and free "false", leaves that entry selected, paid and with a count of 3. A null or
     * empty list changes nothing but still refreshes the list.
     */
    public void setEditList(List<GetRepairOrderResultBean.ItemsBean> editList) {
        if (editList != null && editList.size() > 0) {
            for (GetRepairOrderResultBean.ItemsBean bean : editList) {
                for (GetRepairItemsResultBean.ItemsBean itemsBean : mDataList) {
                    if (bean.getName().equals(itemsBean.getName())) {
                        itemsBean.setFare(bean.getFree().equals("true"));
                        itemsBean.setSelected(true);
                        itemsBean.setCount(Integer.parseInt(bean.getNum()));
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setCallback(IModifyMoneyCallback callback) {
        mCallback = callback;
    }

    public void setFree(boolean isFree) {
        mIsFree = isFree;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Row views are reused: the holder is built once per inflated row and read back from the
        // tag afterwards, so every widget below is rebound on each call.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_add_fare, null);
            holder.mIvSelectStatus = convertView.findViewById(R.id.iv_select_status);
            holder.mTvName = convertView.findViewById(R.id.tv_name);
            holder.mTvPrice = convertView.findViewById(R.id.tv_price);
            holder.mIvPlus = convertView.findViewById(R.id.iv_plus);
            holder.mIvReduce = convertView.findViewById(R.id.iv_reduce);
            holder.mTvCount = convertView.findViewById(R.id.tv_count);
            holder.mIvFare = convertView.findViewById(R.id.iv_fare);
            holder.mFlSelectStatus = convertView.findViewById(R.id.fl_select_status);
            holder.mLlFare = convertView.findViewById(R.id.ll_fare);
            holder.mTvFare = convertView.findViewById(R.id.tv_fare);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mIvFare.setSelected(mDataList.get(position).isFare());

        holder.mIvSelectStatus.setSelected(mDataList.get(position).isSelected());

        holder.mTvName.setText(mDataList.get(position).getName());
        holder.mTvCount.setText(String.valueOf(mDataList.get(position).getCount()));
        // The price shown is the item's money value inserted into the money_format string
        // resource.
        holder.mTvPrice.setText(String.format(mContext.getString(R.string.money_format), String.valueOf(mDataList.get(position).getMoney())));

        // A final copy lets the click lambdas reach the holder; the lambdas also capture this
        // call's position and are replaced each time the row is rebound.
        final ViewHolder viewHolder = holder;
        holder.mFlSelectStatus.setOnClickListener(view -> {
            // Unchecking an item also clears its free flag, so an unselected item is never free;
            // checking an item leaves the free flag untouched.
            if (viewHolder.mIvSelectStatus.isSelected()) {
                viewHolder.mIvSelectStatus.setSelected(false);
                viewHolder.mIvFare.setSelected(false);
                mDataList.get(position).setSelected(false);
                mDataList.get(position).setFare(false);
            } else {
                viewHolder.mIvSelectStatus.setSelected(true);
                mDataList.get(position).setSelected(true);
            }
            mCallback.modifyTotalMoney();
        });

        holder.mIvReduce.setOnClickListener(view -> {
            // The count is read back from the row's text rather than from the item. The minus
            // button stops at 1, so a count of 1 stays 1 and the callback is not fired.
            int count = Integer.parseInt(viewHolder.mTvCount.getText().toString().trim());
            if (count > 1) {
                count--;
                mDataList.get(position).setCount(count);
                viewHolder.mTvCount.setText(String.valueOf(count));
                mCallback.modifyTotalMoney();
            }
        });

        holder.mIvPlus.setOnClickListener(view -> {
            // The plus button has no upper limit and fires the callback on every press.
            int count = Integer.parseInt(viewHolder.mTvCount.getText().toString().trim());
            count++;
            mDataList.get(position).setCount(count);
            viewHolder.mTvCount.setText(String.valueOf(count));
            mCallback.modifyTotalMoney();
        });

        holder.mLlFare.setOnClickListener(view -> {
            // Turning free on also selects the item, which keeps the rule that a free item is
            // always selected; turning free off leaves the selection as it is.
            if (viewHolder.mIvFare.isSelected()) {
                viewHolder.mIvFare.setSelected(false);
                mDataList.get(position).setFare(false);
            } else {
                viewHolder.mIvSelectStatus.setSelected(true);
                viewHolder.mIvFare.setSelected(true);
                mDataList.get(position).setFare(true);
                mDataList.get(position).setSelected(true);
            }
            mCallback.modifyTotalMoney();
        });

        return convertView;
    }

    /**
     * Implemented by the owner to recompute the total cost after any change to a selection, a free
     * flag or a count.
     */
    public interface IModifyMoneyCallback {
        void modifyTotalMoney();
    }

    static class ViewHolder {
        ImageView mIvSelectStatus;
        TextView mTvName;
        TextView mTvPrice;
        ImageView mIvPlus;
        ImageView mIvReduce;
        TextView mTvCount;
        ImageView mIvFare;
        FrameLayout mFlSelectStatus;
        LinearLayout mLlFare;
        TextView mTvFare;
    }
}
