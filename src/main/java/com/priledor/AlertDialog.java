/*
 * Builds a modal dialog with a title, a message and a row of tappable options, each tied to its
 * own callback. Builder calls fill two parallel lists, one of titles and one of listeners. The
 * views are only created in onCreate, so all setup has to happen before the dialog is first shown.
 * A single click handler maps the tapped view back to its index, runs the listener at that same
 * index, then dismisses the dialog.
 */
package com.priledor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.gdlg.R;

import java.util.ArrayList;

/** 支持多个选项的Alert对话框 */
public class AlertDialog extends Dialog {

    private Context context;

    private TextView titleTv;
    private TextView messageTv;
    private OnItemClickListener listener;

    private String title;
    private String content;
    /**
     * Kept in step with optionTitles and, once the views exist, with optionItems; entry i is the
     * callback for option i and may be null.
     */
    private ArrayList<OnItemClickListener> listeners = new ArrayList<OnItemClickListener>();
    private ArrayList<TextView> optionItems = new ArrayList<TextView>();
    private ArrayList<String> optionTitles = new ArrayList<String>();

    /**
     * Shared by every option view. The tapped option is found by its place in optionItems.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof TextView) {
                // View does not override equals, so indexOf matches by identity and each option
                // resolves to its own slot.
                int position = optionItems.indexOf(v);
                // The dialog closes after a tap even when the listener in that slot is null, so an
                // option without a callback acts as a plain close button.
                if (position < listeners.size()) {
                    OnItemClickListener mlistener = listeners.get(position);
                    if (mlistener != null) {
                        // 回调
                        mlistener.onClick(AlertDialog.this);
                    }
                    // 隐藏对话框
                    AlertDialog.this.dismiss();
                }
            }
        }
    };

    public AlertDialog(Context context) {
        super(context, R.style.custom_dialog);
        this.context = context;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Takes a String, so it overloads Dialog.setTitle(CharSequence) rather than overriding it; the
     * stored value is only read when setupView runs.
     */
    protected void setTitle(String title) {
        this.title = title;
    }

    protected void setContent(String content) {
        this.content = content;
    }

    protected void addOption(String title) {
        optionTitles.add(title);
    }

    protected void addListener(OnItemClickListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉Dialog的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_dlg_layout);

        // Back key and outside touches are both disabled, so the user can only leave through an
        // option.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setupView();
    }

    private void setupView() {
        titleTv = (TextView) findViewById(R.id.title);
        messageTv = (TextView) findViewById(R.id.message);

        if (title != null) {
            titleTv.setText(title);
        }
        if (content != null) {
            messageTv.setText(content);
        }


        LinearLayout layout = (LinearLayout) findViewById(R.id.bottom_view_id);
        // Each option gets weight 1.0, so n options split the bottom row equally; with three
        // options, each takes a third of the width.
        for (int i = 0; i < optionTitles.size(); i++) {
            String title = optionTitles.get(i);
            TextView textView = new TextView(context);
            textView.setText(title);
            textView.setTextColor(context.getResources().getColor(R.color.black));
            textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            textView.setOnClickListener(clickListener);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            textView.setLayoutParams(params);
            textView.setPadding(10, 0, 10, 0);
            layout.addView(textView);

            // Added in the same order as optionTitles, which keeps the click index lined up with
            // listeners.
            optionItems.add(textView);
            // 添加分割线
            if (i != optionTitles.size() - 1) {
                View view = new View(context);
                view.setLayoutParams(new ViewGroup.LayoutParams(1,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                view.setPadding(0, 10, 0, 10);
                view.setBackgroundColor(context.getResources().getColor(R.color.line_color));
                layout.addView(view);
            } else {
                textView.setTextColor(context.getResources().getColor(R.color.alert_color));
            }
        }
    }

    public interface OnItemClickListener {
        public void onClick(AlertDialog dialog);
    }

    public static class Builder {

        private Context context;
        private AlertDialog dialog;

        public Builder(Context context) {
            this.context = context;
            dialog = new AlertDialog(context);
        }

        public Builder setTitle(String title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setTitle(int titleId) {
            dialog.setTitle(context.getString(titleId));
            return this;
        }


        public Builder setContent(String content) {
            dialog.setContent(content);
            return this;
        }

        public Builder setContent(int contentId) {
            dialog.setContent(context.getString(contentId));
            return this;
        }

        /**
         * The listener and the title are appended together so their indices stay paired; adding
         * only one of them would shift every later option onto the wrong callback.
         */
        public Builder setOption(String title, OnItemClickListener listener) {
            dialog.addListener(listener);
            dialog.addOption(title);
            return this;
        }

        public Builder setOption(int titleId, OnItemClickListener listener) {
            dialog.addListener(listener);
            dialog.addOption(context.getString(titleId));
            return this;
        }

        /**
         * Returns the same dialog instance on every call without showing it; the caller still has
         * to call show().
         */
        public AlertDialog builder() {
            return dialog;
        }

    }

}
