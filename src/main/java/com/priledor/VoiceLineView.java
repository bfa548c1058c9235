/*
 * Draws a sine wave whose height follows the last volume set. setVolume and cancle write volatile
 * fields and call postInvalidate, so they can run off the UI thread. Before start, or after
 * cancle, the amplitude is zero and a flat line is drawn.
 */
package com.priledor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录音音量波纹：setVolume(0~40左右)改变振幅，可在采集线程调用
 */
public class VoiceLineView extends View {

	private static final int MAX_VOLUME = 40;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	private volatile boolean mIsRunning;
	private volatile int mVolume;
	private float mPhase;

	public VoiceLineView(Context context) {
		this(context, null);
	}

	public VoiceLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3);
		mPaint.setColor(Color.parseColor("#2F8FE8"));
	}

	public void start() {
		mIsRunning = true;
	}

	public void setVolume(int volume) {
		// Clamps to 0..40, so 55 becomes 40 and -3 becomes 0.
		mVolume = Math.max(0, Math.min(volume, MAX_VOLUME));
		postInvalidate();
	}

	public void cancle() {
		mIsRunning = false;
		mVolume = 0;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		float centerY = getHeight() / 2f;
		// With a height of 200 and a volume of 20, the amplitude is 100*20/40 = 50 pixels each
		// side of the center.
		float amplitude = mIsRunning ? centerY * mVolume / MAX_VOLUME : 0;
		// The phase grows on each draw, so the wave only moves when a redraw is requested.
		mPhase += 0.5f;
		mPath.reset();
		mPath.moveTo(0, centerY);
		for (int x = 0; x <= w; x += 4) {
			// x*4π/w spans two full periods across the width, and max(w,1) avoids dividing by zero
			// before layout.
			double y = Math.sin(x * 4 * Math.PI / Math.max(w, 1) + mPhase);
			mPath.lineTo(x, (float) (centerY + amplitude * y));
		}
		canvas.drawPath(mPath, mPaint);
	}
}
