/*
 * Draws an order's tracking steps as a vertical timeline from a JSON array, one item per step.
 * onBindViewHolder picks the dot icon and connector lines from the item's position, fills the step
 * line from trackName and trackTime, and shows the phone, name and message blocks only when their
 * keys are present. Tapping a phone or message-phone number hands it to Utils.call. Every
 * visibility is set both ways on each bind, so a recycled holder carries nothing over from its
 * earlier step.
 */
package com.zc.hsxy.store.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.Utils;
import com.zc.hsxy.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderRouteRvAdapter extends RecyclerView.Adapter<OrderRouteRvAdapter.OrderRouteHolder> {
    private Context mContext;
    private JSONArray mOrderRouteArray;

    public OrderRouteRvAdapter(Context context, JSONArray orderRouteArray) {
        this.mContext = context;
        this.mOrderRouteArray = orderRouteArray;
    }

    @Override
    public OrderRouteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OrderRouteHolder(LayoutInflater.from(mContext).inflate(R.layout.item_order_route, parent, false));
    }

    @Override
    public void onBindViewHolder(OrderRouteHolder holder, int position) {
        // The first step gets icon_luyuan and no line above its dot; every later step gets
        // icon_huiyuan and a top line joining it to the step before.
        if (position == 0) {
            holder.mIvCirclePoint.setImageResource(R.drawable.icon_luyuan);
            holder.mTvCircleTopLine.setVisibility(View.GONE);
        } else {
            holder.mIvCirclePoint.setImageResource(R.drawable.icon_huiyuan);
            holder.mTvCircleTopLine.setVisibility(View.VISIBLE);
        }

        // The last entry swaps the normal bottom line for mTvLastBottomLine and has no bottom
        // connector under its dot; with a single entry it is both first and last.
        if (position == mOrderRouteArray.length() - 1) {//已经到了最后一个
            holder.mTvBottomLine.setVisibility(View.GONE);
            holder.mTvCircleBottomLine.setVisibility(View.GONE);
            holder.mTvLastBottomLine.setVisibility(View.VISIBLE);
        } else {
            holder.mTvBottomLine.setVisibility(View.VISIBLE);
            holder.mTvCircleBottomLine.setVisibility(View.VISIBLE);
            holder.mTvLastBottomLine.setVisibility(View.GONE);
        }

        JSONObject orderJb = mOrderRouteArray.optJSONObject(position);
        // The format string receives the step name first and its time second.
        holder.mTvStatusTime.setText(String.format(mContext.getResources().getString(R.string.order_time_format), orderJb.optString("trackName"), orderJb.optString("trackTime")));

        // The phone block shows only when the phone key exists; the name is shown or hidden on its
        // own by the userName key.
        if (orderJb.has("phone")) {
            holder.mLlUser.setVisibility(View.VISIBLE);
            holder.mTvPhone.setText(orderJb.optString("phone"));
        } else {
            holder.mLlUser.setVisibility(View.GONE);
        }

        if (orderJb.has("userName")) {
            holder.mTvName.setText(orderJb.optString("userName"));
            holder.mTvName.setVisibility(View.VISIBLE);
        } else {
            holder.mTvName.setVisibility(View.GONE);
        }

        // The message block carries both msg and msgPhone; a missing msgPhone shows as empty text.
        if (orderJb.has("msg")) {
            holder.mLlMsg.setVisibility(View.VISIBLE);
            holder.mTvMsg.setText(orderJb.optString("msg"));
            holder.mTvMsgPhone.setText(orderJb.optString("msgPhone"));
        } else {
            holder.mLlMsg.setVisibility(View.GONE);
        }

        // Listeners are set again on each bind and read from this step's object, so a recycled
        // holder dials the number of the step it now shows.
        holder.mTvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.call(orderJb.optString("phone"));
            }
        });
        holder.mTvMsgPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.call(orderJb.optString("msgPhone"));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null array gives an empty timeline.
        return mOrderRouteArray == null ? 0 : mOrderRouteArray.length();
    }

    /**
     * Looks up every part of the item layout once per holder, so each bind only sets values and
     * visibility.
     */
    static class OrderRouteHolder extends RecyclerView.ViewHolder {
        TextView mTvCircleTopLine;
        ImageView mIvCirclePoint;
        TextView mTvCircleBottomLine;
        TextView mTvStatusTime;
        LinearLayout mLlUser;
        TextView mTvName;
        TextView mTvPhone;
        LinearLayout mLlMsg;
        TextView mTvMsg;
        TextView mTvMsgPhone;
        TextView mTvBottomLine;
        TextView mTvLastBottomLine;


        OrderRouteHolder(View itemView) {
            super(itemView);
            mTvCircleTopLine = (TextView) itemView.findViewById(R.id.tv_circle_top_line);
            mIvCirclePoint = (ImageView) itemView.findViewById(R.id.iv_circle_point);
            mTvCircleBottomLine = (TextView) itemView.findViewById(R.id.tv_circle_bottom_line);
            mTvStatusTime = (TextView) itemView.findViewById(R.id.tv_status_time);
            mLlUser = (LinearLayout) itemView.findViewById(R.id.ll_user);
            mTvName = (TextView) itemView.findViewById(R.id.tv_name);
            mTvPhone = (TextView) itemView.findViewById(R.id.tv_phone);
            mLlMsg = (LinearLayout) itemView.findViewById(R.id.ll_msg);
            mTvMsg = (TextView) itemView.findViewById(R.id.tv_msg);
            mTvMsgPhone = (TextView) itemView.findViewById(R.id.tv_msg_phone);
            mTvBottomLine = (TextView) itemView.findViewById(R.id.tv_bottom_line);
            mTvLastBottomLine = (TextView) itemView.findViewById(R.id.tv_last__bottom_line);
        }
    }
}
