/*
 * Privacy policy prompt that back presses and outside taps cannot dismiss, so the user must
 * choose. Agree closes the dialog and then calls onConfirm. Disagree calls onDisagree and leaves
 * the dialog open, so the listener decides what happens next. The link opens the policy page
 * through DataLoader without closing the dialog.
 */
package com.zc.hsxy.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.model.DataLoader;
import com.util.Utils;
import com.zc.hsxy.R;

import org.json.JSONException;
import org.json.JSONObject;

/** 隐私政策确认框：同意或不同意，可查看隐私政策全文 */
public class PrivacyDialog extends Dialog implements View.OnClickListener {

	public interface OnConfirmListener {
		void onConfirm();

		void onDisagree();
	}

	/**
	 * Optional. Both buttons check it for null, so without a listener agree only closes the dialog
	 * and disagree does nothing.
	 */
	private OnConfirmListener mListener;

	public PrivacyDialog(Context context) {
		super(context, R.style.no_title_dialog);
		setCancelable(false);
	}

	public void setOnConfirmListener(OnConfirmListener listener) {
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_privacy);
		findViewById(R.id.tv_privacy_link).setOnClickListener(this);
		findViewById(R.id.btn_privacy_agree).setOnClickListener(this);
		findViewById(R.id.btn_privacy_disagree).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_privacy_link:
			try {
				// Builds a {name, url} object from the localized title and Utils.getPrivacyPath,
				// then passes it to openNativeOrThirdWeb.
				DataLoader.getInstance().openNativeOrThirdWeb(getContext(), new JSONObject()
						.put("name", getContext().getString(R.string.privacy_title)).put("url", Utils.getPrivacyPath()), false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_privacy_agree:
			// dismiss runs before onConfirm, so the callback runs with the dialog already closing.
			dismiss();
			if (mListener != null)
				mListener.onConfirm();
			break;
		case R.id.btn_privacy_disagree:
			if (mListener != null)
				mListener.onDisagree();
			break;
		}
	}
}
