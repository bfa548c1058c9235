/*
 * Bottom popup with one text wheel, preselected at a given position. Each wheel change reports the
 * new index, confirm reports the chosen text and index, and cancel runs its own callback; both
 * buttons then close the popup. Listeners are read when each event happens, so they can be set
 * after construction.
 */
package com.priledor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.zc.gdlg.R;

import java.util.List;

/**
 * 底部单列选择框：滚动时回调 onSelectListener，确定时回调 onSureClicke(文字, 位置)
 */
public class OptionsPopWin extends PopupWindow {
	private OnOptionsPopWinListener mListener;
	private CancelClickListener mCancelListener;

	public interface OnOptionsPopWinListener {
		void onSureClicke(String optionsResultString, int select1);

		void onSelectListener(int position);
	}

	public interface CancelClickListener {
		void onCancelClick();
	}

	public OptionsPopWin(Context context, final List<String> items, int position) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.popwin_options, null);
		final NumberPicker picker = (NumberPicker) view.findViewById(R.id.np_options);
		// Keeps the inner text field from taking focus and raising the keyboard.
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		picker.setWrapSelectorWheel(false);
		picker.setMinValue(0);
		// items needs at least one entry, since the maximum is size minus one; three items give
		// the range 0..2.
		picker.setMaxValue(items.size() - 1);
		picker.setDisplayedValues(items.toArray(new String[0]));
		// The value is set before the change listener is attached, so the starting position is not
		// reported.
		picker.setValue(position);
		picker.setOnValueChangedListener((p, oldVal, newVal) -> {
			if (mListener != null) {
				mListener.onSelectListener(newVal);
			}
		});
		view.findViewById(R.id.tv_options_cancel).setOnClickListener(v -> {
			if (mCancelListener != null) {
				mCancelListener.onCancelClick();
			}
			dismiss();
		});
		view.findViewById(R.id.tv_options_sure).setOnClickListener(v -> {
			if (mListener != null) {
				// The text is taken from the list at the wheel's current index.
				mListener.onSureClicke(items.get(picker.getValue()), picker.getValue());
			}
			dismiss();
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setFocusable(true);
	}

	public void setOnOptionsPopWinListener(OnOptionsPopWinListener listener) {
		mListener = listener;
	}

	public void setOnCancelClickListener(CancelClickListener listener) {
		mCancelListener = listener;
	}
}
