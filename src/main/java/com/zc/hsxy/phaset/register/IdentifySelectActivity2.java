/*
 * Lets the user choose parent or company verification, or leave the screen. ButterKnife fills the
 * view fields and routes clicks to onViewClicked. The "fromRegister" extra decides whether the
 * close icon or the skip text is shown, and it is passed on to either verification screen. Every
 * finish and back press sets RESULT_OK, so the caller always receives OK, including when a
 * verification screen returns OK.
 */
package com.zc.hsxy.phaset.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

public class IdentifySelectActivity2 extends BaseActivity {

    ImageView mCloseLoginId;
    LinearLayout mTopBarId;
    CardView mCvIdentifyParents;
    CardView mCvIdentifyCompany;
    TextView mTvIdentifyJump;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identify_2);
        getNavibar().setVisibility(View.GONE);
        // Must run after setContentView so the bound views exist, and before the visibility
        // changes that use the bound fields.
        ButterKnife.bind(this);

        //是否从注册跳过来的
        if (getIntent().getBooleanExtra("fromRegister", false)) {
            // Coming from registration, only the skip text stays visible, and leaving goes through
            // it.
            mCloseLoginId.setVisibility(View.GONE);
        } else {
            //不是从注册跳过来的，则隐藏跳过按钮
            mTvIdentifyJump.setVisibility(View.GONE);
        }

    }

    public void onViewClicked(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.close_login_id:
                finish();
                break;
            case R.id.tv_identify_jump:
                // Skip goes through onBackPressed, which also sets RESULT_OK.
                onBackPressed();
                break;
            case R.id.cv_identify_parents:
                intent = new Intent(mContext, IdentifyParentActivity.class);
                intent.putExtra("fromRegister", getIntent().getBooleanExtra("fromRegister", false));
                // Both verification screens use request code 1001, so onActivityResult treats a
                // success from either one the same way.
                startActivityForResult(intent, 1001);
                break;
            case R.id.cv_identify_company:
                intent = new Intent(mContext, IdentifyCompanyActivity.class);
                intent.putExtra("fromRegister", getIntent().getBooleanExtra("fromRegister", false));
                startActivityForResult(intent, 1001);
                break;

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //跟IdentifyParentActivity, IdentifyCompanyActivity通信 做了认证需要finish掉自己
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Any earlier setResult is replaced, so every way of closing this screen reports RESULT_OK.
     */
    @Override
    public void finish() {
        //每次finish都返回RESULT_OK
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
