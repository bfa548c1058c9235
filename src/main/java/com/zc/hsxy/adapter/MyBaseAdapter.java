/*
 * Base adapter for lists of MessageListEntity.ListBean. The count is 0 while mList is null,
 * getItem looks items up by position, and the ids are the positions themselves. mList is protected
 * and has no setter here, so subclasses assign it and supply getView.
 */
package com.zc.hsxy.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.zc.hsxy.entity.MessageListEntity;

import java.util.List;

/**
 * List adapter over mList; subclasses give getView.
 */
public abstract class MyBaseAdapter extends BaseAdapter {

	protected Context mContext;
	protected List<MessageListEntity.ListBean> mList;

	public MyBaseAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
