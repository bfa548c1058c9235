/*
 * Second step of a password reset: checks the new password typed twice, encrypts it and sends it
 * with the key, code, phone and type received from PasswordAuthCodeActivity. On a JSON success
 * response it shows a message, sets RESULT_OK and finishes, which lets the calling screen close
 * too.
 */
package com.zc.hsxy;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.util.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class PasswordResetActivity extends BaseActivity {
	// 初始化
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passwordreset);
		setTitleText(R.string.passwordreset_title);
		((EditText) findViewById(R.id.editview_new)).setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
		((EditText) findViewById(R.id.editview_newmore)).setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
	}

	//点击
	public void onTipBtnClick(View v) {
		switch (v.getId()) {
			case R.id.textview_confirm:
				String new0 = ((EditText) findViewById(R.id.editview_new)).getText().toString();
				String new1 = ((EditText) findViewById(R.id.editview_newmore)).getText().toString();
				if(Utils.isTextEmpty(new0)){
					Toast.makeText(this, getResources().getString(R.string.passwordreset_hint4), Toast.LENGTH_SHORT).show();
					return;
				}
				// Accepts 6 to 14 characters with no space; "abc123" passes, while "abc12" and
				// "abc 1234" fail.
				if(new0.length() < 6 || new0.length() > 14 || new0.contains(" ")){
					Toast.makeText(this, getResources().getString(R.string.registerpage_password_hint), Toast.LENGTH_SHORT).show();
					return;
				}
				if(Utils.isTextEmpty(new1)){
					Toast.makeText(this, getResources().getString(R.string.passwordreset_hint5), Toast.LENGTH_SHORT).show();
					return;
				}
				// The second entry must match exactly; it is compared only after the first passes
				// the length rule.
				if(!new0.equals(new1)){
					Toast.makeText(this, getResources().getString(R.string.passwordreset_hint6), Toast.LENGTH_SHORT).show();
					return;
				}
				showDialogCustom(1001);
				HashMap<String, Object> hashMap = new HashMap<>();
				try {
					hashMap.put("newPassword", Utils.encryptionPassword(new0));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// These values come from the intent built in PasswordAuthCodeActivity; type falls
				// back to 1, as it does there.
				hashMap.put("type", getIntent().getIntExtra("type", 1));
				hashMap.put("key",getIntent().getStringExtra("key"));
				hashMap.put("validCode",getIntent().getStringExtra("validCode"));
				hashMap.put("mobile",getIntent().getStringExtra("mobile"));
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserForgetPwd, hashMap, this);
				break;
			default:
				break;
		}
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isCancelled) {
		super.taskFinished(taskType, result, isCancelled);
		// The dialog opened before the request is dismissed on every outcome.
		removeDialogCustom();
		if (result == null) return;
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (taskType) {
			case TaskOrMethod_UserForgetPwd:{
				if (result instanceof JSONObject) {
					Toast.makeText(mContext, getResources().getString(R.string.passwordreset_hint7), Toast.LENGTH_SHORT).show();
					// RESULT_OK is what makes the calling screen finish in its onActivityResult.
					setResult(RESULT_OK);
					finish();
				}
			}
		}
	}
}
