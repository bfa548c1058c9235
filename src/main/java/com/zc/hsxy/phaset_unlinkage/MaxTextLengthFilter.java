/*
 * An InputFilter that caps the field's total length at mMaxLength. It works out how many of the
 * inserted characters still fit, keeps that prefix, and shows a toast whenever input is cut.
 */
package com.zc.hsxy.phaset_unlinkage;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

/**
 * Keeps a field at most maxLength characters long and shows the given message when input is cut.
 */
public class MaxTextLengthFilter implements InputFilter
{
	private Context mContext;
	private int mToastRes;
	private int mMaxLength;

	public MaxTextLengthFilter(Context context, int toastRes, int maxLength)
	{
		mContext = context;
		mToastRes = toastRes;
		mMaxLength = maxLength;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		// Room left after the replaced span is removed. For example, max 10, dest length 8,
		// nothing selected, pasting 5 chars gives keep = 10 - 8 = 2, so "ab" of "abcde" is kept.
		int keep = mMaxLength - (dest.length() - (dend - dstart));
		if (keep >= end - start)
		{
			// null tells the framework to accept the input unchanged, with no toast.
			return null;
		}
		Toast.makeText(mContext, mToastRes, Toast.LENGTH_SHORT).show();
		if (keep <= 0)
		{
			// No room at all: the whole insertion is dropped.
			return "";
		}
		return source.subSequence(start, start + keep);
	}
}
