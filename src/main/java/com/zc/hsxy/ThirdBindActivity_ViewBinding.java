/*
 * Links ThirdBindActivity's view fields to the layout and sends clicks on the close and submit
 * views to onViewClicked; unbind reverses both. The one-argument constructor searches the window's
 * decor view.
 */
package com.zc.hsxy;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ThirdBindActivity_ViewBinding implements Unbinder {
  private ThirdBindActivity target;

  private View closeLoginIdView;
  private View submitView;

  public ThirdBindActivity_ViewBinding(ThirdBindActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ThirdBindActivity_ViewBinding(final ThirdBindActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description if the id is missing, so a layout without
    // these views fails at bind time rather than at first use.
    view = Utils.findRequiredView(source, R.id.close_login_id, "field 'mCloseLoginId' and method 'onViewClicked'");
    target.mCloseLoginId = Utils.castView(view, R.id.close_login_id, "field 'mCloseLoginId'", ImageView.class);
    closeLoginIdView = view;
    // The debouncing listener keeps a quick second tap from calling onViewClicked again before the
    // first tap has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mEtThirdBindAccount = Utils.findRequiredViewAsType(source, R.id.et_third_bind_account, "field 'mEtThirdBindAccount'", EditText.class);
    target.mEtThirdBindPassword = Utils.findRequiredViewAsType(source, R.id.et_third_bind_password, "field 'mEtThirdBindPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_third_bind_submit, "field 'mTvThirdBindSubmit' and method 'onViewClicked'");
    target.mTvThirdBindSubmit = Utils.castView(view, R.id.tv_third_bind_submit, "field 'mTvThirdBindSubmit'", TextView.class);
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ThirdBindActivity target = this.target;
    // A second unbind throws. Clearing the fields and listeners stops the views and the activity
    // from keeping references to each other.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCloseLoginId = null;
    target.mEtThirdBindAccount = null;
    target.mEtThirdBindPassword = null;
    target.mTvThirdBindSubmit = null;

    closeLoginIdView.setOnClickListener(null);
    closeLoginIdView = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
