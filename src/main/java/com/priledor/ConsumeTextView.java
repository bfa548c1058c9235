/*
 * Lets a TextView claim a touch only when it lands on a link, so taps elsewhere fall through to
 * parent views such as list rows. The nested movement method finds the ClickableSpan under the
 * touch, runs it on release and sets the view's mLinkHit flag. onTouchEvent clears that flag, lets
 * the default handling run the movement method, then returns the flag. The movement method has to
 * be installed on the view, or the flag never becomes true.
 */
package com.priledor;

import android.content.Context;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 文字中的链接(ClickableSpan)自己处理点击，其余点击交给父控件
 */
public class ConsumeTextView extends TextView {
	/**
	 * Written by LocalLinkMovementMethod during super.onTouchEvent and read right after it
	 * returns.
	 */
	boolean mLinkHit;

	public ConsumeTextView(Context context) {
		super(context);
	}

	public ConsumeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mLinkHit = false;
		super.onTouchEvent(event);
		// Returning false for a touch that misses every link leaves the gesture to the parent.
		return mLinkHit;
	}

	public static class LocalLinkMovementMethod extends LinkMovementMethod {
		/**
		 * One instance serves every view that uses it, so mPressedSpan is shared among them.
		 */
		private static LocalLinkMovementMethod sInstance;
		private TouchableSpan mPressedSpan;

		public static LocalLinkMovementMethod getInstance() {
			if (sInstance == null)
				sInstance = new LocalLinkMovementMethod();
			return sInstance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			// Moves are ignored, so dragging off a link keeps its pressed look until up or cancel.
			if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL)
				return false;
			// Any up or cancel first releases a span that was pressed on down.
			if (mPressedSpan != null && action != MotionEvent.ACTION_DOWN) {
				mPressedSpan.setPressed(false);
				widget.invalidate();
				mPressedSpan = null;
			}
			if (action == MotionEvent.ACTION_CANCEL)
				return false;
			// Converts the touch point to layout coordinates by removing padding and adding the
			// scroll offset.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			int line = widget.getLayout().getLineForVertical(y);
			int off = widget.getLayout().getOffsetForHorizontal(line, x);
			ClickableSpan[] spans = buffer.getSpans(off, off, ClickableSpan.class);
			if (spans.length == 0)
				return false;
			if (action == MotionEvent.ACTION_UP) {
				// Only the first span at the offset is clicked, and only on up.
				spans[0].onClick(widget);
			} else if (spans[0] instanceof TouchableSpan) {
				mPressedSpan = (TouchableSpan) spans[0];
				mPressedSpan.setPressed(true);
				widget.invalidate();
			}
			if (widget instanceof ConsumeTextView)
				((ConsumeTextView) widget).mLinkHit = true;
			return true;
		}
	}
}
