/*
 * Swipe-to-refresh layout that owns a vertical RecyclerView and turns pulls and end-of-list
 * scrolls into refresh and load-more callbacks. A single mLoading flag guards load-more. Any load
 * sets it and only stopLoad clears it, so the host must call stopLoad after each refresh or
 * load-more, or no further load-more fires.
 */
package com.priledor;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 下拉刷新的 RecyclerView；addLoadMoreView 后滑到底部加载更多，数据回来后调 stopLoad
 */
public class SwipeRecyclerView extends SwipeRefreshLayout {

	public interface OnLoadListener {
		void onRefresh();

		void onLoadMore();
	}

	private RecyclerView mRecyclerView;
	private OnLoadListener mListener;
	private boolean mLoadMoreEnabled;
	private boolean mLoading;

	public SwipeRecyclerView(Context context) {
		this(context, null);
	}

	public SwipeRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRecyclerView = new RecyclerView(context);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
		addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				load(false);
			}
		});
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Fires on a downward scroll once the list can no longer scroll further down.
				if (mLoadMoreEnabled && !mLoading && dy > 0 && !recyclerView.canScrollVertically(1)) {
					load(true);
				}
			}
		});
	}

	private void load(boolean more) {
		// Refresh sets the flag too, so load-more cannot start while a refresh is pending.
		mLoading = true;
		if (mListener != null) {
			if (more) {
				mListener.onLoadMore();
			} else {
				mListener.onRefresh();
			}
		}
	}

	public void addLoadMoreView() {
		mLoadMoreEnabled = true;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mListener = listener;
	}

	/**
	 * true 时显示刷新并回调 onRefresh
	 */
	@Override
	public void setRefreshing(boolean refreshing) {
		// Unlike the base class, passing true from code also triggers the refresh callback.
		super.setRefreshing(refreshing);
		if (refreshing) {
			load(false);
		}
	}

	public void stopLoad() {
		mLoading = false;
		// Hides the spinner through the base method, so this class's override does not run again.
		super.setRefreshing(false);
	}

	public void setAdapter(RecyclerView.Adapter adapter) {
		mRecyclerView.setAdapter(adapter);
	}

	public RecyclerView getRecyclerView() {
		return mRecyclerView;
	}
}
