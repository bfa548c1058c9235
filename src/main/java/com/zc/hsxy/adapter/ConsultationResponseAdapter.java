/*
 * Fills each row of a consultation message list from a layout and reuses rows through a holder
 * kept in the view's tag. The entries sit in mList, which the base adapter declares and the
 * constructor fills. For each position, getView shows the person's name, a fixed type label, the
 * creation time and an unread dot.
 */
package com.zc.hsxy.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.entity.MessageListEntity;

import java.util.ArrayList;

public class ConsultationResponseAdapter extends MyBaseAdapter {

	public ConsultationResponseAdapter(Context mContext,
			ArrayList<MessageListEntity.ListBean> mList) {
		super(mContext);
		// The caller's list is kept as is, so changes the caller makes to it show up once the
		// adapter is refreshed.
		this.mList = mList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its child views are looked up only once; a recycled row gets
		// back the same holder from its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_consultation_response, null);
			holder = new ViewHolder();

			holder.mTvName = (TextView) convertView.findViewById(R.id.item_tv_response_name);
			holder.mTvType = (TextView) convertView.findViewById(R.id.item_tv_response_type);
			holder.mTvTime = (TextView) convertView.findViewById(R.id.item_tv_response_time);
			holder.mRedPoint = convertView.findViewById(R.id.item_tv_response_red_point);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MessageListEntity.ListBean entity = mList.get(position);
		holder.mTvName.setText(entity.getXm());
		holder.mTvType.setText("多媒体报修咨询");
		holder.mTvTime.setText("创建时间：" + Utils.getAlmostTime(entity.getCreateDate()));
		// The dot is hidden only when the status is exactly "10". Any other value, including null,
		// shows it, so a recycled row never keeps a stale state.
		holder.mRedPoint.setVisibility(TextUtils.equals(entity.getStatus(), "10") ? View.GONE : View.VISIBLE);

		return convertView;
	}

	class ViewHolder {

		TextView mTvName;
		TextView mTvType;
		TextView mTvTime;
		View mRedPoint;
	}
}
