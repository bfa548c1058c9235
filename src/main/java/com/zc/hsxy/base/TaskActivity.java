/*
 * Base activity that runs setupLayoutSubview inside onCreate, after the base setup, and routes
 * task results. An Error removes the dialog and shows its message. Any other result goes to
 * taskSucceed, which does nothing by default. Subclasses must remove their own dialog there.
 */
package com.zc.hsxy.base;

import android.os.Bundle;
import android.widget.Toast;

import com.model.TaskType;
import com.zc.hsxy.BaseActivity;

import org.json.JSONObject;

/**
 * onCreate 里调用 setupLayoutSubview()；请求结果不是错误时交给 taskSucceed
 */
public abstract class TaskActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupLayoutSubview();
	}

	protected abstract void setupLayoutSubview();

	protected void taskSucceed(TaskType type, JSONObject result) {
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean onCache) {
		super.taskFinished(type, result, onCache);
		if (result instanceof Error) {
			removeDialogCustom();
			Toast.makeText(mContext, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		// Replies that are not JSONObjects arrive as null, so overrides check for null.
		taskSucceed(type, result instanceof JSONObject ? (JSONObject) result : null);
	}
}
