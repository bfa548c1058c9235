/*
 * Connects NewRegisterActivity's views to its fields and click handler. The constructor looks each
 * view up by id under the given root, casts it and assigns the matching field, and the five
 * clickable views also get a debouncing listener that forwards to onViewClicked. unbind reverses
 * this by clearing the fields and listeners, and may run only once.
 */
package com.zc.hsxy;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NewRegisterActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind sets it to null, which is how a second unbind call is detected.
   */
  private NewRegisterActivity target;

  /**
   * The five views that received click listeners, kept so unbind can remove those listeners.
   */
  private View closeLoginIdView;
  private View ivRegisterVerifyCodeView;
  private View getCodeView;
  private View tvRegisterSubmitView;
  private View cbRegisterAgreeView;

  public NewRegisterActivity_ViewBinding(NewRegisterActivity target) {
    // Uses the window's decor view as the root, so every id must exist somewhere in the activity's
    // content.
    this(target, target.getWindow().getDecorView());
  }

  public NewRegisterActivity_ViewBinding(final NewRegisterActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing; the description string names the field and
    // method for that error message.
    view = Utils.findRequiredView(source, R.id.close_login_id, "field 'mCloseLoginId' and method 'onViewClicked'");
    target.mCloseLoginId = Utils.castView(view, R.id.close_login_id, "field 'mCloseLoginId'", ImageView.class);
    closeLoginIdView = view;
    // DebouncingOnClickListener drops further clicks until the main thread re-enables it, so a
    // quick double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.mTopBarId = Utils.findRequiredViewAsType(source, R.id.top_bar_id, "field 'mTopBarId'", LinearLayout.class);
    target.mEtRegisterName = Utils.findRequiredViewAsType(source, R.id.et_register_name, "field 'mEtRegisterName'", EditText.class);
    target.mEtRegisterNumber = Utils.findRequiredViewAsType(source, R.id.et_register_number, "field 'mEtRegisterNumber'", EditText.class);
    target.mEtRegisterPhone = Utils.findRequiredViewAsType(source, R.id.et_register_phone, "field 'mEtRegisterPhone'", EditText.class);
    target.mEtRegisterVerifyCode = Utils.findRequiredViewAsType(source, R.id.et_register_verify_code, "field 'mEtRegisterVerifyCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_register_verify_code, "field 'mIvRegisterVerifyCode' and method 'onViewClicked'");
    target.mIvRegisterVerifyCode = Utils.castView(view, R.id.iv_register_verify_code, "field 'mIvRegisterVerifyCode'", ImageView.class);
    ivRegisterVerifyCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.mEtRegisterCode = Utils.findRequiredViewAsType(source, R.id.et_register_code, "field 'mEtRegisterCode'", EditText.class);
    // This TextView is the button whose label and clickability countDown changes.
    view = Utils.findRequiredView(source, R.id.et_register_get_code, "field 'mEtRegisterGetCode' and method 'onViewClicked'");
    target.mEtRegisterGetCode = Utils.castView(view, R.id.et_register_get_code, "field 'mEtRegisterGetCode'", TextView.class);
    getCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.mEtRegisterPsd = Utils.findRequiredViewAsType(source, R.id.et_register_psd, "field 'mEtRegisterPsd'", EditText.class);
    target.mEtRegisterAgainPsd = Utils.findRequiredViewAsType(source, R.id.et_register_again_psd, "field 'mEtRegisterAgainPsd'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_register_submit, "field 'mTvRegisterSubmit' and method 'onViewClicked'");
    target.mTvRegisterSubmit = Utils.castView(view, R.id.tv_register_submit, "field 'mTvRegisterSubmit'", TextView.class);
    tvRegisterSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.mLlRegisterOutSchool = Utils.findRequiredViewAsType(source, R.id.ll_register_out_school, "field 'mLlRegisterOutSchool'", LinearLayout.class);
    target.mLlRegisterOnSchool = Utils.findRequiredViewAsType(source, R.id.ll_register_on_school, "field 'mLlRegisterOnSchool'", LinearLayout.class);
    target.mEtRegisterNickName = Utils.findRequiredViewAsType(source, R.id.et_register_nickName, "field 'mEtRegisterNickName'", EditText.class);
    // The checkbox goes through the same click handler, which may undo its tick.
    view = Utils.findRequiredView(source, R.id.cb_register_agree, "field 'mCbRegisterAgree' and method 'onViewClicked'");
    target.mCbRegisterAgree = Utils.castView(view, R.id.cb_register_agree, "field 'mCbRegisterAgree'", CheckBox.class);
    cbRegisterAgreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.mTvRegisterAgreement = Utils.findRequiredViewAsType(source, R.id.tv_register_agreement, "field 'mTvRegisterAgreement'", TextView.class);
  }

  @Override
  public void unbind() {
    NewRegisterActivity target = this.target;
    // A second call throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCloseLoginId = null;
    target.mTopBarId = null;
    target.mEtRegisterName = null;
    target.mEtRegisterNumber = null;
    target.mEtRegisterPhone = null;
    target.mEtRegisterVerifyCode = null;
    target.mIvRegisterVerifyCode = null;
    target.mEtRegisterCode = null;
    target.mEtRegisterGetCode = null;
    target.mEtRegisterPsd = null;
    target.mEtRegisterAgainPsd = null;
    target.mTvRegisterSubmit = null;
    target.mLlRegisterOutSchool = null;
    target.mLlRegisterOnSchool = null;
    target.mEtRegisterNickName = null;
    target.mCbRegisterAgree = null;
    target.mTvRegisterAgreement = null;

    // Removing the listeners drops the anonymous listener objects, which hold the activity through
    // the captured target.
    closeLoginIdView.setOnClickListener(null);
    closeLoginIdView = null;
    ivRegisterVerifyCodeView.setOnClickListener(null);
    ivRegisterVerifyCodeView = null;
    getCodeView.setOnClickListener(null);
    getCodeView = null;
    tvRegisterSubmitView.setOnClickListener(null);
    tvRegisterSubmitView = null;
    cbRegisterAgreeView.setOnClickListener(null);
    cbRegisterAgreeView = null;
  }
}
