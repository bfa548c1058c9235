/*
 * Drives a sign-up screen with two variants: the "from" extra chooses an on-school form (name and
 * number) or an out-of-school form (nickname), and both share phone, captcha image, SMS code and
 * password fields. Taps reach onViewClicked, which requests the SMS code or validates with
 * checkData and starts one server task through DataLoader. Every task reports back to
 * taskFinished, which chains the next step. Out-of-school sign-up is followed by an automatic
 * login task and then the identity selection screen, while on-school activation ends in a success
 * dialog. The agree checkbox can stay ticked only after both linked documents were opened and
 * returned RESULT_OK.
 */
package com.zc.hsxy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.priledor.RegisterSuccessDialog;
import com.model.DataLoader;
import com.model.EventManager;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ToastUtils;
import com.util.Utils;
import com.zc.hsxy.phaset.register.IdentifySelectActivity2;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class NewRegisterActivity extends BaseActivity {

    /**
     * Intent extra key read in onCreate; its value must be one of the two constants below for
     * either form to be shown or submitted.
     */
    public static final String FROM = "from";
    public static final String FROM_ON_SCHOOL = "on_school";
    public static final String FROM_OUT_SCHOOL = "out_school";

    ImageView mCloseLoginId;
    LinearLayout mTopBarId;
    EditText mEtRegisterName;
    EditText mEtRegisterNumber;
    EditText mEtRegisterPhone;
    EditText mEtRegisterVerifyCode;
    ImageView mIvRegisterVerifyCode;
    EditText mEtRegisterCode;
    TextView mEtRegisterGetCode;
    EditText mEtRegisterPsd;
    EditText mEtRegisterAgainPsd;
    TextView mTvRegisterSubmit;
    LinearLayout mLlRegisterOutSchool;
    LinearLayout mLlRegisterOnSchool;
    EditText mEtRegisterNickName;
    CheckBox mCbRegisterAgree;
    TextView mTvRegisterAgreement;

    /**
     * Copy of the FROM extra; every branch between the two forms compares it with
     * TextUtils.equals, so a null or unknown value matches neither form.
     */
    private String mFrom;
    /**
     * Trimmed inputs captured by checkData and read later by the register tasks and the login that
     * follows; they hold the last validated values, not the live field contents.
     */
    private String mName;
    private String mNumber;
    private String mPhone;
    private String mAuthCode;
    private String mPhoneCode;
    private String mPsd;
    private String mAgainPsd;

    private String mNickName;

    /**
     * Set only in onActivityResult when the privacy page (request 1002) or the agreement page
     * (request 1003) returns RESULT_OK; both must be true before the agree checkbox can stay
     * ticked.
     */
    public boolean hadReadPrivacy = false;
    public boolean hadReadAgreement = false;

    /**
     * Kept in a field because the privacy span's click handler reads it after setUserAgreement has
     * returned.
     */
    private String mPrivacyUrl;
    /**
     * Handle of the SMS count-down, disposed when it reaches tick 60 or when the screen is
     * destroyed.
     */
    private Disposable mDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_register);
        // Must run before any view field is touched, since the binding class is what fills them.
        ButterKnife.bind(this);
        getNavibar().setVisibility(View.GONE);

        mFrom = getIntent().getStringExtra(FROM);
        // With neither constant, both layouts keep the visibility set in the layout file.
        if (TextUtils.equals(mFrom, FROM_ON_SCHOOL)) {
            mLlRegisterOnSchool.setVisibility(View.VISIBLE);
            mLlRegisterOutSchool.setVisibility(View.GONE);
        } else if (TextUtils.equals(mFrom, FROM_OUT_SCHOOL)) {
            mLlRegisterOnSchool.setVisibility(View.GONE);
            mLlRegisterOutSchool.setVisibility(View.VISIBLE);
        }

        setUserAgreement();
        // Loads the captcha image at once so it can be typed before an SMS code is requested.
        getVerifyCode();
    }

    /**
     * Builds the tip text with two tappable, coloured, non-underlined phrases: the first
     * occurrence of the agreement phrase opens the agreement page and the last occurrence of the
     * privacy phrase opens the privacy page. Both phrases must occur in the tip string, because a
     * missing one gives index -1 and an invalid span range. Example: a 4-character phrase starting
     * at 10 gets spans from 10 to 14, end exclusive.
     */
    private void setUserAgreement() {
        TextView tvRegisterAgreement = findViewById(R.id.tv_register_agreement);

        mPrivacyUrl = Utils.getPrivacyPath();
        // Final so the agreement span's handler can capture it; an empty value makes toSettingUrl
        // toast instead of opening a page.
        final String userAgreement = DataLoader.getInstance().getSettingConfigKey("userAgreement");

        SpannableStringBuilder style = new SpannableStringBuilder();

        String str = getString(R.string.privacy_register_tip);
        style.append(getString(R.string.privacy_register_tip));
        ClickableSpan agreementClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                toSettingUrl(userAgreement, false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan privacyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                toSettingUrl(mPrivacyUrl, true);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        String agreement = getString(R.string.privacy_user_agreement);
        String privacy = getString(R.string.privacy);

        int agreementStartIndex = str.indexOf(agreement);
        int agreementEndIndex = agreementStartIndex + agreement.length();

        int privacyStartIndex = str.lastIndexOf(privacy);
        int privacyEndIndex = privacyStartIndex + privacy.length();

        style.setSpan(agreementClickableSpan, agreementStartIndex, agreementEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(privacyClickableSpan, privacyStartIndex, privacyEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan agreementColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_main_tone));
        ForegroundColorSpan privacyColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_main_tone));
        style.setSpan(agreementColorSpan, agreementStartIndex, agreementEndIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(privacyColorSpan, privacyStartIndex, privacyEndIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is what delivers taps on the text to the ClickableSpans; the
        // transparent highlight removes the tap flash.
        tvRegisterAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvRegisterAgreement.setText(style);
        tvRegisterAgreement.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * Opens the page in WebViewActivity for a result: mustRead true uses request 1002, which sets
     * hadReadPrivacy, and false uses 1003, which sets hadReadAgreement. An empty or null url opens
     * nothing and only toasts, so the matching flag cannot be set that way.
     */
    private void toSettingUrl(String url, boolean mustRead) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(NewRegisterActivity.this, WebViewActivity.class);
            intent.putExtra("type", "privacy");
            intent.putExtra("url", url);
            if (mustRead) {
                startActivityForResult(intent, 1002);
            } else {
                startActivityForResult(intent, 1003);
            }
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.credit_building), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reloads the captcha image into its ImageView; called on start, on tapping the image, and
     * when sending the SMS code fails with the expired-captcha message.
     */
    private void getVerifyCode() {
        ImageLoader.getInstance().displayImage(DataLoader.getInstance().getUserVerifyimageUrl(),
                mIvRegisterVerifyCode, ImageLoaderConfigs.displayImageOptions);
    }

    /**
     * Shared click handler that the binding class wires to the five clickable views.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.close_login_id:
                finish();
                break;
            case R.id.iv_register_verify_code:
                getVerifyCode();
                break;
            case R.id.et_register_get_code:
                getPhoneCode();
                break;
            case R.id.tv_register_submit:
                // Submission happens only after checkData passes, and then only for a known mFrom;
                // with neither constant the tap does nothing more.
                if (checkData()) {
                    if (TextUtils.equals(mFrom, FROM_ON_SCHOOL)) {
                        onSchoolRegister();
                    } else if (TextUtils.equals(mFrom, FROM_OUT_SCHOOL)) {
                        outSchoolRegister();
                    }
                }
                break;

            // The CheckBox has already toggled itself when this runs, so unticking here undoes a
            // tick made before both documents were opened; once both flags are true the toggle
            // stands in either direction.
            case R.id.cb_register_agree:

                if (!hadReadPrivacy || !hadReadAgreement) {
                    mCbRegisterAgree.setChecked(false);

                    // One of three messages is picked by which of the two flags is still false.
                    String tip = "";
                    if (!hadReadPrivacy && !hadReadAgreement) {
                        tip = getString(R.string.privacy_register_tip2);
                    } else if (!hadReadPrivacy) {
                        tip = getString(R.string.privacy_register_tip5);
                    } else if (!hadReadAgreement) {
                        tip = getString(R.string.privacy_register_tip4);
                    }


                    new AlertDialog.Builder(this)
                            .setCancelable(true)
                            .setTitle("温馨提示")
                            .setMessage(tip)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
                break;
        }
    }

    /**
     * Validates in a fixed order and stops at the first failure with a toast, storing each trimmed
     * value in its field as it goes: agreement tick, then the form-specific fields, then phone,
     * captcha, SMS code and passwords.
     */
    private boolean checkData() {

        if (!mCbRegisterAgree.isChecked()) {
            Toast.makeText(mContext, getString(R.string.privacy_register_tip3), Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.equals(mFrom, FROM_ON_SCHOOL)) {
            mName = mEtRegisterName.getText().toString().trim();
            if (Utils.isTextEmpty(mName)) {
                Toast.makeText(mContext, "请输入姓名", Toast.LENGTH_SHORT).show();
                return false;
            }

            mNumber = mEtRegisterNumber.getText().toString().trim();
            if (Utils.isTextEmpty(mNumber)) {
                Toast.makeText(mContext, "请输入工号/学号", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if (TextUtils.equals(mFrom, FROM_OUT_SCHOOL)) {
            mNickName = mEtRegisterNickName.getText().toString().trim();
            if (Utils.isTextEmpty(mNickName)) {
                Toast.makeText(mContext, getResources().getString(R.string.registerpage_nickname_hint), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        mPhone = mEtRegisterPhone.getText().toString().trim();
        if (Utils.isTextEmpty(mPhone)) {
            Toast.makeText(mContext, R.string.registerpage_phone_hint, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!Utils.isMobileNO(mPhone)) {
            Toast.makeText(mContext, R.string.login_register_is_mobile_phone, Toast.LENGTH_SHORT).show();
            return false;
        }
        mAuthCode = mEtRegisterVerifyCode.getText().toString().trim();
        if (Utils.isTextEmpty(mAuthCode)) {
            Toast.makeText(mContext, getResources().getString(R.string.registerpage_authcode_hint), Toast.LENGTH_SHORT).show();
            return false;
        }
        mPhoneCode = mEtRegisterCode.getText().toString().trim();
        if (Utils.isTextEmpty(mPhoneCode)) {
            Toast.makeText(mContext, getResources().getString(R.string.registerpage_phonecode_hint), Toast.LENGTH_SHORT).show();
            return false;
        }
        mPsd = mEtRegisterPsd.getText().toString().trim();
        // Length is checked after trimming: 6 to 14 characters pass, so 5 fails and 14 passes.
        if (TextUtils.isEmpty(mPsd) || mPsd.length() > 14 || mPsd.length() < 6) {
            Toast.makeText(mContext, getResources().getString(R.string.registerpage_password_hint), Toast.LENGTH_SHORT).show();
            return false;
        }
        mAgainPsd = mEtRegisterAgainPsd.getText().toString().trim();
        if (Utils.isTextEmpty(mAgainPsd)) {
            Toast.makeText(mContext, getResources().getString(R.string.registerpage_password_more_hint), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(mAgainPsd)) {
            Toast.makeText(mContext, getResources().getString(R.string.registerpage_password_hint), Toast.LENGTH_SHORT).show();
            return false;
        }
        // The confirmation must match the trimmed password exactly.
        if (!TextUtils.equals(mPsd, mAgainPsd)) {
            Toast.makeText(mContext, getResources().getString(R.string.registerpage_password_more_fail), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Shows the progress dialog and starts the register task; taskFinished removes the dialog and
     * then logs in with the same phone and password.
     */
    private void outSchoolRegister() {
        showDialogCustom(1001);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserNewregister, DataLoader.getInstance().getNewRegisterParams(mPhone, mNickName, mPsd, mPhoneCode), this);
    }

    /**
     * Activation for on-school users; its result leads to the success dialog instead of an
     * automatic login.
     */
    private void onSchoolRegister() {
        showDialogCustom(1001);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserActivation,
                DataLoader.getInstance().getUserActivationParams(mNumber, mName, mPhone, mPsd, mPhoneCode), this);
    }

    /**
     * Reads phone and captcha straight from the fields, apart from checkData, so the SMS code can
     * be requested before the rest of the form is filled.
     */
    private void getPhoneCode() {
        String phone = mEtRegisterPhone.getText().toString().trim();
        if (Utils.isTextEmpty(phone)) {
            ToastUtils.showShort(R.string.registerpage_phone_hint);
            return;
        }
        if (!Utils.isMobileNO(phone)) {
            ToastUtils.showShort(R.string.login_register_is_mobile_phone);
            return;
        }
        String authCode = mEtRegisterVerifyCode.getText().toString().trim();
        if (Utils.isTextEmpty(authCode)) {
            ToastUtils.showShort(R.string.registerpage_authcode_hint);
            return;
        }
        showDialogCustom(1001);

        //onSchool
        String type = "";
        // Any mFrom other than the on-school constant, including null, sends type "1".
        if (TextUtils.equals(mFrom, FROM_ON_SCHOOL)) {
            type = "5";
        } else {
            type = "1";
        }
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserSendPhoneCode,
                DataLoader.getInstance().getUserSendPhoneCodeParams(authCode, phone, type), this);
    }

    /**
     * Single callback for all four tasks this screen starts. A null result is dropped after the
     * dialog is removed; an Error is toasted and ends handling, and for the send-code task also
     * reloads the captcha and clears its field when the message contains the checked phrase; any
     * other result is routed by task type.
     */
    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isSucceeded) {
        super.taskFinished(taskType, result, isSucceeded);
        removeDialogCustom();

        if (result == null) {
            return;
        }
        if (result instanceof Error) {
            Toast.makeText(mContext, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            switch (taskType) {
                case TaskOrMethod_UserSendPhoneCode:
                    if (((Error) result).getMessage().contains("图片验证码失效")) {
                        getVerifyCode();
                        mEtRegisterVerifyCode.setText("");
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        switch (taskType) {
            case TaskOrMethod_UserSendPhoneCode:
                // Only a JSONObject counts as sent; it starts the 60-second count-down on the
                // get-code button.
                if (result instanceof JSONObject) {
                    countDown();
                    ToastUtils.showShort("验证码已发送至您的手机上，请注意查收！");
                } else {
                    ToastUtils.showShort("获取验证码失败");
                }
                break;


            case TaskOrMethod_UserNewregister:
                // Marks privacy as read and stores the returned userId, then shows the progress
                // dialog again while a login task starts with the same phone.
                SharedPreferenceHandler.saveReadPrivacy(mContext, true);
                SharedPreferenceHandler.saveXPSUserId(mContext, ((JSONObject) result).optString("userId"));
                showDialogCustom(1001);
                HashMap<String, Object> params = new HashMap<>();
                params.put("type", 2);
                params.put("sign", 3);
                params.put("account", mPhone);
                try {
                    // If encryption throws, the password key is left out of params and the login
                    // task still starts.
                    params.put("password", Utils.encryptionPassword(mPsd));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserLogin, params, this);
                break;

            case TaskOrMethod_UserActivation:
                SharedPreferenceHandler.saveReadPrivacy(mContext, true);
                showSuccessDialog((JSONObject) result);
                break;


            case TaskOrMethod_UserLogin:
                // Opens identity selection with request 1001; its RESULT_OK in onActivityResult
                // finishes this screen with RESULT_OK too.
                Intent intent = new Intent(mContext, IdentifySelectActivity2.class);
                intent.putExtra("fromRegister", true);
                intent.putExtra("phone", mPhone);
                intent.putExtra("password", mPsd);
                startActivityForResult(intent, 1001);
                break;
            default:
                break;
        }
    }

    /**
     * Tapping the dialog button stores the userId from the activation result, closes this screen
     * and posts event 11 with the phone and password; the tap does nothing if the builder has no
     * dialog.
     */
    private void showSuccessDialog(final JSONObject result) {
        final RegisterSuccessDialog.Builder builder = new RegisterSuccessDialog.Builder(mContext);

        builder.setContent("你已成功激活")
                .setBtn("点击登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (builder.getDialog() != null) {
                            builder.getDialog().dismiss();
                            SharedPreferenceHandler.saveXPSUserId(mContext, result.optString("userId"));
                            finish();
                            EventManager.getInstance().sendMessage(11, mPhone, mPsd);
                        }
                    }
                })
                .setContentView(LayoutInflater.from(mContext).inflate(R.layout.dialog_xt_register_success, null));
        builder.create().show();
    }

    /**
     * Flowable.interval emits 0, 1, 2 and so on one second apart, starting one second after
     * subscription, observed on the main thread. Tick 0 shows "60s", tick 59 shows "1s", and tick
     * 60 restores the label, makes the button clickable and disposes the stream. The button
     * becomes unclickable only at tick 0, one second after the code was sent.
     */
    private void countDown() {
        mDisposable = Flowable.interval(1, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {

                    @Override
                    public void accept(Long tick) throws Exception {
                        mEtRegisterGetCode.setText(tick == 60 ? "获取验证码" : (60 - tick) + "s");
                        mEtRegisterGetCode.setClickable(tick == 60);
                        if (tick == 60) {
                            mDisposable.dispose();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // A count-down still running stops with the screen.
        if (mDisposable != null)
            mDisposable.dispose();
        super.onDestroy();
    }

    /**
     * Only RESULT_OK is acted on: 1001 is the identity selection screen started after login, 1002
     * the privacy page and 1003 the agreement page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                setResult(RESULT_OK);
                finish();
            } else if (requestCode == 1002) {
                hadReadPrivacy = true;
            } else if (requestCode == 1003) {
                hadReadAgreement = true;
            }
        }
    }
}
