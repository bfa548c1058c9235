/*
 * Shows short toasts with the application context stored by Utils.init, which must run first.
 */
package com.util;

import android.widget.Toast;

public class ToastUtils {

	public static void showShort(CharSequence text) {
		Toast.makeText(Utils.mContext, text, Toast.LENGTH_SHORT).show();
	}

	public static void showShort(int resId) {
		Toast.makeText(Utils.mContext, resId, Toast.LENGTH_SHORT).show();
	}
}
