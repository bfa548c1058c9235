/*
 * Holds the input box where repair staff type their repair description; getDesc reads its current
 * text on demand.
 */
package com.zc.hsxy.repair_moudel.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zc.hsxy.R;

/**
 * 维修人员填写的维修说明
 */
public class RepairStaffMessageItemView extends LinearLayout {

	public RepairStaffMessageItemView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.view_repair_staff_message, this);
	}

	public String getDesc() {
		// The text is trimmed, so input made only of spaces comes back as an empty string.
		return ((EditText) findViewById(R.id.et_repair_remark)).getText().toString().trim();
	}
}
