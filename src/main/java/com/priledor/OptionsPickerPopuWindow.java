/*
 * Bottom popup with a wheel of text reasons built from a JSON array. Confirm passes the selected
 * index and its text to the listener; cancel closes the popup. dismiss also restores full window
 * brightness, so dimming set with backgroundAlpha before showing is undone however the popup
 * closes. The context must be an Activity for the dimming to work.
 */
package com.priledor;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.zc.hsxy.R;

import org.json.JSONArray;

/**
 * 底部弹出的原因选择框（如取消订单原因），确定后回调所选序号和原因文字
 */
public class OptionsPickerPopuWindow extends PopupWindow {
	private Context mContext;
	private OnOptionsSelectListener mListener;

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, String buyerMessage);
	}

	public OptionsPickerPopuWindow(Context context, final JSONArray reasons) {
		super(context);
		mContext = context;
		View view = LayoutInflater.from(context).inflate(R.layout.popwin_options, null);
		final NumberPicker picker = (NumberPicker) view.findViewById(R.id.np_options);
		String[] items = new String[reasons.length()];
		// Entries that are not strings are converted to their string form by optString.
		for (int i = 0; i < items.length; i++)
			items[i] = reasons.optString(i);
		picker.setMinValue(0);
		// The array needs at least one entry, since the maximum is its length minus one; three
		// reasons give 0..2.
		picker.setMaxValue(items.length - 1);
		picker.setDisplayedValues(items);
		// Without wrap-around, scrolling stops at the first and last reason.
		picker.setWrapSelectorWheel(false);
		// Keeps the picker's inner text field from taking focus, so the keyboard does not open.
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		view.findViewById(R.id.tv_options_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		view.findViewById(R.id.tv_options_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm does not close the popup; the listener decides when to dismiss it.
				if (mListener != null)
					mListener.onOptionsSelect(picker.getValue(), reasons.optString(picker.getValue()));
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Gives the popup a transparent background, which lets a touch outside it close it.
		setBackgroundDrawable(new ColorDrawable(0));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
		mListener = listener;
	}

	/**
	 * 弹出时调暗界面，关闭时恢复
	 */
	public void backgroundAlpha(float alpha) {
		// The stored context is cast, so a context that is not an Activity throws
		// ClassCastException here.
		WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
		lp.alpha = alpha;
		((Activity) mContext).getWindow().setAttributes(lp);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Runs on every close, because outside touches and back presses also go through dismiss.
		backgroundAlpha(1f);
	}
}
