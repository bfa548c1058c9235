/*
 * Checks runtime permissions and asks only for the missing ones, reporting the outcome to a
 * PermissionsListener. verifyPermissions answers at once when nothing is missing. Otherwise it
 * adds a RequestFragment that carries the listener and issues the request. The fragment's result
 * callback removes the fragment, then reports whether everything was granted and whether a denial
 * came with no rationale to show. The two dialog helpers send the user to the app's settings page,
 * or explain the request before it is made.
 */
package com.common.helper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * 运行时权限：检查、申请（结果经一个无界面的 Fragment 回到监听）、去设置页的提示
 */
public class PermissionsHelper {

	/**
	 * Called from verifyPermissions straight away when nothing is missing, or later from
	 * RequestFragment.onRequestPermissionsResult after the system dialog.
	 */
	public interface PermissionsListener {
		/**
		 * @param granted      全部已授予
		 * @param alwaysDenied 被拒且选了不再询问
		 */
		void verifyResult(boolean granted, boolean alwaysDenied);
	}

	/**
	 * Used by verifyCameraPermissions; alertCameraSetting's text names these same camera and
	 * storage permissions.
	 */
	private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	/**
	 * Used by verifyNeedPermissions; alertPhoneSetting's text names this phone and storage pair.
	 */
	private static final String[] NEED_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	public static void verifyCameraPermissions(FragmentActivity activity, PermissionsListener listener) {
		verifyPermissions(activity, CAMERA_PERMISSIONS, listener);
	}

	public static void verifyNeedPermissions(FragmentActivity activity, PermissionsListener listener) {
		verifyPermissions(activity, NEED_PERMISSIONS, listener);
	}

	/**
	 * Only the permissions not yet granted are requested. For example, with CAMERA granted and
	 * WRITE_EXTERNAL_STORAGE not, denied is [WRITE_EXTERNAL_STORAGE], and the result arrays hold
	 * just that one entry.
	 */
	public static void verifyPermissions(FragmentActivity activity, String[] permissions, PermissionsListener listener) {
		ArrayList<String> denied = new ArrayList<>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
				denied.add(permission);
		}
		// With nothing missing, the listener runs synchronously inside this call and no fragment
		// is added.
		if (denied.isEmpty()) {
			listener.verifyResult(true, false);
			return;
		}
		RequestFragment fragment = new RequestFragment();
		fragment.mListener = listener;
		// commitNow attaches the fragment synchronously, so it is already added to the activity
		// when requestPermissions is called on the next line.
		activity.getSupportFragmentManager().beginTransaction().add(fragment, "PermissionsHelper").commitNow();
		fragment.requestPermissions(denied.toArray(new String[denied.size()]), 1);
	}

	/**
	 * The positive button opens this app's system details page; the negative button has no
	 * listener and only closes the dialog.
	 */
	public static void alertCameraSetting(final Activity activity) {
		new AlertDialog.Builder(activity).setMessage("需要相机和存储权限才能拍照、选择图片，请在设置中开启")
				.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null)));
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 启动时说明要申请的权限：ok 去申请，cancel 跳过
	 */
	public static void alertPhoneSetting(Activity activity, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
		// setCancelable(false) means back presses and outside taps can't close the dialog, so one
		// of the ok or cancel listeners always decides what happens next.
		new AlertDialog.Builder(activity).setTitle("权限申请")
				.setMessage("为了正常使用，需要获取电话和存储权限")
				.setPositiveButton("确定", ok).setNegativeButton("取消", cancel)
				.setCancelable(false).show();
	}

	public static class RequestFragment extends Fragment {
		PermissionsListener mListener;

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			// Starts true only when there are results; an empty array, as after a cancelled
			// request, is reported as not granted.
			boolean granted = grantResults.length > 0;
			boolean alwaysDenied = false;
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					granted = false;
					// If a denied permission has no rationale to show, alwaysDenied is set; one
					// such permission is enough. For example, [granted, denied with rationale]
					// gives granted=false and alwaysDenied=false.
					if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i]))
						alwaysDenied = true;
				}
			}
			// The fragment exists only for this one request, so it is removed before the listener
			// runs; commitAllowingStateLoss avoids an exception if the activity's state has
			// already been saved.
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			if (mListener != null)
				mListener.verifyResult(granted, alwaysDenied);
		}
	}
}
