/*
 * Drives the first step of a password reset: the user enters a phone number and the text from a
 * captcha image, requests an SMS code, and then moves on with that code. The send-code response
 * supplies both the countdown length and a key. The key must arrive before the next step is
 * allowed, so the send request has to succeed first. The phone, code, key and type are handed to
 * PasswordResetActivity, and when that screen reports RESULT_OK this one closes as well.
 */
package com.zc.hsxy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;

import org.json.JSONObject;

public class PasswordAuthCodeActivity extends BaseActivity {

	/**
	 * Holds the "item" object of the last send-code response; createTimer reads its "seconds"
	 * value.
	 */
	JSONObject mAuthCodeObj;
	CountDownTimer mCountDownTimer;
	/**
	 * Key from the send-code response; it stays empty until that request succeeds, and while empty
	 * it blocks the next step.
	 */
	String key;
	/**
	 * Reset type from the launching intent, defaulting to 1; it picks the code-type value sent
	 * with the SMS request.
	 */
	private int mType;

	//Activity跳转
	public static void startAct(Activity activity, int type) {
		Intent intent = new Intent(activity, PasswordAuthCodeActivity.class);
		intent.putExtra("type", type);
		activity.startActivity(intent);
	}

	// 初始化
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((PlatformApp)getApplication()).addActivity(this);
		setContentView(R.layout.activity_password_authcode);
		setTitleText(R.string.passwordreset_title);
		mType = getIntent().getIntExtra("type", 1);

		// Tapping the image reloads it from the same URL so the user gets a fresh captcha.
		ImageLoader.getInstance().displayImage(DataLoader.getInstance().getUserVerifyimageUrl(),
				((ImageView) findViewById(R.id.imageview_authcode)), ImageLoaderConfigs.displayImageOptionsRoundCenterVerifyimage5);
		((ImageView) findViewById(R.id.imageview_authcode)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageLoader.getInstance().displayImage(DataLoader.getInstance().getUserVerifyimageUrl(),
						((ImageView) findViewById(R.id.imageview_authcode)), ImageLoaderConfigs.displayImageOptionsRoundCenterVerifyimage5);
			}
		});
	}

	//倒计时
	private void createTimer() {
		// Duration is "seconds" times 1000 ms, ticking every second; for example 60 gives 60000
		// ms. If "seconds" is absent, optInt yields 0 and the timer finishes at once.
		mCountDownTimer = new CountDownTimer(mAuthCodeObj.optInt("seconds") * 1000, 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				// The send button stays disabled while counting down; integer division shows whole
				// seconds, so 45999 ms left shows "45s".
				findViewById(R.id.textview_seconds).setEnabled(false);
				((TextView) findViewById(R.id.textview_seconds)).setText(millisUntilFinished / 1000 + "s");
			}

			@Override
			public void onFinish() {
				// On expiry the button is re-enabled, both code fields are cleared and a new
				// captcha is loaded, so the old captcha text cannot be reused.
				findViewById(R.id.textview_seconds).setEnabled(true);
				((TextView) findViewById(R.id.textview_seconds)).setText(getResources().getString(R.string.passwordauthcode_hint1));
				((EditText) findViewById(R.id.editview_authcode)).setText("");
				((EditText) findViewById(R.id.editview_image_authcode)).setText("");
				ImageLoader.getInstance().displayImage(DataLoader.getInstance().getUserVerifyimageUrl(),
						((ImageView) findViewById(R.id.imageview_authcode)), ImageLoaderConfigs.displayImageOptionsRoundCenterVerifyimage5);
			}
		};
	}

	//点击
	public void onTipBtnClick(View v) {
		switch (v.getId()) {
			case R.id.textview_seconds:
				String authcodeImage = ((EditText) findViewById(R.id.editview_image_authcode)).getText().toString();
				String mobile = ((EditText) findViewById(R.id.et_number)).getText().toString();
				// Checks run in order: phone present, phone well-formed, captcha text present. The
				// first failure shows its message and nothing is sent.
				if (Utils.isTextEmpty(mobile)) {
					Toast.makeText(mContext, getResources().getString(R.string.passwordauthcode_hint9), Toast.LENGTH_SHORT).show();
					return;
				}
				if(!Utils.isMobileNO(mobile)){
					Toast.makeText(mContext, getResources().getString(R.string.passwordauthcode_hint10), Toast.LENGTH_SHORT).show();
					return;
				}
				if (Utils.isTextEmpty(authcodeImage)) {
					Toast.makeText(mContext, getResources().getString(R.string.passwordauthcode_hint7), Toast.LENGTH_SHORT).show();
					return;
				}
				// The progress dialog is removed in taskFinished when the request returns.
				showDialogCustom(1001);
				// Type 1 sends code type "6"; any other type sends "3".
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserSendPhoneCode,
						DataLoader.getInstance().getUserSendPhoneCodeParams(authcodeImage, mobile,
								mType == 1 ? "6" : "3"), this);
				break;
			case R.id.textview_next:
				String number = ((EditText) findViewById(R.id.et_number)).getText().toString();
				String authcode = ((EditText) findViewById(R.id.editview_authcode)).getText().toString();
				if (Utils.isTextEmpty(authcode)) {
					Toast.makeText(mContext, getResources().getString(R.string.passwordauthcode_hint8), Toast.LENGTH_SHORT).show();
					return;
				}
				// key is only set by a send-code response, so this stops the user moving on before
				// a code has been requested.
				if (Utils.isTextEmpty(key)) {
					Toast.makeText(mContext, getResources().getString(R.string.passwordauthcode_hint11), Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(mContext, PasswordResetActivity.class);
				intent.putExtra("key",key);
				intent.putExtra("type",getIntent().getIntExtra("type", 1));
				intent.putExtra("validCode",authcode);
				intent.putExtra("mobile",number);
				// Request code 1001 is matched in onActivityResult.
				startActivityForResult(intent, 1001);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK
				&& requestCode == 1001) {
			// The reset screen sets RESULT_OK only after a successful reset, so both screens of
			// the flow close together.
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops ticks from touching this activity's views after it is destroyed; the
		// removal pairs with addActivity in onCreate.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		((PlatformApp)getApplication()).removeActivity(this);
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isCancelled) {
		super.taskFinished(taskType, result, isCancelled);
		// The dialog is removed first so it is dismissed on every outcome, including null and
		// error results.
		removeDialogCustom();
		if (result == null) return;
		if (result instanceof Error) {
			Toast.makeText(mContext, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (taskType) {
			case TaskOrMethod_UserGetCode:
			// Both code requests are handled alike: an "item" starts a fresh countdown and a "key"
			// is stored for the next step. Either may be present without the other.
			case TaskOrMethod_UserSendPhoneCode: {
				if (result instanceof JSONObject) {
					if(((JSONObject) result).has("item")){
						mAuthCodeObj = ((JSONObject) result).optJSONObject("item");
						createTimer();
						if (mCountDownTimer != null) {
							mCountDownTimer.start();
						}
					}
				}
				if (result instanceof JSONObject) {
					if(((JSONObject) result).has("key")){
						key = ((JSONObject) result).optString("key");
					}
				}
				break;
			}
			default:
				break;
		}
	}
}
