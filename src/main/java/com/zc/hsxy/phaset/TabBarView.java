/*
 * Bottom tab bar: setAdapter creates one equal-width view per tab, and clicks pass through an
 * optional veto listener to selectItem. selectItem asks the adapter to restyle every existing view
 * in place, then notifies the selection listener.
 */
package com.zc.hsxy.phaset;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** 主界面底部频道栏：每个标签的选中/未选中样子由 TabBarAdapter 给出 */
public class TabBarView extends LinearLayout {

	public interface TabBarAdapter {
		View getSeletedView(int position, View convertView);

		View getNOSeletedView(int position, View convertView);

		int getCount();
	}

	/** 返回 true 取消这次选择 */
	public interface onItemSelectedBeforeListeners {
		boolean onItemSelectedBefore(int index);
	}

	public interface OnItemSelectedListeners {
		void onItemSelected(int index, boolean isInittab);
	}

	private TabBarAdapter mAdapter;
	private onItemSelectedBeforeListeners mBeforeListener;
	private OnItemSelectedListeners mListener;
	/**
	 * -1 means nothing is selected, so tabs built before any selectItem call all use the
	 * unselected view.
	 */
	private int mSelected = -1;

	public TabBarView(Context context) {
		super(context);
	}

	public TabBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(TabBarAdapter adapter) {
		mAdapter = adapter;
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int index = i;
			View view = i == mSelected ? adapter.getSeletedView(i, null) : adapter.getNOSeletedView(i, null);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mBeforeListener != null && mBeforeListener.onItemSelectedBefore(index))
						return;
					selectItem(index, false);
				}
			});
			// Width 0 with weight 1 gives every tab an equal share of the bar.
			addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
	}

	public void setOnItemSelectedBeforeListeners(onItemSelectedBeforeListeners listener) {
		mBeforeListener = listener;
	}

	public void setOnItemSelectedListener(OnItemSelectedListeners listener) {
		mListener = listener;
	}

	/**
	 * Calling this directly skips the veto listener, and the listener fires even when index is
	 * already selected.
	 */
	public void selectItem(int index, boolean isInittab) {
		mSelected = index;
		if (mAdapter != null) {
			for (int i = 0; i < getChildCount(); i++) {
				// The adapter's return value is ignored here, so the adapter must update the
				// passed convertView itself.
				if (i == index)
					mAdapter.getSeletedView(i, getChildAt(i));
				else
					mAdapter.getNOSeletedView(i, getChildAt(i));
			}
		}
		if (mListener != null)
			mListener.onItemSelected(index, isInittab);
	}
}
