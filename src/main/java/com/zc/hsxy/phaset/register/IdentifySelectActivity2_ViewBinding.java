/*
 * Binds IdentifySelectActivity2's view fields to views in the layout and sends clicks on four of
 * them to onViewClicked. Each view that receives a listener is also kept here so unbind can detach
 * it. unbind clears the activity's fields and listeners; because target is nulled, a second call
 * throws.
 */
package com.zc.hsxy.phaset.register;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zc.hsxy.R;

public class IdentifySelectActivity2_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is what marks the bindings as cleared.
     */
    private IdentifySelectActivity2 target;

    /**
     * The four clickable views, kept only so unbind can remove their listeners.
     */
    private View closeLoginIdView;
    private View cvIdentifyParentsView;
    private View cvIdentifyCompanyView;
    private View tvIdentifyJumpView;

    /**
     * Uses the window's decor view as the root, so each lookup searches the whole window.
     */
    public IdentifySelectActivity2_ViewBinding(IdentifySelectActivity2 target) {
        this(target, target.getWindow().getDecorView());
    }

    public IdentifySelectActivity2_ViewBinding(final IdentifySelectActivity2 target, View source) {
        this.target = target;

        View view;
        // The description text names the field and the method, and ButterKnife uses it in the
        // error it reports when the id is missing from the source view.
        view = Utils.findRequiredView(source, R.id.close_login_id, "field 'mCloseLoginId' and method 'onViewClicked'");
        target.mCloseLoginId = Utils.castView(view, R.id.close_login_id, "field 'mCloseLoginId'", ImageView.class);
        closeLoginIdView = view;
        // DebouncingOnClickListener passes a click to onViewClicked only when no other debounced
        // click is being handled, so rapid repeated taps on the bound views are dropped.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The top bar is only stored in a field and has no listener, so it is not kept for unbind.
        target.mTopBarId = Utils.findRequiredViewAsType(source, R.id.top_bar_id, "field 'mTopBarId'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.cv_identify_parents, "field 'mCvIdentifyParents' and method 'onViewClicked'");
        target.mCvIdentifyParents = Utils.castView(view, R.id.cv_identify_parents, "field 'mCvIdentifyParents'", CardView.class);
        cvIdentifyParentsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.cv_identify_company, "field 'mCvIdentifyCompany' and method 'onViewClicked'");
        target.mCvIdentifyCompany = Utils.castView(view, R.id.cv_identify_company, "field 'mCvIdentifyCompany'", CardView.class);
        cvIdentifyCompanyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_identify_jump, "field 'mTvIdentifyJump' and method 'onViewClicked'");
        target.mTvIdentifyJump = Utils.castView(view, R.id.tv_identify_jump, "field 'mTvIdentifyJump'", TextView.class);
        tvIdentifyJumpView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        IdentifySelectActivity2 target = this.target;
        // The guard makes unbind valid only once per binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCloseLoginId = null;
        target.mTopBarId = null;
        target.mCvIdentifyParents = null;
        target.mCvIdentifyCompany = null;
        target.mTvIdentifyJump = null;

        // Clearing the listeners means the views no longer call into the activity after unbind.
        closeLoginIdView.setOnClickListener(null);
        closeLoginIdView = null;
        cvIdentifyParentsView.setOnClickListener(null);
        cvIdentifyParentsView = null;
        cvIdentifyCompanyView.setOnClickListener(null);
        cvIdentifyCompanyView = null;
        tvIdentifyJumpView.setOnClickListener(null);
        tvIdentifyJumpView = null;
    }
}
