/*
 * Shows a string with known emoji drawn as images, or as plain characters if EmojiUtils.setContext
 * has not run.
 */
package com.priledor.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示带表情图片的文字
 */
public class EmojiTextView extends TextView {

	public EmojiTextView(Context context) {
		super(context);
	}

	public EmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEmojiText(String text) {
		setText(EmojiUtils.getEmojiCharSequence(text));
	}
}
