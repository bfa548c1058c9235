/*
 * Binds HeaderTypeActivity's views and click handlers. The constructor looks up each required view
 * in the source, which defaults to the window's decor view. It assigns each view to the activity's
 * field and routes clicks on store_back and search_main to onViewClicked through debouncing
 * listeners. unbind clears the fields and listeners and can run only once.
 */
package com.zc.hsxy.store.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zc.hsxy.R;

public class HeaderTypeActivity_ViewBinding implements Unbinder {
  private HeaderTypeActivity target;

  private View mStoreBackView;
  private View mSearchMainView;

  @UiThread
  public HeaderTypeActivity_ViewBinding(HeaderTypeActivity target) {
    // Without an explicit source, views are searched in the whole window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HeaderTypeActivity_ViewBinding(final HeaderTypeActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent, using the description string in its message.
    view = Utils.findRequiredView(source, R.id.store_back, "field 'mStoreBack' and method 'onViewClicked'");
    target.mStoreBack = Utils.castView(view, R.id.store_back, "field 'mStoreBack'", FrameLayout.class);
    // The view is kept so unbind can detach its listener.
    mStoreBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views without click bindings are looked up and cast in one step.
    target.mSearchResult = Utils.findRequiredViewAsType(source, R.id.search_result, "field 'mSearchResult'", TextView.class);
    view = Utils.findRequiredView(source, R.id.search_main, "field 'mSearchMain' and method 'onViewClicked'");
    target.mSearchMain = Utils.castView(view, R.id.search_main, "field 'mSearchMain'", LinearLayout.class);
    mSearchMainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mLlTop = Utils.findRequiredViewAsType(source, R.id.ll_top, "field 'mLlTop'", LinearLayout.class);
    target.mRvStore = Utils.findRequiredViewAsType(source, R.id.rv_store, "field 'mRvStore'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HeaderTypeActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStoreBack = null;
    target.mSearchResult = null;
    target.mSearchMain = null;
    target.mLlTop = null;
    target.mRvStore = null;

    mStoreBackView.setOnClickListener(null);
    mStoreBackView = null;
    mSearchMainView.setOnClickListener(null);
    mSearchMainView = null;
  }
}
