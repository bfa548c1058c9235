/*
 * Draws a clickable user name whose text and background colors follow a pressed flag, and on click
 * opens a screen for the user id given through setPressUserId. Only updateDrawState reads the
 * pressed flag, so a caller of setPressed must also make the text redraw before the change shows.
 */
package com.priledor;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.model.DataLoader;
import com.zc.hsxy.MyAccountActivity;
import com.zc.hsxy.PersonPageActivity;

/**
 * 评论中的用户名：按下变色，点击打开该用户主页（自己则打开我的账号）
 */
public class TouchableSpan extends ClickableSpan {
	private Context mContext;
	private int mNormalColor;
	private int mPressedColor;
	private int mPressedBgColor;
	private boolean mIsPressed;
	private String mPressString;
	private String mPressUserId;

	public TouchableSpan(Context context, int normalColor, int pressedColor, int pressedBgColor) {
		mContext = context;
		mNormalColor = normalColor;
		mPressedColor = pressedColor;
		mPressedBgColor = pressedBgColor;
	}

	public void setPressed(boolean pressed) {
		mIsPressed = pressed;
	}

	public void setPressString(String s) {
		mPressString = s;
	}

	public void setPressUserId(String userId) {
		mPressUserId = userId;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(mIsPressed ? mPressedColor : mNormalColor);
		// A background color of 0 is fully transparent, so no highlight is drawn while not
		// pressed.
		ds.bgColor = mIsPressed ? mPressedBgColor : 0;
		ds.setUnderlineText(false);
	}

	@Override
	public void onClick(View widget) {
		// Until a non-empty id is set, clicks do nothing.
		if (mPressUserId == null || mPressUserId.length() == 0)
			return;
		Intent intent;
		// A null from getHeaderUsetId makes equalsIgnoreCase false, so the other user's page opens
		// with the id in the extra "id".
		if (mPressUserId.equalsIgnoreCase(DataLoader.getInstance().getHeaderUsetId())) {
			intent = new Intent(mContext, MyAccountActivity.class);
		} else {
			intent = new Intent(mContext, PersonPageActivity.class);
			intent.putExtra("id", mPressUserId);
		}
		mContext.startActivity(intent);
	}
}
