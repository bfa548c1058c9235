/*
 * Base screen that stacks a shared navigation bar above each subclass's layout and registers every
 * live activity with PlatformApp between onCreate and onDestroy. It also offers a reusable loading
 * dialog and reports the soft keyboard opening and closing through onGlobalChange. Its
 * TaskListener methods are empty, so subclasses override only the callbacks they need.
 */
package com.zc.hsxy;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.TaskListener;
import com.model.TaskType;

/**
 * 所有界面的基类：标题栏 + 内容，加载框，软键盘开合回调
 */
public class BaseActivity extends FragmentActivity implements TaskListener {
	protected Context mContext;
	protected ViewGroup mMainLayout;
	protected Handler mHandler;
	protected int mScreenWidth;
	protected boolean mIsNeedRefreshComment = false;
	protected ProgressDialog mProgressDialog;
	private View mNavibar;
	private boolean mIsKeyboardOpen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		((PlatformApp) getApplication()).addActivitySinglePoint(this);
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;

		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mMainLayout = mainLayout;
		mNavibar = getLayoutInflater().inflate(R.layout.navibar, mMainLayout, false);
		mMainLayout.addView(mNavibar);
		// super.setContentView is used because this class's own setContentView inflates into
		// mMainLayout instead of replacing the window content.
		super.setContentView(mMainLayout);

		mMainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				mMainLayout.getWindowVisibleDisplayFrame(rect);
				int rootHeight = mMainLayout.getRootView().getHeight();
				// 可见区域比窗口矮四分之一以上，认为软键盘已弹出
				boolean isOpen = rootHeight - rect.bottom > rootHeight / 4;
				// Example: a root height of 2000 and a visible bottom of 1200 leave 800, more than
				// 500, so the keyboard counts as open. Only a change of state is reported, since
				// global layout fires on every layout pass.
				if (isOpen != mIsKeyboardOpen) {
					mIsKeyboardOpen = isOpen;
					onGlobalChange(isOpen);
				}
			}
		});
	}

	/**
	 * 布局加在标题栏下面；先 mMainLayout.removeAllViews() 的界面不要标题栏，用自己的顶栏
	 */
	@Override
	public void setContentView(int layoutResID) {
		// Attaching to mMainLayout appends the layout after the navigation bar; each call adds
		// more content rather than replacing it.
		getLayoutInflater().inflate(layoutResID, mMainLayout, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((PlatformApp) getApplication()).removeActivitySinglePoint(this);
	}

	public View getNavibar() {
		return mNavibar;
	}

	public void setTitleText(int resId) {
		setTitleText(getString(resId));
	}

	public void setTitleText(CharSequence text) {
		((TextView) mNavibar.findViewById(R.id.navibar_title)).setText(text);
	}

	public void onBackClick(View view) {
		finish();
	}

	/**
	 * 软键盘弹出(true)或收起(false)
	 */
	protected void onGlobalChange(boolean isOpen) {
	}

	public void showDialogCustom(int id) {
		removeDialogCustom();
		// Created once and reused; any instance already showing is dismissed first.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this, R.style.no_title_dialog);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setCancelable(true);
		}
		// show() can throw once the activity window is gone, so failures are only logged.
		try {
			mProgressDialog.show();
			mProgressDialog.setContentView(R.layout.loading_custom);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void removeDialogCustom() {
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void taskStarted(TaskType type) {
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean onCache) {
	}

	@Override
	public void taskIsCanceled(TaskType type) {
	}
}
