/*
 * Screen for changing the account password. onCreate makes all three fields hidden password input
 * and caps both new-password fields at 14 characters. onCommitClick checks the input, shows a
 * loading dialog and starts a TaskOrMethod_UserModifyPwd request with this activity as listener.
 * taskFinished hides the dialog, reports errors, and on success saves the new encrypted password
 * into the stored login params and closes after a short delay.
 */
package com.zc.hsxy;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.LoginParamsItem;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.util.Utils;
import com.zc.hsxy.phaset_unlinkage.MaxTextLengthFilter;

import java.util.HashMap;

public class ChangePasswordActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_changepassword);
		// All three fields become hidden password input, and both new-password fields get a
		// MaxTextLengthFilter capped at 14 that shows R.string.changepass_max.
		setTitleText(R.string.mycenter_cell10);

		((EditText) findViewById(R.id.editview_oldpass)).setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
		((EditText) findViewById(R.id.editview_newpass)).setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
		((EditText) findViewById(R.id.editview_newpass_repetition)).setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);

		((EditText) findViewById(R.id.editview_newpass)).setFilters(new InputFilter[] { new MaxTextLengthFilter(
				ChangePasswordActivity.this, R.string.changepass_max, 14) });
		((EditText) findViewById(R.id.editview_newpass_repetition)).setFilters(new InputFilter[] { new MaxTextLengthFilter(
				ChangePasswordActivity.this, R.string.changepass_max, 14) });
	}

	public void onCommitClick(View view) {
		String oldPassword = ((EditText) findViewById(R.id.editview_oldpass)).getText().toString();
		String newPassword = ((EditText) findViewById(R.id.editview_newpass)).getText().toString();
		String newPasswordRe = ((EditText) findViewById(R.id.editview_newpass_repetition)).getText().toString();

		// Checks run in this order, and the first failure shows its toast and stops: old password
		// empty, new password empty, either new field under 6 characters, repeat empty, then
		// mismatch. For example, new "abcdef" with an empty repeat fails the length check and
		// shows changepass_min.
		if (TextUtils.isEmpty(oldPassword)) {
			Toast.makeText(this, getResources().getString(R.string.changepass_old_toast), Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(newPassword)) {
			Toast.makeText(this, getResources().getString(R.string.changepass_new_toast), Toast.LENGTH_SHORT).show();
			return;
		} else if (newPassword.length() < 6 || newPasswordRe.length() < 6) {
			Toast.makeText(this, getResources().getString(R.string.changepass_min), Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(newPasswordRe)) {
			Toast.makeText(this, getResources().getString(R.string.changepass_new_re_toast), Toast.LENGTH_SHORT).show();
			return;
		} else if (!newPassword.equals(newPasswordRe)) {
			Toast.makeText(this, getResources().getString(R.string.changepass_new_unre_toast), Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// The dialog is shown before the request starts and is removed in taskFinished.
		showDialogCustom(1001);
		HashMap<String, Object> params = new HashMap<String, Object>();
		try {
			LoginParamsItem loginParamsItem = SharedPreferenceHandler.getLoginParamsItem(this);
			// Account and login type are sent only when stored login params exist.
			if (loginParamsItem != null) {
				params.put("account", loginParamsItem.userAccount);
				params.put("type", loginParamsItem.loginType);
			}

			// Both passwords go through Utils.encryptionPassword before they are sent.
			params.put("oldPassword", Utils.encryptionPassword(oldPassword));
			params.put("newPassword", Utils.encryptionPassword(newPassword));

			// The result comes back through taskFinished because this activity is passed as the
			// listener.
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserModifyPwd, params, this);
		} catch (Exception e) {
		}
	}

	@Override
	public void taskFinished(TaskType task, Object result, boolean isPingpong) {
		super.taskFinished(task, result, isPingpong);
		// The dialog is removed for every result, including null and errors.
		removeDialogCustom();

		if (result == null) {
			return;
		}
		// A failed request arrives as an Error object whose message is shown as the toast.
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (task) {
		case TaskOrMethod_UserModifyPwd: {
			Toast.makeText(this, getResources().getString(R.string.changepass_success), Toast.LENGTH_SHORT).show();
			// The 800 ms delay lets the success toast show before the activity closes. The new
			// password is read again from its field, encrypted and stored, so saved login params
			// match the server. An exception here is only printed, and finish() still runs.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						LoginParamsItem loginParamsItem = SharedPreferenceHandler
								.getLoginParamsItem(ChangePasswordActivity.this);
						loginParamsItem.userPassword = Utils
								.encryptionPassword(((EditText) findViewById(R.id.editview_newpass)).getText()
										.toString());
						SharedPreferenceHandler.saveLoginParams(ChangePasswordActivity.this, loginParamsItem);
					} catch (Exception e) {
						e.printStackTrace();
					}
					finish();
				}
			}, 800);
		}
			break;

		default:
			break;
		}
	}
}
