/*
 * Binds the login screen's views to NewLoginActivity's fields, sends clicks on eight of them to
 * onViewClicked, and undoes all of it in unbind. The constructor looks up each view by id under
 * the given root and fails if a required view is missing or has the wrong type. It keeps its own
 * references to the clickable views so unbind can detach their listeners. unbind may run only
 * once: it clears target first, so a second call throws.
 */
package com.zc.hsxy;

import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * The eight View fields copy the clickable views so their listeners can still be removed after
 * unbind has set the activity's fields to null.
 */
public class NewLoginActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  private NewLoginActivity target;

  private View closeLoginIdView;

  private View tvNewLoginView;

  private View tvNewLoginRegisterView;

  private View tvNewLoginActiviationView;

  private View tvNewLoginFqaView;

  private View tvForgetPwdView;

  private View loginIconQqView;

  private View loginIconWeixinView;

  @UiThread
  public NewLoginActivity_ViewBinding(NewLoginActivity target) {
    // Searches from the window's decor view, so the activity must already have its content set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewLoginActivity_ViewBinding(final NewLoginActivity target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the method, so the failure message points at
    // whichever binding needs this id.
    view = Utils.findRequiredView(source, R.id.close_login_id, "field 'mCloseLoginId' and method 'onViewClicked'");
    target.mCloseLoginId = Utils.castView(view, R.id.close_login_id, "field 'mCloseLoginId'", ImageView.class);
    closeLoginIdView = view;
    // DebouncingOnClickListener ignores a second click that arrives before the first has been
    // handled, so a quick double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mTopBarId = Utils.findRequiredViewAsType(source, R.id.top_bar_id, "field 'mTopBarId'", LinearLayout.class);
    target.mTabNewLogin = Utils.findRequiredViewAsType(source, R.id.tab_new_login, "field 'mTabNewLogin'", TabLayout.class);
    // Divider views are bound as plain View, with no type check.
    target.mViewNewLogin1 = Utils.findRequiredView(source, R.id.view_new_login_1, "field 'mViewNewLogin1'");
    target.mEtNewLoginCode = Utils.findRequiredViewAsType(source, R.id.et_new_login_code, "field 'mEtNewLoginCode'", EditText.class);
    target.mViewNewLogin2 = Utils.findRequiredView(source, R.id.view_new_login_2, "field 'mViewNewLogin2'");
    target.mEtNewLoginPsd = Utils.findRequiredViewAsType(source, R.id.et_new_login_psd, "field 'mEtNewLoginPsd'", EditText.class);
    target.mViewNewLogin3 = Utils.findRequiredView(source, R.id.view_new_login_3, "field 'mViewNewLogin3'");
    view = Utils.findRequiredView(source, R.id.tv_new_login, "field 'mTvNewLogin' and method 'onViewClicked'");
    target.mTvNewLogin = Utils.castView(view, R.id.tv_new_login, "field 'mTvNewLogin'", TextView.class);
    tvNewLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_new_login_register, "field 'mTvNewLoginRegister' and method 'onViewClicked'");
    target.mTvNewLoginRegister = Utils.castView(view, R.id.tv_new_login_register, "field 'mTvNewLoginRegister'", TextView.class);
    tvNewLoginRegisterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_new_login_activiation, "field 'mTvNewLoginActiviation' and method 'onViewClicked'");
    target.mTvNewLoginActiviation = Utils.castView(view, R.id.tv_new_login_activiation, "field 'mTvNewLoginActiviation'", TextView.class);
    tvNewLoginActiviationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_new_login_fqa, "field 'mTvNewLoginFqa' and method 'onViewClicked'");
    target.mTvNewLoginFqa = Utils.castView(view, R.id.tv_new_login_fqa, "field 'mTvNewLoginFqa'", TextView.class);
    tvNewLoginFqaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_forget_pwd, "field 'mTvForgetPwd' and method 'onViewClicked'");
    target.mTvForgetPwd = Utils.castView(view, R.id.tv_forget_pwd, "field 'mTvForgetPwd'", TextView.class);
    tvForgetPwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_icon_qq, "field 'mLoginIconQq' and method 'onViewClicked'");
    target.mLoginIconQq = Utils.castView(view, R.id.login_icon_qq, "field 'mLoginIconQq'", ImageView.class);
    loginIconQqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_icon_weixin, "field 'mLoginIconWeixin' and method 'onViewClicked'");
    target.mLoginIconWeixin = Utils.castView(view, R.id.login_icon_weixin, "field 'mLoginIconWeixin'", ImageView.class);
    loginIconWeixinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // These two views take no click handler, so lookup and cast happen in one call and no View
    // copy is kept.
    target.mBottomViewLyId = Utils.findRequiredViewAsType(source, R.id.bottom_view_ly_id, "field 'mBottomViewLyId'", LinearLayout.class);
    target.mCbAgree = Utils.findRequiredViewAsType(source, R.id.cb_login_agree, "field 'mCbAgree'", CheckBox.class);
  }

  @Override
  public void unbind() {
    NewLoginActivity target = this.target;
    // A second unbind reaches here with target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCloseLoginId = null;
    target.mTopBarId = null;
    target.mTabNewLogin = null;
    target.mViewNewLogin1 = null;
    target.mEtNewLoginCode = null;
    target.mViewNewLogin2 = null;
    target.mEtNewLoginPsd = null;
    target.mViewNewLogin3 = null;
    target.mTvNewLogin = null;
    target.mTvNewLoginRegister = null;
    target.mTvNewLoginActiviation = null;
    target.mTvNewLoginFqa = null;
    target.mTvForgetPwd = null;
    target.mLoginIconQq = null;
    target.mLoginIconWeixin = null;
    target.mBottomViewLyId = null;
    target.mCbAgree = null;

    // Listeners are removed through the saved View fields because the activity's fields have just
    // been set to null.
    closeLoginIdView.setOnClickListener(null);
    closeLoginIdView = null;
    tvNewLoginView.setOnClickListener(null);
    tvNewLoginView = null;
    tvNewLoginRegisterView.setOnClickListener(null);
    tvNewLoginRegisterView = null;
    tvNewLoginActiviationView.setOnClickListener(null);
    tvNewLoginActiviationView = null;
    tvNewLoginFqaView.setOnClickListener(null);
    tvNewLoginFqaView = null;
    tvForgetPwdView.setOnClickListener(null);
    tvForgetPwdView = null;
    loginIconQqView.setOnClickListener(null);
    loginIconQqView = null;
    loginIconWeixinView.setOnClickListener(null);
    loginIconWeixinView = null;
  }
}
