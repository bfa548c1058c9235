/*
 * Collects an account and password to link a third-party login id to an existing account.
 * startActivity passes the id with an isWechat flag, and onCreate stores it in mUid or
 * mAccessToken by that flag. The submit click checks both fields and login sends the bind request.
 * taskFinished returns RESULT_OK to the caller on a JSONObject result and shows the error message
 * on failure. The view fields and clicks are wired by ThirdBindActivity_ViewBinding through
 * ButterKnife.bind.
 */
package com.zc.hsxy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.model.DataLoader;
import com.model.TaskType;
import com.util.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class ThirdBindActivity extends BaseActivity {

    ImageView mCloseLoginId;
    EditText mEtThirdBindAccount;
    EditText mEtThirdBindPassword;
    TextView mTvThirdBindSubmit;
    /**
     * Request code for startActivityForResult, so a caller can recognise this screen's result in
     * onActivityResult.
     */
    public static int THIRD_BIND_SUCCESS = 1001;
    private String mAccessToken;
    private String mUid;
    private boolean wechatLogin;


    /**
     * The context is cast to Activity, so passing any other kind of Context throws
     * ClassCastException.
     */
    public static void startActivity(Context context, String openId, boolean wechatLogin) {
        Intent intent = new Intent(context, ThirdBindActivity.class);
        intent.putExtra("unionid", openId);
        intent.putExtra("isWechat", wechatLogin);
        ((Activity) context).startActivityForResult(intent, THIRD_BIND_SUCCESS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras must be present; otherwise mUid and mAccessToken both stay null and the
        // request is sent with a null openId.
        if (getIntent() != null && getIntent().hasExtra("unionid")
                && getIntent().hasExtra("isWechat")) {
            String id = getIntent().getStringExtra("unionid");
            wechatLogin = getIntent().getBooleanExtra("isWechat", false);
            if (wechatLogin) {
                mUid = id;
            } else {
                mAccessToken = id;
            }

        }
        setContentView(R.layout.activity_third_bind);
        ButterKnife.bind(this);
        getNavibar().setVisibility(View.GONE);
    }

    /**
     * Both input fields are trimmed, and an empty field shows a toast without sending anything.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.close_login_id:
                onBackPressed();
                break;
            case R.id.tv_third_bind_submit:

                String account = mEtThirdBindAccount.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    Toast.makeText(mContext, "请输入学号/工号", Toast.LENGTH_SHORT).show();
                    return;
                }

                String password = mEtThirdBindPassword.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(mContext, getResources().getString(R.string.login_password_null), Toast.LENGTH_SHORT).show();
                    return;
                }
                login(account, password);
                break;
        }
    }


    private void login(String account, String pwd) {
        showDialogCustom(1001);

        HashMap<String, Object> params = new HashMap<>();
        params.put("account", account);
        try {
            // If encryption throws, the request is still sent, just without a password entry.
            params.put("password", Utils.encryptionPassword(pwd));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String bindId;
        if (wechatLogin) {
            bindId = mUid;
        } else {
            bindId = mAccessToken;
        }
        // The type is "wx" when the isWechat extra is true, else "qq", and the openId comes from
        // whichever field onCreate filled.
        params.put("type", getIntent().getBooleanExtra("isWechat", false) ? "wx" : "qq");
        params.put("openId", bindId);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_BingThirdId, params, this);
    }

    @Override
    public void taskFinished(TaskType task, Object result, boolean isMock) {
        super.taskFinished(task, result, isMock);
        removeDialogCustom();
        // A null result only removes the progress dialog and leaves the screen open; an Error
        // shows its message.
        if (result == null) {
            return;
        }
        if (result instanceof Error) {
            try {
                Toast.makeText(mContext, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        switch (task) {
            case TaskOrMethod_BingThirdId:
                if (result instanceof JSONObject) {
                    setResult(RESULT_OK);
                    this.finish();
                }
                break;
        }
    }
}
