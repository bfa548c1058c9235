/*
 * Custom LinearLayout that inflates the view_unassigned layout into itself as its children, in
 * both the code-only constructor and the XML-inflation constructor, so it ends up with the same
 * content however it is created.
 */
package com.zc.hsxy.repair_moudel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zc.hsxy.R;

public class RepairUnassignedItemView extends LinearLayout {

    public RepairUnassignedItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_unassigned, this);
    }

    public RepairUnassignedItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_unassigned, this);
    }
}
