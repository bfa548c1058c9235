package com.common.recyclerviewAdapter;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

/**
 * Adapter whose rows all use one layout; subclasses fill each row in convert.
 */
public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {

	protected int mLayoutId;

	public CommonAdapter(Context context, int layoutId, List<T> datas) {
		super(context, datas);
		mLayoutId = layoutId;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder holder = ViewHolder.createViewHolder(mContext, parent, mLayoutId);
		setListener(holder);
		return holder;
	}
}
