/*
 * Adds nothing to HorizontalScrollView; its two constructors allow creation both in code and from
 * XML layouts.
 */
package com.zc.hsxy.phaset.deals;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 横向滚动的店铺条
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public MyHorizontalScrollView(Context context) {
		super(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
