/*
 * Bottom-sheet dialog offering camera, album and cancel rows. isShowCamera must be called before
 * the first show, because onCreate reads the flag once to show or hide the camera row. A click
 * reports the row's view id to the listener, which tells the choices apart by id.
 */
package com.priledor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zc.gdlg.R;

/**
 * 选图方式：拍照(dialog_item1)、相册(dialog_item2)、取消(dialog_item3)
 */
public class PhotoAlbumDialog extends Dialog implements View.OnClickListener {

	private OnItemSelectListener mListener;
	private boolean mIsShowCamera = true;

	public interface OnItemSelectListener {
		void onItemClick(int viewId);
	}

	public PhotoAlbumDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_photo_album);
		Window window = getWindow();
		// Pinned to the bottom at full width, with the height wrapping the rows.
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		findViewById(R.id.dialog_item1).setVisibility(mIsShowCamera ? View.VISIBLE : View.GONE);
		findViewById(R.id.dialog_item1).setOnClickListener(this);
		findViewById(R.id.dialog_item2).setOnClickListener(this);
		findViewById(R.id.dialog_item3).setOnClickListener(this);
	}

	public void isShowCamera(boolean isShow) {
		mIsShowCamera = isShow;
	}

	public void setItemSelectListener(OnItemSelectListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Tapping the cancel row leaves the dialog open; only the listener can close it in that
		// case.
		if (v.getId() != R.id.dialog_item3) {
			dismiss();
		}
		if (mListener != null) {
			// For camera and album, the listener runs after the dialog has been dismissed.
			mListener.onItemClick(v.getId());
		}
	}
}
