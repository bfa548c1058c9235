/*
 * Confirmation dialog that shows the given name inside a formatted title and offers an inform
 * checkbox. Both buttons send their click to one listener and then close the dialog. The listener
 * tells the buttons apart by view id and can read getIsCheck while it handles the click.
 */
package com.priledor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zc.gdlg.R;

/**
 * 报名确认框：确认(btn_confirm)/取消(btn_cancel)，可勾选“活动通知”
 */
public class ActivityJoinDialog extends Dialog implements View.OnClickListener {
	private String mName;
	private View.OnClickListener mListener;
	private CheckBox mCheckBox;

	public ActivityJoinDialog(Context context, String name) {
		super(context, R.style.custom_dialog);
		mName = name;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the window rejects feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_activity_join);
		((TextView) findViewById(R.id.textview_title)).setText(String.format(getContext().getString(R.string.activityjoin_confirm), mName));
		mCheckBox = (CheckBox) findViewById(R.id.checkbox_inform);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	public void setOnCheckListener(View.OnClickListener l) {
		mListener = l;
	}

	public boolean getIsCheck() {
		// Returns false before the dialog is first shown, since the checkbox is only looked up in
		// onCreate.
		return mCheckBox != null && mCheckBox.isChecked();
	}

	@Override
	public void onClick(View v) {
		if (mListener != null)
			mListener.onClick(v);
		// Dismisses only after the listener has run, so the listener still sees the checkbox
		// state.
		dismiss();
	}
}
