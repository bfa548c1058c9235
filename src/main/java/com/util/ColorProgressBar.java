/*
 * Draws a bar across the view in the main tone color, as wide as the progress share, and hides the
 * view from 100 upward.
 */
package com.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.zc.gdlg.R;

/**
 * 网页加载进度条：按进度画主色条，到 100 自动隐藏
 */
public class ColorProgressBar extends View {
	private int mProgress;
	private Paint mPaint = new Paint();

	public ColorProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(ContextCompat.getColor(context, R.color.color_main_tone));
	}

	public void setProgress(int progress) {
		mProgress = progress;
		setVisibility(progress >= 100 ? GONE : VISIBLE);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A width of 300 at progress 40 fills 0..120. Negative progress draws nothing.
		canvas.drawRect(0, 0, getWidth() * mProgress / 100f, getHeight(), mPaint);
	}
}
