/*
 * A popup that wraps a CalendarView. Picking a day stores it as yyyy-MM-dd and closes the popup.
 * setSelectTime parses that same format to move the calendar to a given date, and getSelectTime
 * returns the stored text.
 */
package com.zc.hsxy.repair_moudel.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.PopupWindow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 选日期的下拉日历；选中一天即关闭，getSelectTime 返回 yyyy-MM-dd
 */
public class CalendarPopupWindow extends PopupWindow {
	private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	private CalendarView mCalendarView;
	private String mSelectTime;

	public CalendarPopupWindow(Activity activity) {
		super(activity);
		mCalendarView = new CalendarView(activity);
		mCalendarView.setOnDateChangeListener((view, year, month, dayOfMonth) -> {
			// CalendarView months are 0-based, so month 0 is written as "01", and all parts are
			// zero-padded.
			mSelectTime = String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
			dismiss();
		});
		setContentView(mCalendarView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// Being focusable and touchable outside, with a background drawable set, lets a tap
		// outside the popup dismiss it.
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void setSelectTime(String selectTime) {
		// The text is stored even if it fails to parse. On a ParseException the calendar simply
		// stays where it was.
		mSelectTime = selectTime;
		if (!TextUtils.isEmpty(selectTime)) {
			try {
				mCalendarView.setDate(mFormat.parse(selectTime).getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * This is null until a date is set or picked. It keeps an unparseable value exactly as it was
	 * set.
	 */
	public String getSelectTime() {
		return mSelectTime;
	}
}
