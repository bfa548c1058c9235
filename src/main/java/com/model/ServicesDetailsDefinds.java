/*
 * Loads one service's details by id through the shared DataLoader and reacts to the result, acting
 * as a single shared TaskListener. startGetServices records the caller's Context and starts the
 * request, and taskFinished later uses that same Context to show an error toast or to open the
 * returned "item" object. mContext and mProgressDialog are shared by every caller, so a newer
 * request replaces the Context used for the earlier one's result.
 */
package com.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.zc.gdlg.R;

import java.util.HashMap;

import org.json.JSONObject;

public class ServicesDetailsDefinds implements TaskListener {

	/**
	 * Created lazily on first getInstance() call, with no locking, so it assumes calls come from
	 * one thread.
	 */
	static ServicesDetailsDefinds definds;
	public static ServicesDetailsDefinds getInstance() {
		if (definds == null) {
			definds = new ServicesDetailsDefinds();
		}
		return definds;
	}
	
	Context mContext;
	
	public void startGetServices(Context context, String serviceId) {
		// A dialog built for an older Context is dropped so that the next showDialogCustom builds
		// a new one for the current Context.
		if (mContext != context)
			mProgressDialog = null;
		mContext = context;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("serverId", serviceId);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CampusGetServer, params, this);
	}
	
	ProgressDialog mProgressDialog;
	public void showDialogCustom() {
		removeDialogCustom();
		if(mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setCancelable(true);
		}
		// Exceptions from show(), for example when the Context is an Activity that has already
		// finished, are printed and ignored.
		try {
			mProgressDialog.show();
			mProgressDialog.setContentView(R.layout.loading_custom);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void removeDialogCustom() {
		try {
			if(mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void taskStarted(TaskType taskType) {
		
	}

	@Override
	public void taskIsCanceled(TaskType taskType) {
		
	}

	@Override
	public void taskFinished(TaskType taskType, Object object, boolean onCache) {
		// The dialog is closed before any other check, so it goes away on null, error and success
		// results alike.
		removeDialogCustom();
		if (object == null) {
			return;
		}
		if(object instanceof Error) {
			try{
				Toast toast=Toast.makeText(mContext, ((Error)object).getMessage(), Toast.LENGTH_SHORT);
				toast.show();
			} catch (Exception e) {
				
			}
			return;
		}
		switch (taskType) {
		case TaskOrMethod_CampusGetServer: {
			if(object instanceof JSONObject) {
				JSONObject jObj = (JSONObject) object;
				// Without an "item" key the result is ignored and nothing opens.
				if(jObj.has("item")){
					JSONObject item = jObj.optJSONObject("item");
					DataLoader.getInstance().openNativeOrThirdWeb(mContext, item, false);
				}
			}
		}
			break;
		}
	}
}
