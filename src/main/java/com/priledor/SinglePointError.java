/*
 * Handles a forced sign-out. It clears every stored preference, then shows the message with a
 * relogin button that opens the login screen and a cancel button that only closes the dialog.
 */
package com.priledor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.model.SharedPreferenceHandler;
import com.model.UIHelper;
import com.zc.gdlg.R;

/** 账号在其他设备登录：清除本机登录状态，提示后可重新登录 */
public class SinglePointError {
	private String mMsg;

	public SinglePointError(String msg) {
		mMsg = msg;
	}

	public void showErrorMsg(final Activity activity) {
		// A failure while clearing is only printed, so the dialog is still shown.
		try {
			SharedPreferenceHandler.removeAllSharedPreference(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The dialog cannot be closed by back or an outside touch; the user must choose one of the
		// two buttons.
		new AlertDialog.Builder(activity)
				.setCancelable(false)
				.setMessage(mMsg)
				.setPositiveButton(R.string.single_point_relogin, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UIHelper.presentLoginActivity(activity);
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}
}
