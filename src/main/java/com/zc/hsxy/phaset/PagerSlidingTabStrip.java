/*
 * Horizontal tab strip of column names: setData builds one TextView tab per column, setViewPager
 * follows page swipes, and mCurrentItem marks the highlighted tab. Both paths go through select,
 * which recolors the tabs and scrolls the chosen one to the middle, and then notify through
 * NewPhaseMessageManager.
 */
package com.zc.hsxy.phaset;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.NewPhaseMessageManager;
import com.util.Utils;

import org.json.JSONArray;

/**
 * 栏目标签条：一个栏目名一个标签。点标签或翻页都发 NewPhaseMessageManager 消息 1
 * {Integer 页码, Boolean 是否要翻动 ViewPager}。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	LinearLayout mTabsLayout;
	int mTextColor = 0xff797979;
	int mSelectedTextColor = 0xffde504f;
	/**
	 * Index of the highlighted tab; it also lets onPageSelected recognize pages that setItem has
	 * already handled.
	 */
	int mCurrentItem = 0;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mTabsLayout = new LinearLayout(context);
		addView(mTabsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setTextColor(int normal, int selected) {
		mTextColor = normal;
		mSelectedTextColor = selected;
		updateTabs();
	}

	public void setData(JSONArray columns) {
		// Old tabs are removed first, so calling setData again rebuilds rather than appends; a
		// null array leaves the strip empty.
		mTabsLayout.removeAllViews();
		int padding = Utils.dipToPixels(getContext(), 12);
		for (int i = 0; columns != null && i < columns.length(); i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(columns.optJSONObject(i).optString("name"));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, 0, padding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setItem(index);
				}
			});
			mTabsLayout.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		updateTabs();
	}

	public void setViewPager(ViewPager viewPager) {
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 点标签翻过来的页已经选中并发过消息
				if (position == mCurrentItem)
					return;
				select(position);
				NewPhaseMessageManager.getInstance().sendMessage(1, position, false);
			}
		});
	}

	/** 选中第 index 个栏目并翻到它 */
	public void setItem(int index) {
		select(index);
		NewPhaseMessageManager.getInstance().sendMessage(1, index, true);
	}

	private void select(int index) {
		mCurrentItem = index;
		updateTabs();
		View tab = mTabsLayout.getChildAt(index);
		// getChildAt gives null for an index outside the tabs, and scrolling is then skipped.
		// Scroll x = tab left − (strip width − tab width) / 2 centers the tab: left 300, width 100
		// and strip 400 give 300 − 150 = 150.
		if (tab != null)
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
	}

	private void updateTabs() {
		// Only TextViews are ever added to mTabsLayout, so the cast in this loop holds.
		for (int i = 0; i < mTabsLayout.getChildCount(); i++)
			((TextView) mTabsLayout.getChildAt(i)).setTextColor(i == mCurrentItem ? mSelectedTextColor : mTextColor);
	}
}
