/*
 * Input bar with a text box, a photo button and a record button, inflated into this horizontal
 * layout. The host calls initView to supply the activity and pick the hint, then wires the photo
 * and record actions. initView must run before record is tapped, because the permission check uses
 * that activity. A tap on record asks for the microphone permission and, only when granted, opens
 * a recording popup that reports to the given listener.
 */
package com.priledor;

import android.Manifest;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.common.helper.PermissionsHelper;
import com.zc.gdlg.R;

/**
 * 会话输入栏：图片、语音、输入框、发送（发送由所在界面的 onSendClick 处理）
 */
public class CustomCommentView extends LinearLayout {

	private FragmentActivity mActivity;
	private EditText mEditText;
	private View mPhotoView;
	private View mRecordView;

	public CustomCommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// Attached directly to this layout, so the ids below are found among its own children.
		LayoutInflater.from(context).inflate(R.layout.custom_comment_view, this, true);
		mEditText = (EditText) findViewById(R.id.edittext_comment);
		mPhotoView = findViewById(R.id.imageview_photo);
		mRecordView = findViewById(R.id.imageview_record);
	}

	/**
	 * @param mode 1 问题反馈，2 会话
	 */
	public void initView(FragmentActivity activity, int mode) {
		mActivity = activity;
		// Any mode other than 1 gets the chat hint.
		mEditText.setHint(mode == 1 ? R.string.customcomment_feedback_hint : R.string.customcomment_chat_hint);
	}

	public void setOnPhotoViewListener(View.OnClickListener listener) {
		mPhotoView.setOnClickListener(listener);
	}

	public void setPhotoView(boolean show) {
		mPhotoView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setRecordListener(final RecordPopWindow.RecordSaveListener listener) {
		// Setting a listener also makes the record button visible.
		mRecordView.setVisibility(View.VISIBLE);
		mRecordView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PermissionsHelper.verifyPermissions(mActivity, new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionsHelper.PermissionsListener() {
					@Override
					public void verifyResult(boolean granted, boolean alwaysDenied) {
						// A refused request, whether or not it was permanently denied, does
						// nothing.
						if (granted) {
							// A new popup is created for each tap.
							RecordPopWindow recordPopWindow = new RecordPopWindow();
							recordPopWindow.setRecordLister(listener);
							recordPopWindow.showRecordPop(mActivity);
						}
					}
				});
			}
		});
	}

	public EditText getEditView() {
		return mEditText;
	}

	public void resetCustomEditview(Context context) {
		mEditText.setText("");
		// Uses the context passed in, not this view's, to reach the input method service.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		}
	}
}
