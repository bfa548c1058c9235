/*
 * Second registration step: collects a nickname, phone, email, a password entered twice and an SMS
 * code, then sends the register task with sign 2 and the id received from the first step. The user
 * must type an image captcha from DataLoader before an SMS code can be requested. The reply to
 * that request starts a countdown that disables the send button; when the countdown ends, the code
 * fields are cleared and a new captcha is loaded. Editing the phone number cancels the countdown.
 * After a successful registration, a dialog closes the registered activities and this one, then
 * posts an event carrying the phone and password.
 */
package com.zc.hsxy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginRegisterSecondActivity extends BaseActivity {
    /**
     * Countdown for the SMS send button. It is replaced on each send reply and cancelled on phone
     * edits and in onDestroy.
     */
    CountDownTimer mCountDownTimer;
    JSONObject mDataObj, mAuthCodeObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_register_second);
        setTitleText(R.string.login_register_title);
        ((EditText) findViewById(R.id.editview_password))
                .setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD
                        | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        ((EditText) findViewById(R.id.editview_password_more))
                .setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD
                        | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);

        // When the first step passes a phone, the field is filled, disabled and grayed. This
        // happens before the TextWatcher is added, so the prefill does not reset the code state.
        if (getIntent().hasExtra("phone")) {
            ((EditText) findViewById(R.id.editview_pahone)).setText(getIntent()
                    .getStringExtra("phone"));
            findViewById(R.id.editview_pahone).setEnabled(false);
            ((EditText) findViewById(R.id.editview_pahone))
                    .setTextColor(Color.GRAY);
        }
        ((EditText) findViewById(R.id.editview_pahone))
                .addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start,
                            int before, int count) {
                        // A changed phone number invalidates any pending SMS code
                        mAuthCodeObj = null;
                        ((EditText) findViewById(R.id.editview_authcode))
                                .setText("");
                        // Cancelling stops onTick from disabling the button again after it is
                        // re-enabled below.
                        if (mCountDownTimer != null) {
                            mCountDownTimer.cancel();
                        }
                        findViewById(R.id.textview_seconds).setEnabled(true);
                        ((TextView) findViewById(R.id.textview_seconds))
                                .setText(getResources().getString(
                                        R.string.passwordauthcode_hint1));
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                            int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
        // Loads the image captcha into the view. The same URL is reloaded when the image is tapped
        // and when the countdown finishes.
        ImageLoader.getInstance().displayImage(DataLoader.getInstance().getUserVerifyimageUrl(),
                (ImageView) findViewById(R.id.imageview_authcode),
                ImageLoaderConfigs.displayImageOptionsRoundCenterVerifyimage5);
        findViewById(R.id.imageview_authcode).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ImageLoader.getInstance().displayImage(DataLoader.getInstance().getUserVerifyimageUrl(),
                        (ImageView) findViewById(R.id.imageview_authcode),
                        ImageLoaderConfigs.displayImageOptionsRoundCenterVerifyimage5);
                
            }
        });
    }

    public void onTipBtnClick(View view) {
        // Read once here and shared by both branches below.
        String phoneNum = ((EditText) findViewById(R.id.editview_pahone))
                .getText().toString();
        switch (view.getId()) {
        case R.id.textview_loginwelcome_done:
            String nickname = ((EditText) findViewById(R.id.editview_nickname))
                    .getText().toString();
            // Checks run in this order: nickname, phone empty, phone format, password,
            // confirmation, match, SMS code. The first failure shows its message and returns
            // without sending a request.
            if (nickname == null || nickname.length() == 0
                    || nickname.replaceAll(" ", "").length() == 0) {
                Toast.makeText(
                        mContext,
                        getResources().getString(
                                R.string.login_register_nickname_null),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (Utils.isTextEmpty(phoneNum)) {
                Toast.makeText(
                        mContext,
                        getResources().getString(
                                R.string.login_register_phone_null),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (!Utils.isMobileNO(phoneNum)) {
                Toast.makeText(
                        mContext,
                        getResources().getString(
                                R.string.login_register_phone_valid),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            String password = ((EditText) findViewById(R.id.editview_password))
                    .getText().toString();
            if (Utils.isTextEmpty(password)) {
                Toast.makeText(
                        mContext,
                        getResources().getString(
                                R.string.login_register_password_null),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            String passwordMore = ((EditText) findViewById(R.id.editview_password_more))
                    .getText().toString();
            if (Utils.isTextEmpty(passwordMore)) {
                Toast.makeText(
                        mContext,
                        getResources().getString(
                                R.string.login_register_password_more_null),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // The comparison is exact and case sensitive, and surrounding spaces count.
            if (!password.equals(passwordMore)) {
                Toast.makeText(
                        mContext,
                        getResources().getString(
                                R.string.login_register_password_more_same),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            String authCode = ((EditText) findViewById(R.id.editview_authcode))
                    .getText().toString();
            // The SMS code is only checked for being non-empty here; mAuthCodeObj is not
            // consulted.
            if (Utils.isTextEmpty(authCode)) {
                Toast.makeText(
                        mContext,
                        getResources().getString(
                                R.string.passwordauthcode_hint8),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            showDialogCustom(1001);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("nickName", nickname);
            params.put("phone",
                    ((EditText) findViewById(R.id.editview_pahone)).getText()
                            .toString());
            params.put(
                    "email",
                    ((EditText) findViewById(R.id.editview_email)).getText()
                            .toString());
            // If encryption throws, the stack trace is printed and the request is still sent,
            // without a "password" entry.
            try {
                params.put("password", Utils.encryptionPassword(password));
            } catch (Exception e) {
                e.printStackTrace();
            }
            params.put("tag", 1);
            // id is the value the first step took from its register reply; sign 2 marks this as
            // the second step of the same task.
            params.put("id", getIntent().getStringExtra("id"));
            params.put("sign", 2);
            params.put("isBangding", true);
            params.put("code", authCode);

            DataLoader.getInstance().startTaskForResult(
                    TaskType.TaskOrMethod_UserRegister, params, this);
            break;
        // Requesting an SMS code needs a valid phone and the typed image captcha; the "1" argument
        // is passed to getUserSendPhoneCodeParams as it stands.
        case R.id.textview_seconds:
            if (Utils.isTextEmpty(phoneNum)) {
                Toast.makeText(
                        mContext,
                        getResources().getString(
                                R.string.login_register_phone_null),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (!Utils.isMobileNO(phoneNum)) {
                Toast.makeText(
                        mContext,
                        getResources().getString(
                                R.string.login_register_phone_valid),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            String imageAuthCode = ((EditText) findViewById(R.id.editview_image_authcode)).getText().toString();
            if(Utils.isTextEmpty(imageAuthCode)){
                Toast.makeText(
                        mContext,
                        getResources().getString(
                                R.string.passwordauthcode_hint7),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // Uses the same dialog id as registration; taskFinished removes it for either reply.
            showDialogCustom(1001);
            DataLoader.getInstance().startTaskForResult(
                    TaskType.TaskOrMethod_UserSendPhoneCode,
                    DataLoader.getInstance().getUserSendPhoneCodeParams(imageAuthCode, phoneNum, "1"),
                    this);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the countdown so its callbacks do not update the views of a destroyed activity.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    @Override
    public void taskFinished(TaskType taskType, Object obj, boolean isCache) {
        super.taskFinished(taskType, obj, isCache);
        removeDialogCustom();
        if (obj == null)
            return;
        // Errors show as a short toast here, unlike the alert on the first screen.
        if (obj instanceof Error) {
            Toast.makeText(mContext, ((Error) obj).getMessage(),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        switch (taskType) {
        // Both code tasks share this handling. A reply without "item" is ignored, and no countdown
        // starts.
        case TaskOrMethod_UserGetCode:
        case TaskOrMethod_UserSendPhoneCode:
            if (obj instanceof JSONObject && ((JSONObject) obj).has("item")) {
                mAuthCodeObj = ((JSONObject) obj).optJSONObject("item");
                ((EditText) findViewById(R.id.editview_authcode))
                        .setFocusable(true);
                ((EditText) findViewById(R.id.editview_authcode))
                        .setCursorVisible(true);
                ((EditText) findViewById(R.id.editview_authcode))
                        .requestFocus();
                // The length is "seconds" times 1000 ms, with one tick per second; for example, 60
                // gives 60000 ms. A missing "seconds" gives 0, so the timer finishes at once and
                // leaves the button enabled.
                mCountDownTimer = new CountDownTimer(
                        mAuthCodeObj.optInt("seconds") * 1000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The label shows whole seconds by integer division; for example, 45500 ms
                        // left shows "45s".
                        findViewById(R.id.textview_seconds).setEnabled(false);
                        ((TextView) findViewById(R.id.textview_seconds))
                                .setText(millisUntilFinished / 1000 + "s");
                    }

                    @Override
                    public void onFinish() {
                        // On expiry the button is re-enabled, both code fields are cleared and a
                        // fresh captcha is loaded, so the next request needs the new image text.
                        findViewById(R.id.textview_seconds).setEnabled(true);
                        ((TextView) findViewById(R.id.textview_seconds))
                                .setText(getResources().getString(
                                        R.string.passwordauthcode_hint1));
                        ((EditText) findViewById(R.id.editview_authcode))
                                .setText("");
                        ((EditText) findViewById(R.id.editview_image_authcode))
                        .setText("");
                        ImageLoader.getInstance().displayImage(DataLoader.getInstance().getUserVerifyimageUrl(),
                                (ImageView) findViewById(R.id.imageview_authcode),
                                ImageLoaderConfigs.displayImageOptionsRoundCenterVerifyimage5);
                    }
                };
                if (mCountDownTimer != null) {
                    mCountDownTimer.start();
                }
            }
            break;
        case TaskOrMethod_UserRegister:
            if (obj instanceof JSONObject) {
                // The dialog is non-cancelable, so the user must press confirm to leave the
                // screen.
                new AlertDialog.Builder(mContext)
                        .setMessage(R.string.login_register_success)
                        .setCancelable(false)
                        .setPositiveButton(R.string.confirm,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        ((PlatformApp) getApplication())
                                                .finishActivityList();
                                        // The phone and password fields can still be read after
                                        // finish, because finish only schedules destruction.
                                        finish();
                                        // Event 11 carries the entered phone and the plain
                                        // password text, not the encrypted form sent to the
                                        // server.
                                        EventManager
                                                .getInstance()
                                                .sendMessage(
                                                        11,
                                                        ((EditText) findViewById(R.id.editview_pahone)).getText().toString(),
                                                        ((EditText) findViewById(R.id.editview_password)).getText().toString());
                                    }
                                }).show();
            }
            break;
        default:
            break;
        }
    }

}
