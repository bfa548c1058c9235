/*
 * Draws a horizontal step indicator: a row of numbered circles joined by bars, above a row of step
 * labels. setStatusView must run first; it builds both rows from the given texts, records circles
 * and bars in views and labels in labels, then applies the current status. refreshStatus recolours
 * everything up to the given step through activeView and inactiveView, which tell circles from
 * bars by whether the view is a TextView.
 */
package com.zc.hsxy.repair_moudel.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.hsxy.R;

public class RepairStepView extends LinearLayout {

    /**
     * setStatusView replaces this, and refreshStatus uses its length as the upper bound for
     * status.
     */
    private String[] activeTexts = {"1", "2", "3", "4", "5"};//默认的步骤文字


    private Context context;
    private Drawable activeDrawable;//当前状态圆点背景
    private Drawable normalDrawable;//普通状态圆点背景
    /**
     * Circles sit at even indices and bars at odd ones, because each circle but the last is
     * followed by one bar; five steps give nine views.
     */
    private View[] views;//圆点和线的集合
    private int normalColor;//普通状态线的颜色
    private int activeColor;//当前状态线的颜色
    private TextView[] labels;//数字下面的步骤
    private LinearLayout statusBarContainer;//布局
    /**
     * Index of each step's circle in views, so step i sits at 2*i; setStatusView rebuilds it for
     * the given texts.
     */
    private int[] textPosition = {0, 2, 4, 6, 8};//圆点在 views 中的位置分别是0, 2, 4, 6 ....
    /**
     * Applied once when setStatusView finishes. Nothing here changes it, so the indicator starts
     * with no step active.
     */
    private int status = 0;
    private int textActiveColor;//改变状态时状态改变的字的颜色
    private int textNormalColor;//初始状态的字的颜色

    /**
     * None of the constructors builds anything; the view stays empty until setStatusView is
     * called.
     */
    public RepairStepView(Context context) {
        super(context);
    }

    public RepairStepView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public RepairStepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * * @param context               context
     * * @param texts                 下面的步骤
     * * @param activeDrawable        当前状态图片
     * * @param normalDrawable        普通状态图片
     * * @param activeColor           当前状态颜色
     * * @param normalColor           普通状态颜色
     * * @param activeTextColor       当前文字颜色
     * * @param unActiveTextColor     不是当前文字颜色
     */

    public void setStatusView(Context context, String[] texts, Drawable activeDrawable,
                              Drawable normalDrawable, int activeColor, int normalColor, int activeTextColor, int unActiveTextColor) {

        this.context = context;
        this.activeColor = activeColor;
        this.normalColor = normalColor;
        this.activeDrawable = activeDrawable;
        this.activeDrawable = activeDrawable;
        this.normalDrawable = normalDrawable;
        this.normalDrawable = normalDrawable;
        this.textActiveColor = activeTextColor;
        this.textNormalColor = unActiveTextColor;
        activeTexts = texts;
        textPosition = new int[activeTexts.length];

        // The layout is inflated without a parent and then added to this view, which is set
        // vertical.
        statusBarContainer = (LinearLayout) LinearLayout.inflate(this.context, R.layout.layout_repair_step_view, null);
        setOrientation(VERTICAL);
        addView(statusBarContainer);
        LinearLayout ll_step = (LinearLayout) statusBarContainer.findViewById(R.id.ll_step);//得到id
        LinearLayout ll_Text = (LinearLayout) statusBarContainer.findViewById(R.id.ll_Text);//得到id
        // Each label takes weight 1 of a sum equal to the step count, so every label gets an equal
        // share of the width. The bars of weight 1 stretch between the fixed 55 px circles.
        ll_step.setWeightSum(texts.length);
        ll_Text.setWeightSum(texts.length);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(55, 55);//圆点的大小
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, 5, 1.0f);//线的高度
        for (int i = 0; i < texts.length; i++) {
            TextView statusView = new TextView(this.context);
            statusView.setLayoutParams(params);
            statusView.setId(i);
            statusView.setGravity(Gravity.CENTER);
            statusView.setTextSize(14);
            statusView.setText((i + 1) + "");
            statusView.setTextColor(Color.parseColor("#ffffff"));
            statusView.setBackground(normalDrawable);

            View bar = new View(this.context);
            bar.setLayoutParams(params2);
            bar.setId(i);
            // This grey is only the starting colour; the refreshStatus call at the end replaces it
            // with activeColor or normalColor.
            bar.setBackgroundColor(Color.parseColor("#999999"));

            ll_step.addView(statusView);
            // No bar follows the last circle, so n steps give 2n-1 children.
            if (i != texts.length - 1) {
                ll_step.addView(bar);
            }
        }

        params2 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        for (int i = 0; i < texts.length; i++) {
            // 步骤
            TextView activeTextV = new TextView(this.context);
            activeTextV.setLayoutParams(params2);
            activeTextV.setId(i);
            activeTextV.setGravity(Gravity.CENTER);
            activeTextV.setTextSize(14);
            activeTextV.setTextColor(unActiveTextColor);
            activeTextV.setText(texts[i]);
            ll_Text.addView(activeTextV);
        }
        views = new View[ll_step.getChildCount()];
        labels = new TextView[ll_Text.getChildCount()];

        for (int i = 0; i < ll_step.getChildCount(); i++) {
            views[i] = ll_step.getChildAt(i);
        }
        for (int i = 0; i < ll_Text.getChildCount(); i++) {
            labels[i] = (TextView) ll_Text.getChildAt(i);
        }

        for (int i = 0; i < labels.length; i++) {
            textPosition[i] = i * 2;
        }

        refreshStatus(status);
    }

    /**
     * 切换状态
     *
     * @param status
     */
    public void refreshStatus(int status) {

        // Valid values run from 0, meaning no step active, up to the number of texts; anything
        // else throws. Calling this before setStatusView fails because views is still null.
        if (status < 0 || status > activeTexts.length) {
            throw new IllegalStateException("状态值不正确, 取值范围 1~4");
        }
        // position is the index of the current step's circle, and every view up to it turns
        // active, so the bar after that circle stays inactive. For example, with five steps and
        // status 3, position is 4: circles 1–3 and the two bars between them become active, and
        // labels 0–2 take the active text colour.
        int position = status == 0 ? -1 : textPosition[status - 1];

        for (int i = 0; i < views.length; i++) {
            if (i <= position) {
                activeView(views[i]);
            } else {
                inactiveView(views[i]);
            }
        }
        for (int i = 0; i < labels.length; i++) {
            if (i < status) {
                labels[i].setTextColor(textActiveColor);
            } else {
                labels[i].setTextColor(textNormalColor);
            }
        }
    }

    /**
     * Circles are the only TextViews in views, so they get the drawable while bars get the flat
     * colour.
     */
    private void activeView(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof TextView) {
            view.setBackground(activeDrawable);
        } else {
            view.setBackgroundColor(activeColor);
        }
    }

    private void inactiveView(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof TextView) {
            view.setBackground(normalDrawable);
        } else {
            view.setBackgroundColor(normalColor);
        }
    }


}
