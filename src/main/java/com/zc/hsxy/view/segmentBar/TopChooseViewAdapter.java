/*
 * Supplies a SegmentBar with one centered TextView per title, in the normal color and with no
 * background. The highlighted view is that same view, recolored and given the chosen background
 * resource. Colors default to white for the chosen state and dark gray for the normal state. The
 * two color setters resolve resource ids through the context, while the background setter keeps
 * the drawable id unresolved.
 */
package com.zc.hsxy.view.segmentBar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * SegmentBar 的文字标签：选中时换字色和背景
 */
public class TopChooseViewAdapter implements SegmentBar.SegmentBarAdapter {
	private Context mContext;
	private String[] mTitles;
	private int mTextSize = 14;
	/**
	 * mChooseBg starts at 0, so a highlighted item gets no background until setChooseBgColor is
	 * called.
	 */
	private int mChooseColor, mNormalColor, mChooseBg;

	public TopChooseViewAdapter(Context context, String[] titles) {
		mContext = context;
		mTitles = titles;
		mChooseColor = Color.WHITE;
		mNormalColor = Color.DKGRAY;
	}

	public void setTextSize(int textSize) {
		mTextSize = textSize;
	}

	public void setChooseColor(int colorResId) {
		mChooseColor = mContext.getResources().getColor(colorResId);
	}

	public void setNormalColor(int colorResId) {
		mNormalColor = mContext.getResources().getColor(colorResId);
	}

	public void setChooseBgColor(int drawableResId) {
		mChooseBg = drawableResId;
	}

	@Override
	public View getNormalItemView(int position, View convertView) {
		TextView tv = convertView == null ? new TextView(mContext) : (TextView) convertView;
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(mTextSize);
		tv.setText(mTitles[position]);
		tv.setTextColor(mNormalColor);
		// Resource 0 clears any highlight background left on a recycled convertView when it is
		// reused as a normal item.
		tv.setBackgroundResource(0);
		return tv;
	}

	@Override
	public View getHighlightItemView(int position, View convertView) {
		// Starting from the normal view keeps the text, size and gravity identical in both states;
		// only the color and background change.
		TextView tv = (TextView) getNormalItemView(position, convertView);
		tv.setTextColor(mChooseColor);
		tv.setBackgroundResource(mChooseBg);
		return tv;
	}

	@Override
	public int getCount() {
		return mTitles.length;
	}
}
