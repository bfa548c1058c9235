/*
 * Opens the login screen from any activity with bottom push animations; the transition override
 * must follow startActivity directly to apply to that launch.
 */
package com.model;

import android.app.Activity;
import android.content.Intent;

import com.zc.hsxy.NewLoginActivity;
import com.zc.hsxy.R;

public class UIHelper {
	/** 打开登录界面（自下而上滑入） */
	public static void presentLoginActivity(Activity activity) {
		activity.startActivity(new Intent(activity, NewLoginActivity.class));
		activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
	}
}
