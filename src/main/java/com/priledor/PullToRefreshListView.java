/*
 * ListView with a pull-down refresh header and an automatic load-more footer. Touch handling
 * tracks a downward drag that starts at the top of the list. The header slides in by half the
 * finger distance, and a refresh starts on release once the header is fully shown. A scroll
 * listener starts load-more when the last row comes into view. mRefreshing and mLoading keep
 * refresh and load-more from overlapping, and the host must call complete or onRefreshComplete
 * after either finishes to reset both flags and both views.
 */
package com.priledor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zc.hsxy.R;

/**
 * ListView with a pull-down refresh header (always list position 0) and a load-more footer.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnRemoreListener {
		void onRemore();
	}

	/**
	 * The header moves one pixel for every two pixels of finger travel.
	 */
	private static final int PULL_RATIO = 2;

	private View mHeaderView;
	private TextView mHeaderText;
	private ProgressBar mHeaderProgress;
	/**
	 * Full header height in pixels; a top padding of minus this value hides the header.
	 */
	private int mHeaderHeight;
	private View mFooterContent;
	private TextView mFooterText;
	private ProgressBar mFooterProgress;

	private OnRefreshListener mOnRefreshListener;
	private OnRemoreListener mOnRemoreListener;
	private boolean mRefreshing;
	private boolean mRemoreable;
	private boolean mLoading;
	private boolean mPulling;
	/**
	 * -1 means there is no start point yet; otherwise this is the y that the pull is measured
	 * from.
	 */
	private float mStartY = -1;
	/**
	 * The latest pull distance in header pixels, compared with the header height on release.
	 */
	private int mPullDistance;
	// Item count when load-more last fired; it fires again only for a new count or after leaving the end.
	private int mRemoreCount = -1;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.pull_header, this, false);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_header_text);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_header_progress);
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.pull_header_height);
		// A negative top padding pushes the header above the list's top edge, which hides it.
		setHeaderTop(-mHeaderHeight);
		// The header is not selectable and sits at position 0, so every item position the host
		// sees is shifted by one.
		addHeaderView(mHeaderView, null, false);

		View footer = inflater.inflate(R.layout.pull_footer, this, false);
		mFooterContent = footer.findViewById(R.id.pull_footer_content);
		mFooterText = (TextView) footer.findViewById(R.id.pull_footer_text);
		mFooterProgress = (ProgressBar) footer.findViewById(R.id.pull_footer_progress);
		addFooterView(footer, null, false);

		// If the host later calls setOnScrollListener, this listener is replaced and load-more
		// stops.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// While the end is not reached, the guard is reset so that the next arrival at the
				// end can fire again.
				if (firstVisibleItem + visibleItemCount < totalItemCount) {
					mRemoreCount = -1;
					return;
				}
				// Fires only when load-more is enabled, nothing is in flight, the total count is
				// new, and at least one real row exists beside the header and footer. With 12 data
				// rows the total is 14; reaching the end again at 14 does not fire until the count
				// changes or the list scrolls away.
				if (mRemoreable && !mLoading && !mRefreshing && mOnRemoreListener != null
						&& totalItemCount != mRemoreCount
						&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()) {
					mRemoreCount = totalItemCount;
					mLoading = true;
					mFooterProgress.setVisibility(View.VISIBLE);
					mFooterText.setText(R.string.pull_loading);
					mOnRemoreListener.onRemore();
				}
			}
		});
	}

	private void setHeaderTop(int top) {
		mHeaderView.setPadding(0, top, 0, 0);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void setOnRemoreListener(OnRemoreListener listener) {
		mOnRemoreListener = listener;
	}

	public void setRemoreable(boolean remoreable) {
		mRemoreable = remoreable;
		mFooterContent.setVisibility(remoreable ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows the header fully and calls the refresh listener; code can also call it to start a
	 * refresh.
	 */
	public void startRefresh() {
		mRefreshing = true;
		// Resetting the count lets the end of the refreshed list fire load-more again, even when
		// the row count is the same.
		mRemoreCount = -1;
		setHeaderTop(0);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderText.setText(R.string.pull_refreshing);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	/**
	 * Ends either a refresh or a load-more: clears both flags, hides the header and restores both
	 * labels.
	 */
	public void complete() {
		mRefreshing = false;
		mLoading = false;
		setHeaderTop(-mHeaderHeight);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText(R.string.pull_to_refresh);
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText(R.string.pull_load_more);
	}

	public void onRefreshComplete() {
		complete();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Pull tracking starts only when the header row is the first visible one.
			mStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// While a refresh runs there is no pulling, and the list scrolls normally.
			if (mRefreshing) {
				break;
			}
			if (mStartY < 0) {
				// The press began on a row below the top: start counting once the top is reached.
				if (getFirstVisiblePosition() == 0) {
					mStartY = ev.getY();
				}
				break;
			}
			// Half the finger travel: a 240 px drag gives 120, which starts a refresh on release
			// if the header is at most 120 px tall.
			int distance = (int) (ev.getY() - mStartY) / PULL_RATIO;
			if (distance > 0 && getFirstVisiblePosition() == 0) {
				if (!mPulling) {
					mPulling = true;
					// Sends ListView a single cancel, ending its own scroll and row press while
					// the header is pulled.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				mPullDistance = distance;
				setHeaderTop(distance - mHeaderHeight);
				// The label switches once the header is fully shown.
				mHeaderText.setText(distance >= mHeaderHeight ? R.string.pull_release_to_refresh : R.string.pull_to_refresh);
				// The event is consumed, so ListView does not scroll during the pull.
				return true;
			}
			// When the finger moves back above the start point, the header is hidden and the event
			// is swallowed.
			if (mPulling) {
				mPulling = false;
				setHeaderTop(-mHeaderHeight);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mStartY = -1;
			if (mPulling) {
				mPulling = false;
				// A cancel never refreshes; only an up after a full-height pull does.
				if (ev.getAction() == MotionEvent.ACTION_UP && mPullDistance >= mHeaderHeight) {
					startRefresh();
				} else {
					setHeaderTop(-mHeaderHeight);
					mHeaderText.setText(R.string.pull_to_refresh);
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
