/*
 * Row of five tappable star images. Tapping star n fills stars 1..n and reports n to the listener,
 * with this view as the sender. Every star starts empty.
 */
package com.priledor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.util.Utils;
import com.zc.hsxy.R;

/**
 * 五颗星评分，点第 n 颗星得 n 分
 */
public class RatingBarView extends LinearLayout {
	private static final int STAR_COUNT = 5;
	private OnRatingListener mListener;

	public interface OnRatingListener {
		void onRating(Object sender, int num);
	}

	public RatingBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// Each star is a 30 dp square with one sixth of that as padding on every side; a 90 px
		// size leaves 15 px of padding and 60 px for the image.
		int size = Utils.dipToPixels(context, 30);
		for (int i = 0; i < STAR_COUNT; i++) {
			// Copied into a final local so each click listener keeps its own star's score.
			final int num = i + 1;
			ImageView star = new ImageView(context);
			star.setPadding(size / 6, size / 6, size / 6, size / 6);
			star.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setStar(num);
					if (mListener != null)
						mListener.onRating(RatingBarView.this, num);
				}
			});
			addView(star, new LayoutParams(size, size));
		}
		setStar(0);
	}

	public void setOnRatingListener(OnRatingListener listener) {
		mListener = listener;
	}

	/**
	 * Stars whose index is below num are shown on; 0 clears them all and 5 fills them all.
	 */
	private void setStar(int num) {
		for (int i = 0; i < getChildCount(); i++)
			((ImageView) getChildAt(i)).setImageResource(i < num ? R.drawable.rating_star_on : R.drawable.rating_star_off);
	}
}
