/*
 * Hosts an enrolment form held in a FragmentEnrol and titles the screen from the "title" extra or
 * a default string. The layout's click handler and any activity results are passed on to that
 * fragment.
 */
package com.zc.hsxy.phaset.enrollment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.enrollment.fragment.FragmentEnrol;

/**
 * 新的报名界面
 */
public class NewEnrolActivity extends BaseActivity {

    FragmentEnrol mFragmentEnrol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_enrol);

        if (getIntent() != null) {
            // A null or empty title extra falls back to the enrol_title resource.
            if (Utils.isTextEmptyNull(getIntent().getStringExtra("title"))) {
                setTitleText(R.string.enrol_title);
            } else {
                setTitleText(getIntent().getStringExtra("title"));
            }
        }

        // The field is null at each onCreate of a new instance, so the fragment is built and
        // placed into frame_content here.
        if (mFragmentEnrol == null) {
            mFragmentEnrol = new FragmentEnrol();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_content, mFragmentEnrol)
                    .commit();
        }
    }

    /**
     * Bound from the layout's click attribute; it depends on the fragment created in onCreate.
     */
    public void onEnrolClick(View view) {
        mFragmentEnrol.onEnrolClick(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the fragment first, then to the base activity.
        if (mFragmentEnrol != null) {
            mFragmentEnrol.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
