/*
 * Builds a single-button message dialog whose window width is 70 percent of the screen. Builder
 * collects a content view, the message text and the button text with its click listener. create
 * makes the dialog once per builder, installs the content view and fills its tv_content and
 * btn_login views; onStart then sets the width each time the dialog starts.
 */
package com.priledor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zc.gdlg.R;

public class RegisterSuccessDialog extends Dialog {

    private Context mContext;

    /**
     * Package-private, so code outside this package uses Builder. The context must be an Activity,
     * because onStart casts it.
     */
    RegisterSuccessDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window dialogWindow = this.getWindow();
        WindowManager m = ((Activity) mContext).getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
        // Only the width is set; the height stays as the theme gives it. For example, a display
        // 1080 pixels wide gives 756.
        attributes.width = (int) (d.getWidth() * 0.7); // 宽度设置为屏幕的0.7
        dialogWindow.setAttributes(attributes);
    }

    public static class Builder{
        private Context mContext;
        private RegisterSuccessDialog mDialog;
        private View mContentView;

        private String mContent;
        private String mBtnStr;
        private View.OnClickListener mViewClickListener;

        public Builder(Context context){
            this.mContext = context;
        }
        public RegisterSuccessDialog.Builder setContent(String content){
            mContent = content;
            return this;
        }

        public RegisterSuccessDialog.Builder setBtn(String btnStr,View.OnClickListener mListener){
            mBtnStr = btnStr;
            mViewClickListener = mListener;
            return this;
        }

        public RegisterSuccessDialog.Builder setContentView(View contentView){
            mContentView = contentView;
            return this;
        }
        public RegisterSuccessDialog getDialog(){
            return mDialog;
        }
        /**
         * setContentView must be called first, and the view must contain tv_content and btn_login.
         * A later call to create reuses the same dialog and applies the current fields again.
         */
        public RegisterSuccessDialog create(){
            if(null == mDialog){
                mDialog = new RegisterSuccessDialog(mContext, R.style.Dialog);
            }

            mDialog.setContentView(mContentView);
            mDialog.setCanceledOnTouchOutside(false);

            ((TextView)(mContentView.findViewById(R.id.tv_content))).setText(mContent);
            ((Button) (mContentView.findViewById(R.id.btn_login))).setText(mBtnStr);
            ((mContentView.findViewById(R.id.btn_login))).setOnClickListener(mViewClickListener);

            return mDialog;
        }
    }
}
