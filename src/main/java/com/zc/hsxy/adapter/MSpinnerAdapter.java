/*
 * String spinner adapter that uses the platform's simple layouts for both the closed view and the
 * drop-down rows.
 */
package com.zc.hsxy.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 下拉选择（交易方式、校区）
 */
public class MSpinnerAdapter extends ArrayAdapter<String> {

	public MSpinnerAdapter(Context context, String[] items) {
		super(context, android.R.layout.simple_spinner_item, items);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
