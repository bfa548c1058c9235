/*
 * Adds setPercent, which passes its value unchanged to WaterWaveProgressView's setProgress.
 * Everything else comes from the parent view.
 */
package com.zc.hsxy.qualitycredit;

import android.content.Context;
import android.util.AttributeSet;

/**
 * WaterWaveProgressView 的另一个名字：setPercent 即 setProgress
 */
public class WaveLoadingView extends WaterWaveProgressView {

	public WaveLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPercent(int percent) {
		setProgress(percent);
	}
}
