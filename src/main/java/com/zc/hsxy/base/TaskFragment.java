/*
 * Fragment version of TaskActivity: an Error removes the dialog and shows its message through
 * mActivity, and any other result goes to taskSucceed as a JSONObject or null. Subclasses must
 * implement taskSucceed.
 */
package com.zc.hsxy.base;

import android.widget.Toast;

import com.model.TaskType;
import com.zc.hsxy.BaseFragment;

import org.json.JSONObject;

/**
 * 请求结果不是错误时交给 taskSucceed
 */
public abstract class TaskFragment extends BaseFragment {

	protected abstract void taskSucceed(TaskType type, JSONObject result);

	@Override
	public void taskFinished(TaskType type, Object result, boolean onCache) {
		super.taskFinished(type, result, onCache);
		if (result instanceof Error) {
			removeDialogCustom();
			Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		taskSucceed(type, result instanceof JSONObject ? (JSONObject) result : null);
	}
}
