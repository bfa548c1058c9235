/*
 * Base fragment that its subclasses build on for shared setup, a loading dialog and login-change
 * refreshes. onAttach stores the host activity, which onCreate, onDestroy and onResume rely on.
 * onCreate registers a receiver for "LoginStateChange" that forwards the action to the overridable
 * onReceive hook. Subclasses must call setContentView before onCreateView runs, since that method
 * returns the inflated mMainLayout. On each resume it pushes the activity to DataLoader and, if
 * mIsNeedRefresh is set, restarts the list's pull-to-refresh.
 */
package com.zc.hsxy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priledor.PullToRefreshListView;
import com.model.DataLoader;
import com.model.TaskListener;
import com.model.TaskType;

public class BaseFragment extends Fragment implements TaskListener {
	/**
	 * Set in onAttach and cleared in onDetach, so it is only usable between those two callbacks.
	 */
	protected Activity mActivity;
	protected ViewGroup mMainLayout;
	protected ProgressDialog mProgressDialog;
	protected int mWidth;
	protected BroadcastReceiver mBroadcastReceiver;
	protected boolean mIsNeedRefresh = false;
	protected PullToRefreshListView mListView;
	protected int mPageNo = 1;
	protected static final int PageSize = 20;
	protected boolean mIsReadMore = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onAttach runs before onCreate, so mActivity is already set here.
		mWidth = mActivity.getWindowManager().getDefaultDisplay().getWidth();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("LoginStateChange");
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				BaseFragment.this.onReceive(intent.getAction());
			}
		};
		mActivity.registerReceiver(mBroadcastReceiver, intentFilter);
	}

	public void setContentView(int layoutResID) {
		mMainLayout = (ViewGroup) ViewGroup.inflate(mActivity, layoutResID, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The same layout is returned each time the view is recreated, so it is first removed from
		// any old parent.
		ViewGroup parent = (ViewGroup) mMainLayout.getParent();
		if (parent != null) {
			parent.removeView(mMainLayout);
		}
		// Both -1 values are MATCH_PARENT, so the layout fills its container.
		mMainLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		return mMainLayout;
	}

	@Override
	public void taskStarted(TaskType task) {
	}

	@Override
	public void taskIsCanceled(TaskType task) {
	}

	@Override
	public void taskFinished(TaskType task, Object result, boolean isPingpong) {
	}

	public void showDialogCustom() {
		// When a dialog is already visible, this cancel fires the cancel listener below, so
		// onCancelMethod runs before the dialog is shown again.
		removeDialogCustom();
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getActivity(), R.style.no_title_dialog);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					BaseFragment.this.onCancelMethod();
				}
			});
		}
		// Any exception from showing the dialog is printed instead of propagated; the custom
		// layout is set after show().
		try {
			mProgressDialog.show();
			mProgressDialog.setContentView(R.layout.loading_custom);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onCancelMethod() {

	}

	public void removeDialogCustom() {
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClick(View view) {

	}

	protected void onReceive(String action) {

	}

	protected void onLoginLogoutRefreah() {
		if (mIsNeedRefresh) {
			if (mListView != null) {
				// The flag is cleared before posting, so one request to refresh leads to at most
				// one delayed refresh.
				mIsNeedRefresh = false;
				// After 300 ms the list is rechecked, left with stack-from-bottom off, and then
				// made to start refreshing.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mListView != null) {
							if (!mListView.isStackFromBottom()) {
								mListView.setStackFromBottom(true);
							}
							mListView.setStackFromBottom(false);
							mListView.startRefresh();
						}
					}
				}, 300);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.mActivity = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBroadcastReceiver != null) {
			// onDestroy comes before onDetach, so mActivity is still set when the receiver is
			// unregistered.
			mActivity.unregisterReceiver(mBroadcastReceiver);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Exceptions from DataLoader are ignored so the refresh check below still runs.
			DataLoader.getInstance().pushApplication(mActivity);
		} catch (Exception e) {
		}
		onLoginLogoutRefreah();
	}
}
