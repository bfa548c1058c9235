// Stand-in for the Android-PickerView option picker (com.bigkoo:pickerview, not served here): a bottom popup with one wheel column and 取消/确定.
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * Shows a single NumberPicker column under a 取消/确定 bar, where the library's picker has up to three
 * linked wheels; 确定 reports the column's index and then dismisses.
 */
public class OptionsPopupWindow extends PopupWindow {
	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}

	public interface OnOptionsCancelListener {
		void onOptionsCancel();
	}

	private final NumberPicker mPicker;
	private OnOptionsSelectListener mSelectListener;
	private OnOptionsCancelListener mCancelListener;

	public OptionsPopupWindow(Context context) {
		super(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		LinearLayout bar = new LinearLayout(context);
		TextView cancel = button(context, "取消");
		TextView submit = button(context, "确定");
		View gap = new View(context);
		bar.addView(cancel);
		bar.addView(gap, new LinearLayout.LayoutParams(0, 1, 1));
		bar.addView(submit);
		root.addView(bar);
		mPicker = new NumberPicker(context);
		mPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		mPicker.setWrapSelectorWheel(false);
		root.addView(mPicker);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCancelListener != null)
					mCancelListener.onOptionsCancel();
				dismiss();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSelectListener != null)
					mSelectListener.onOptionsSelect(mPicker.getValue(), 0, 0);
				dismiss();
			}
		});
		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	private static TextView button(Context context, String text) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		view.setGravity(Gravity.CENTER);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		return view;
	}

	public void setPicker(List<String> options) {
		mPicker.setDisplayedValues(null);
		mPicker.setMinValue(0);
		mPicker.setMaxValue(Math.max(options.size() - 1, 0));
		mPicker.setDisplayedValues(options.isEmpty() ? null : options.toArray(new String[0]));
		mPicker.setValue(0);
	}

	public void setSelectOptions(int option1) {
		mPicker.setValue(option1);
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
		mSelectListener = listener;
	}

	public void setOnOptionsCancelListener(OnOptionsCancelListener listener) {
		mCancelListener = listener;
	}
}
