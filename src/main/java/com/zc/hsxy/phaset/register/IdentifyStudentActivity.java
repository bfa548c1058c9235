/*
 * Collects a student's name and ID number, checks that both are non-empty, and sends them with
 * userType 1 and the stored user id to the user-type verification task. The reply is handled in
 * taskFinished, which closes the progress dialog, shows any Error message, and on success shows
 * the server's msg in a dialog. That dialog's confirm button returns RESULT_OK to the caller.
 * Outside the registration flow a user reload task is also started.
 */
package com.zc.hsxy.phaset.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.model.DataLoader;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import java.util.HashMap;

import org.json.JSONObject;

/***学生身份识别*/
public class IdentifyStudentActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identify_student);
		setTitleText(R.string.identify_student);
	}

	/***学生身份识别*/
	public void onIdentifyClick(View v){
		String xm = ((EditText)findViewById(R.id.edt_xm)).getText().toString();
		if(Utils.isTextEmpty(xm)){
			Toast.makeText(mContext, R.string.identify_xm_hint,
					Toast.LENGTH_SHORT).show();
			return ;
		}
		String sfz = ((EditText)findViewById(R.id.edt_sfz)).getText().toString();
		if(Utils.isTextEmpty(sfz)){
			Toast.makeText(mContext, R.string.identify_sfz_hint,
					Toast.LENGTH_SHORT).show();
			return ;
		}
		// Opened only after both checks pass; taskFinished removes it on every reply, including
		// null or Error results.
		showDialogCustom(1001);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userType", 1);// 1学生
		map.put("name", xm);
		map.put("sfzh", sfz);
		map.put("userId", SharedPreferenceHandler.getXPSUserId(mContext));
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		// The fields travel as one JSON object string under the key data, not as separate request
		// parameters.
		paramsMap.put("data",new Gson().toJson(map));
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_UserVerifyUserType, paramsMap, this);
	}
	
	@Override
	public void taskFinished(TaskType task, final Object result, boolean success) {
		super.taskFinished(task, result, success);
		removeDialogCustom();
		if(result == null){
			return ;
		}
		if(result instanceof Error){
			Toast.makeText(mContext, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
			return ;
		}

		switch (task) {
		case TaskOrMethod_UserVerifyUserType:
		{
			// Outside the registration flow the current user is reloaded, and no listener is
			// passed, so this activity does not handle that result.
			if(!getIntent().getBooleanExtra("fromRegister", false)){
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserGetUser, null, null);
			}
			// The dialog cannot be cancelled, so confirm is the only way out, and it reports
			// RESULT_OK before closing.
			new AlertDialog.Builder(mContext)
			.setMessage(((JSONObject)result).optString("msg"))
			.setCancelable(false)
			.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setResult(RESULT_OK);
					finish();
				}
			})
			.show();
			break;
		}
		default:
			break;
		}
	}
}
