/*
 * Builds a horizontal strip of equally wide tabs from a TabBarAdapter and keeps one of them
 * selected. setAdapter creates every tab in the unselected state. selectItem restyles each child
 * by passing it back to the adapter as convertView, then tells the listener.
 */
package com.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of tabs whose views come from a TabBarAdapter, one for the selected and one for the other state.
 */
public class TabBarView extends LinearLayout
{
	public interface TabBarAdapter
	{
		View getSeletedView(int position, View convertView);

		View getNOSeletedView(int position, View convertView);

		int getCount();
	}

	public interface OnItemSelectedListeners
	{
		void onItemSelected(int position);
	}

	private TabBarAdapter mAdapter;
	private OnItemSelectedListeners mListener;
	private int mSelected = -1;

	public TabBarView(Context context)
	{
		super(context);
	}

	public TabBarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setAdapter(TabBarAdapter adapter)
	{
		mAdapter = adapter;
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			final int position = i;
			View view = adapter.getNOSeletedView(i, null);
			view.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					selectItem(position);
				}
			});
			addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// Restores a selection made before this adapter was set, without notifying the listener;
		// -1 means no tab is selected.
		if (mSelected >= 0 && mSelected < adapter.getCount())
		{
			adapter.getSeletedView(mSelected, getChildAt(mSelected));
		}
	}

	public void setOnItemSelectedListener(OnItemSelectedListeners listener)
	{
		mListener = listener;
	}

	public void selectItem(int position)
	{
		mSelected = position;
		if (mAdapter != null)
		{
			// The adapter's return values are discarded, so the adapter must restyle the passed
			// view in place. The listener still fires when the same tab is picked again, or when
			// the position matches no child.
			for (int i = 0; i < getChildCount(); i++)
			{
				if (i == position)
				{
					mAdapter.getSeletedView(i, getChildAt(i));
				} else
				{
					mAdapter.getNOSeletedView(i, getChildAt(i));
				}
			}
		}
		if (mListener != null)
		{
			mListener.onItemSelected(position);
		}
	}
}
