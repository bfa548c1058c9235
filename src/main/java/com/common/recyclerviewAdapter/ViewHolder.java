/*
 * Row holder that caches the row's child views by id in a SparseArray, so repeated binds skip
 * findViewById. setText is a chainable shortcut built on getView.
 */
package com.common.recyclerviewAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * RecyclerView holder that finds and keeps the row's views by id.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

	/**
	 * Keyed by view id and kept for the holder's lifetime, so each lookup cost is paid once per
	 * id.
	 */
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final Context mContext;

	public ViewHolder(Context context, View itemView) {
		super(itemView);
		mContext = context;
	}

	public static ViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
		// Inflated against the parent for its layout params but not attached, because RecyclerView
		// adds the item view itself.
		return new ViewHolder(context, LayoutInflater.from(context).inflate(layoutId, parent, false));
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = itemView.findViewById(viewId);
			// A null result is cached as well, but get returns null for it, so the search simply
			// repeats next time.
			mViews.put(viewId, view);
		}
		// Unchecked cast: if the caller's target type doesn't match the view, the
		// ClassCastException surfaces at the caller's assignment.
		return (T) view;
	}

	public ViewHolder setText(int viewId, String text) {
		TextView tv = getView(viewId);
		tv.setText(text);
		return this;
	}
}
