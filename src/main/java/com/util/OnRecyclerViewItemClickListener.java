/*
 * Turns touches on a RecyclerView into item clicks. The first intercepted event builds a
 * GestureDetector tied to that RecyclerView, and every later event is fed to it. A single tap is
 * mapped to the row under the finger and passed to the subclass's onItemClick.
 */
package com.util;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Item touch listener that reports a single tap on a RecyclerView row.
 */
public abstract class OnRecyclerViewItemClickListener implements RecyclerView.OnItemTouchListener {

	private GestureDetector mGestureDetector;
	private RecyclerView mRecyclerView;

	public abstract void onItemClick(int position, RecyclerView.ViewHolder vh);

	@Override
	public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		if (mGestureDetector == null) {
			mRecyclerView = rv;
			mGestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onSingleTapUp(MotionEvent ev) {
					View child = mRecyclerView.findChildViewUnder(ev.getX(), ev.getY());
					if (child != null) {
						RecyclerView.ViewHolder vh = mRecyclerView.getChildViewHolder(child);
						onItemClick(vh.getAdapterPosition(), vh);
					}
					return true;
				}
			});
		}
		mGestureDetector.onTouchEvent(e);
		// Returning false never claims the gesture, so scrolling and the children's own click
		// handling still work.
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView rv, MotionEvent e) {
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}
}
