/*
 * Small helpers for the deals screens: price formatting with a pattern taken from a string
 * resource, and a one-button message dialog.
 */
package com.zc.hsxy.phaset.deals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.zc.hsxy.R;

import java.text.DecimalFormat;

public class Utils {

	/**
	 * 价格按 pay_commodity_details_format 格式化，如 12.5 → "12.50"
	 */
	public static String doubleFormatOne(Context context, double value) {
		return new DecimalFormat(context.getString(R.string.pay_commodity_details_format)).format(value);
	}

	public static void alertDialog(Activity activity, String message) {
		// The confirm button has no listener, so it only dismisses the dialog.
		new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(R.string.confirm, null).show();
	}
}
