/*
 * Shows a list of text buttons in a dialog placed at the bottom of the screen, with a separate
 * cancel button beneath them, and reports the tapped position to one listener. The view tree and
 * the dialog window are built once in the constructor from the given strings, and show and
 * isShowing only act on that dialog. Every button shares one click handler that reads the index
 * from the button's tag and then cancels the dialog.
 */
package com.priledor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.Utils;
import com.zc.gdlg.R;

import java.util.ArrayList;

/**
 * 底部弹出框列表选择框
 *
 */
public class BottomListDialog {

    Context mContext;
    LinearLayout view;
    Dialog mDialog;
    ArrayList<String> mItemText;
    OnItemSelectListener mOnItemSelectListener;

    /**
     * Item buttons carry their list index as a tag and the cancel button carries -1, so the
     * listener receives -1 for cancel; the dialog closes whether or not a listener is set.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int tag = (Integer) v.getTag();
            if (mOnItemSelectListener != null)
                mOnItemSelectListener.onItemClick(tag);
            mDialog.cancel();
        }
    };
    /**
     * The context has to be an Activity, because initView casts it to read the display height; the
     * list is only read during construction, so later changes to it do not reach the dialog.
     */
    public BottomListDialog(Context context, ArrayList<String> list) {
        mContext = context;
        mItemText = list;
        initView();
    }

    private void initView() {

        view = new LinearLayout(mContext);
        view.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(itemParams);
        view.setBackgroundColor(Color.rgb(0xa6, 0xa6, 0xa6));

        for (int i = 0; i < mItemText.size(); i++) {
            Button button = new Button(mContext);
            button.setText(mItemText.get(i));
            button.setTextColor(Color.rgb(0x4b, 0x4b, 0x4b));
            button.setPadding(0, Utils.dipToPixels(mContext, 10.f), 0,
                    Utils.dipToPixels(mContext, 10.f));
            button.setBackgroundResource(R.drawable.bottom_pop_selector);
            button.setTextSize(16);
            button.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, Utils.dipToPixels(mContext, 50.f)));

            button.setTag(i);
            button.setOnClickListener(clickListener);

            // A 0.5dp light grey line is placed before each item button, so the items are
            // separated by hairlines over the darker grey backing.
            if (i < mItemText.size()) {
                TextView txt = new TextView(mContext);
                txt.setBackgroundColor(Color.rgb(0xd2, 0xd2, 0xd2));
                txt.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        Utils.dipToPixels(mContext, 0.5f)));
                view.addView(txt);
            }
            view.addView(button);
        }

        Button button = new Button(mContext);
        button.setText(mContext.getString(R.string.cancel));
        button.setTextColor(Color.rgb(0x4b, 0x4b, 0x4b));
        button.setPadding(0, Utils.dipToPixels(mContext, 5.f), 0,
                Utils.dipToPixels(mContext, 10.f));
        button.setBackgroundResource(R.drawable.bottom_pop_selector);
        button.setTextSize(16);
        LinearLayout.LayoutParams paramsnew = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Utils.dipToPixels(mContext, 50.f));
        button.setLayoutParams(paramsnew);

        // This is set after setLayoutParams but on the same params object, so the 5dp gap above
        // the cancel button still applies when the button is added.
        paramsnew.topMargin = Utils.dipToPixels(mContext, 5.f);

        button.setTag(-1);
        button.setOnClickListener(clickListener);

        view.addView(button);

        mDialog = new Dialog(mContext, R.style.transparentFrameWindowStyle);
        mDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = mDialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();

        wl.x = 0;
        // A vertical offset of the full display height pushes the window down to the bottom edge,
        // and its width matches the screen.
        wl.y = ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight();

        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        mDialog.onWindowAttributesChanged(wl);
        // An outside touch cancels the dialog without calling the listener, unlike a tap on an
        // item.
        mDialog.setCanceledOnTouchOutside(true);
    }

    public void show() {
        if (mDialog != null && !mDialog.isShowing())
            mDialog.show();
    }

    public boolean isShowing() {
        boolean showing = false;
        if (mDialog == null) {
            showing = false;
        } else {
            showing = mDialog.isShowing();
        }
        return showing;
    }

    /**
     * 设置列表选择项点击事件
     */
    public void setItemSelectListener(OnItemSelectListener l) {
        mOnItemSelectListener = l;
    }

    public interface OnItemSelectListener {
        public void onItemClick(int index);
    }
}
