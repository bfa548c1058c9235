/*
 * Lets a logged-in user claim quality credits for an activity by typing or scanning its code and
 * an auth code. Tapping apply checks both fields, the login and the network, shows a loading
 * dialog and looks up the activity by its code. taskFinished gets that result and asks the user to
 * confirm by the activity's name; on confirmation it sends a second request with both codes. The
 * credit value saved from the first result appears in the success toast of the second, after which
 * message 23 is sent through EventManager and the screen closes. The scan button opens a QR
 * capture screen, and its result can fill the auth code field.
 */
package com.zc.hsxy.qualitycredit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.priledor.qrcode.QRcodeCaptureActivity;
import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.model.UIHelper;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import java.util.HashMap;

import org.json.JSONObject;

//素质学分申请界面
public class QualityCreditApplyActivity extends BaseActivity {

    /**
     * Holds the item from the last activity lookup; its name goes into the confirm dialog and its
     * credits value into the credits field.
     */
    private JSONObject Data_JsonObject;
    /**
     * Set from the lookup result before the user can confirm, so the success toast after the check
     * request shows the credits of the activity just confirmed; it is 0 when the item has no
     * credits value.
     */
    private double credits = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qualitycredit_apply);
        setTitleText(R.string.credit_homepage_title);

        // Fills the fields from the launching intent: hdid fills the activity code only when
        // present, while code is always set as given.
        if (getIntent().getStringExtra("hdid") != null)
            ((EditText) (findViewById(R.id.et_apply_coding))).setText(getIntent().getStringExtra("hdid"));
        ((EditText) (findViewById(R.id.et_apply_auth_code))).setText(getIntent().getStringExtra("code"));
    }

    /**
     * Click handler for the apply and scan buttons; other view ids do nothing.
     */
    public void on_apply_Click(View view) {
        switch (view.getId()) {
            case R.id.btn_apply:
                String coding = ((EditText) (findViewById(R.id.et_apply_coding))).getText().toString();
                String code = ((EditText) (findViewById(R.id.et_apply_auth_code))).getText().toString();
                // Checks run in this order: activity code, auth code, login, network. The first
                // failure stops with a toast or the login screen, so no request is sent and no
                // loading dialog opens.
                if (Utils.isTextEmpty(coding))
                    Toast.makeText(QualityCreditApplyActivity.this, R.string.credit_apply_hint1, Toast.LENGTH_LONG).show();
                else if (Utils.isTextEmpty(code))
                    Toast.makeText(QualityCreditApplyActivity.this, R.string.credit_apply_hint2, Toast.LENGTH_LONG).show();
                else {
                    if (!DataLoader.getInstance().isLogin()) {
                        UIHelper.presentLoginActivity(this);
                        return;
                    } else {
                        if (!Utils.isInternetAvaiable()) {
                            Toast.makeText(QualityCreditApplyActivity.this, getResources().getString(R.string.internet_avaiable_false),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // taskFinished dismisses this dialog, since the activity is passed as the
                    // listener for the result. Only the activity code is sent here; the auth code
                    // is read again from its field when the user confirms.
                    showDialogCustom(1001);
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_QualityGetActivity,
                            DataLoader.getInstance().getActivithdid(coding), this);
                }
                break;
            case R.id.btn_saoma:
                Intent intent = new Intent(this, QRcodeCaptureActivity.class);
                intent.putExtra("isFromQualityCredit", true);
                // Request code 10019 is matched in onActivityResult, and the isFromQualityCredit
                // flag goes to the capture screen as an extra.
                startActivityForResult(intent, 10019);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are read, so a cancelled scan leaves both fields unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10019:
                    String result = data.getExtras().getString("result");
                    // Both spellings of the scheme are accepted, and any other scanned text is
                    // ignored.
                    if (result.contains("accessResource://gotopage") || result.contains("accessresource://gotopage")) {
                        HashMap<String, Object> map = Utils.getUrlParamsMap(result);
                        if (map != null && map.size() != 0) {
                            // The URL parameters are parsed into a map. Only a type of 50 copies
                            // the id parameter into the auth code field, and a missing id becomes
                            // the text "null" through string concatenation.
                            if (map.containsKey("type") && ((String) map.get("type")).equalsIgnoreCase("50"))//type==50为素质学分积分二维码
                                ((EditText) (findViewById(R.id.et_apply_auth_code))).setText(map.get("id") + "");
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void taskFinished(TaskType what, Object obj, boolean error) {
        super.taskFinished(what, obj, error);
        // Runs first on every callback, so the loading dialog closes on success, on error and on a
        // null result alike.
        removeDialogCustom();
        if (null == obj) return;
        // Errors from either request arrive as an Error object and only show its message, so the
        // screen stays open for another try.
        if (obj instanceof Error) {
            Toast.makeText(QualityCreditApplyActivity.this, ((Error) obj).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (what) {
            case TaskOrMethod_QualityGetActivity:
                if (obj instanceof JSONObject) {
                    JSONObject jobj = ((JSONObject) obj);
                    if (jobj.has("item")) {
                        Data_JsonObject = jobj.optJSONObject("item");
                        Log.d("dev", Data_JsonObject.toString());
                        // An empty name counts as an unknown activity code and ends the flow with
                        // a toast. Otherwise a dialog quotes the name between two strings and asks
                        // the user to confirm.
                        if (Data_JsonObject.optString("name").length() <= 0
                                || Data_JsonObject.optString("name") == null) {
                            Toast.makeText(QualityCreditApplyActivity.this, getString(R.string.credit_apply_coding_wrong),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            new AlertDialog.Builder(QualityCreditApplyActivity.this).setMessage(
                                    getString(R.string.credit_apply_text1) + Data_JsonObject.optString("name") +
                                            getString(R.string.credit_apply_text2))
                                    .setPositiveButton(getString(R.string.credit_apply_sure), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The fields are read again when the user confirms, so
                                            // any edits made while the dialog was open are what
                                            // gets sent.
                                            String coding = ((EditText) (findViewById(R.id.et_apply_coding))).getText().toString();
                                            String code = ((EditText) (findViewById(R.id.et_apply_auth_code))).getText().toString();
                                            showDialogCustom(1001);
                                            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_QualityCheckActivity,
                                                    DataLoader.getInstance().getActivitCode(coding, code), QualityCreditApplyActivity.this);
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.credit_apply_cancel), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        }
                        // Saved after the dialog is built but before any button can be pressed, so
                        // it is set by the time the check result arrives.
                        credits = Data_JsonObject.optDouble("credits", 0);
                    }
                }
                break;
            case TaskOrMethod_QualityCheckActivity:
                if (obj instanceof JSONObject) {
                    // The credit value is a double, so for example 2 credits show as "+2.0" inside
                    // the red font tag between the two message strings.
                    Spanned text = Html.fromHtml(
                            getString(R.string.credit_apply_register_succeed) +
                                    "<font color=#dd5050>+" + String.valueOf(credits) + "</font>" +
                                    getString(R.string.credit_apply_register_credit));
                    Toast mToast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.show();
                    // Message 23 makes a registered QualityCreditHomepageActivity request its
                    // credit totals again.
                    EventManager.getInstance().sendMessage(23);

                    // The activity finishes 800 ms after the centred toast is shown; the toast
                    // uses the application context, which stays valid after this activity
                    // finishes.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            QualityCreditApplyActivity.this.finish();
                        }
                    }, 800);
                }
                break;
        }
    }

}
