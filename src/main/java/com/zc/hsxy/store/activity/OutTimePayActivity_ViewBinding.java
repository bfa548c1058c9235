/*
 * Connects OutTimePayActivity's fields and click handling to its layout in the ButterKnife
 * Unbinder style. The constructor finds the three TextViews by id and sends clicks on the commit
 * view to onViewClicked. unbind clears those fields and the click listener, and it may run only
 * once.
 */
package com.zc.hsxy.store.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zc.hsxy.R;

public class OutTimePayActivity_ViewBinding implements Unbinder {
  private OutTimePayActivity target;

  private View view2131298550;

  /**
   * The window's decor view is the lookup root, so the activity's content view must already be
   * set.
   */
  public OutTimePayActivity_ViewBinding(OutTimePayActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public OutTimePayActivity_ViewBinding(final OutTimePayActivity target, View source) {
    this.target = target;

    View view;
    target.mTvOutTimeExceed = Utils.findRequiredViewAsType(source, R.id.tv_out_time_exceed, "field 'mTvOutTimeExceed'", TextView.class);
    target.mTvOutTimeAmount = Utils.findRequiredViewAsType(source, R.id.tv_out_time_amount, "field 'mTvOutTimeAmount'", TextView.class);
    // One lookup serves both the field and the click handler, and the view is kept so unbind can
    // detach its listener.
    view = Utils.findRequiredView(source, R.id.tv_out_time_commit, "field 'mTvOutTimeCommit' and method 'onViewClicked'");
    target.mTvOutTimeCommit = Utils.castView(view, R.id.tv_out_time_commit, "field 'mTvOutTimeCommit'", TextView.class);
    view2131298550 = view;
    // A DebouncingOnClickListener ignores a click that follows the previous one too closely, so
    // onViewClicked is not run twice for one quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    OutTimePayActivity target = this.target;
    // target is set to null on the first call, so a second unbind call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvOutTimeExceed = null;
    target.mTvOutTimeAmount = null;
    target.mTvOutTimeCommit = null;

    view2131298550.setOnClickListener(null);
    view2131298550 = null;
  }
}
