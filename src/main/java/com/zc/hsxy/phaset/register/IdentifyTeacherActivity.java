/*
 * Lets a staff member fill in name, phone, e-card number, organization and department, and submits
 * them as userType 2 to the user-type verification task. On start it requests the organization
 * list, in which each item carries organizationCode, organization and a departments array, and
 * setOrganization then preselects the first organization and its first department. The e-card
 * lookup fetches a staff record by name and phone and fills the id, codes and labels from it.
 * Popup pickers rewrite mOrganizationCode and mDepartmentCode, and submission stops unless both
 * are non-empty. All server replies share taskFinished, which dispatches on the task type.
 */
package com.zc.hsxy.phaset.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.priledor.OrgDepartPopupView;
import com.model.DataLoader;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/***教师身份识别*/
public class IdentifyTeacherActivity extends BaseActivity {

	/**
	 * Organization list from the organization task, each entry holding organizationCode,
	 * organization and departments; it stays null until that reply arrives with an items array.
	 */
	JSONArray mDataList;
	/**
	 * Codes of the chosen organization and department, set by setOrganization, the pickers or the
	 * staff lookup; the labels in tv_jigou and tv_bumen are sent alongside them.
	 */
	String mOrganizationCode, mDepartmentCode;
	/**
	 * Staff record id from the e-card lookup; it is sent as id only when non-empty, so a submit
	 * without a successful lookup omits it.
	 */
	String mId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identify_teacher);
		setTitleText(R.string.identify_teacher);

		// A phone passed in by the identity selection screen is shown but locked, so the lookup
		// and the submission both use that number.
		if (getIntent().hasExtra("phone")){
			((EditText) findViewById(R.id.edt_phone)).setText(getIntent()
					.getStringExtra("phone"));
			findViewById(R.id.edt_phone).setEnabled(false);
		}

		// Both pickers need the organization list; the reply fills mDataList and preselects
		// defaults through setOrganization.
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_UserGetOrganization, null, this);
	}

	public void onECardGetClick(View v) {
		String xm = ((EditText) findViewById(R.id.edt_xm)).getText()
				.toString();
		if (Utils.isTextEmpty(xm)) {
			Toast.makeText(mContext, R.string.identify_xm_hint,
					Toast.LENGTH_SHORT).show();
			return;
		}

		String phone = ((EditText) findViewById(R.id.edt_phone))
				.getText().toString();
		// Unlike onIdentifyClick, which only checks that the phone is non-empty, the lookup
		// requires a well-formed mobile number.
		if (!Utils.isMobileNO(phone)){
			Toast.makeText(mContext, R.string.identify_onecard_hint,
					Toast.LENGTH_SHORT).show();
			return;
		}

		showDialogCustom(1001);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("name", xm);
		map.put("phone", phone);
		// Sent as plain parameters, not wrapped in a data JSON string as the verification request
		// is.
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_UserGetStaff, map, this);
	}

	/*** 教师身份识别 */
	public void onIdentifyClick(View v) {
		String xm = ((EditText) findViewById(R.id.edt_xm)).getText()
				.toString();
		if (Utils.isTextEmpty(xm)) {
			Toast.makeText(mContext, R.string.identify_xm_hint,
					Toast.LENGTH_SHORT).show();
			return;
		}

		String phone = ((EditText) findViewById(R.id.edt_phone))
				.getText().toString();
		if (Utils.isTextEmpty(phone)) {
			Toast.makeText(mContext, R.string.identify_phone_hint,
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The e-card number is optional and is sent even when empty.
		String onecard = ((EditText) findViewById(R.id.edt_onecard)).getText().toString();
		if (Utils.isTextEmpty(mOrganizationCode) || Utils.isTextEmpty(mDepartmentCode)){
			Toast.makeText(mContext, R.string.identify_jigou_bumen_null, Toast.LENGTH_SHORT).show();
			return;
		}

		showDialogCustom(1001);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userType", 2);// 2教职工
		// Present only after a lookup returned a non-empty id.
		if(!Utils.isTextEmpty(mId)){
			map.put("id", mId);
		}
		map.put("name", xm);
		map.put("phone", phone);
		map.put("ecardNo", onecard);
		map.put("organizationCode", mOrganizationCode);
		// Labels are read back from the views, so they must match the codes; every path that sets
		// a code also sets its label.
		map.put("organization", ((TextView)findViewById(R.id.tv_jigou)).getText().toString());
		map.put("departmentCode", mDepartmentCode);
		map.put("department", ((TextView)findViewById(R.id.tv_bumen)).getText().toString());
		map.put("userId", SharedPreferenceHandler.getXPSUserId(mContext));
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("data", new Gson().toJson(map));
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_UserVerifyUserType, paramsMap, this);
	}
	
	public void onPopupClcik(View v) {
		OrgDepartPopupView view = new OrgDepartPopupView(mContext);
		switch (v.getId()) {
		case R.id.group_bumen:
			// Departments of the currently selected organization, found by code; null when there
			// is no organization list or no match.
			final JSONArray departList = getDepartmenList();
			view.setDataList(departList);
			view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						// position indexes the same array handed to the popup, so it maps straight
						// back to the chosen entry.
						mDepartmentCode = departList.optJSONObject(position)
								.optString("departmentCode");
						((TextView) findViewById(R.id.tv_bumen))
								.setText(departList.optJSONObject(position)
										.optString("department"));
					}catch (Exception e) {
						e.printStackTrace();
					}
				}

			});
			break;
		case R.id.group_jigou:
			view.setDataList(mDataList);
			view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						mOrganizationCode = mDataList.optJSONObject(position)
								.optString("organizationCode");
						((TextView) findViewById(R.id.tv_jigou))
								.setText(mDataList.optJSONObject(position)
										.optString("organization"));
						// Picking an organization preselects its first department. If it has no
						// departments, the previous department code and label are cleared.
						JSONArray departList = mDataList.optJSONObject(position)
								.optJSONArray("departments");// 需要判断是否存在此字段,判断是否有数据
						if (departList!=null && departList.length()!=0) {
							JSONObject department = departList.optJSONObject(0);
							mDepartmentCode = department.optString("departmentCode");
							((TextView) findViewById(R.id.tv_bumen))
									.setText(department.optString("department"));
						} else {
							mDepartmentCode = "";
							((TextView) findViewById(R.id.tv_bumen)).setText("");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			break;

		default:
			break;
		}
		// The popup is anchored to the tapped row.
		view.showPopup(v);
	}

	/****
	 * 通过机构code获取部门列表
	 */
	private JSONArray getDepartmenList() {
		// Example: with mOrganizationCode "a01" and an entry whose organizationCode is "A01", that
		// entry's departments are returned because the match ignores case; a null
		// mOrganizationCode matches nothing.
		if (mDataList == null || mDataList.length() == 0) {
			return null;
		}
		for (int i = 0; i < mDataList.length(); i++) {
			JSONObject org = mDataList.optJSONObject(i);
			if (org != null) {
				String code = org.optString("organizationCode");
				if (code.equalsIgnoreCase(mOrganizationCode)) {
					return org.optJSONArray("departments");
				}
			}
		}
		return null;
	}

	/**
	 * Preselects the first organization and its first department as defaults once the list has
	 * loaded.
	 */
	private void setOrganization() {
		if (mDataList == null || mDataList.length() == 0) {
			return;
		}
		JSONObject obj =  mDataList.optJSONObject(0);
		// An entry without a departments key is skipped entirely, leaving codes and labels
		// untouched; an empty departments array sets the organization but leaves the department
		// code as it was.
		if (obj !=null && obj.has("departments")) {
			mOrganizationCode = obj.optString("organizationCode");
			((TextView) findViewById(R.id.tv_jigou)).setText(obj.optString("organization"));
			
			JSONArray departList = obj.optJSONArray("departments");// 需要判断是否存在此字段,判断是否有数据
			if (departList !=null && departList.length()!=0) {
				JSONObject department = departList.optJSONObject(0);
				mDepartmentCode = department.optString("departmentCode");
				((TextView) findViewById(R.id.tv_bumen)).setText(department.optString("department"));
			}
		}
	}

	@Override
	public void taskFinished(TaskType task, final Object result, boolean success) {
		super.taskFinished(task, result, success);
		removeDialogCustom();
		if (result == null) {
			return;
		}
		if (result instanceof Error) {
			Toast.makeText(mContext, ((Error) result).getMessage(),
					Toast.LENGTH_SHORT).show();
			return;
		}

		switch (task) {
		case TaskOrMethod_UserVerifyUserType: {
			// Same as the student screen: outside registration the user is reloaded without a
			// listener before the result dialog is shown.
			if (!getIntent().getBooleanExtra("fromRegister", false)) {
				DataLoader.getInstance().startTaskForResult(
						TaskType.TaskOrMethod_UserGetUser, null, null);
			}
			new AlertDialog.Builder(mContext)
					.setMessage(((JSONObject) result).optString("msg"))
					.setCancelable(false)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									setResult(RESULT_OK);
									finish();
								}
							}).show();
			break;
		}
		case TaskOrMethod_UserGetOrganization:{
			if (result instanceof JSONObject) {
				JSONObject obj = (JSONObject) result;
				// mDataList is replaced only when the reply has items and is cached locally only
				// when non-empty; setOrganization runs either way on whatever list is held.
				if (obj.has("items")) {
					mDataList = obj.optJSONArray("items");
					if (mDataList != null && mDataList.length() > 0) {
						//保存到本地
						SharedPreferenceHandler.saveOrganization(mContext, mDataList.toString());
					}
				}
			}
			setOrganization();
			break;
		}
		case TaskOrMethod_UserGetStaff:{
				if (result instanceof JSONObject) {
					JSONObject obj = (JSONObject) result;
					if (obj.has("item")) {
						JSONObject org = obj.optJSONObject("item");
						// optString yields an empty string for missing keys, so a record without
						// codes clears them, and a later submit will then ask for organization and
						// department.
						mId = org.optString("id");
						mOrganizationCode = org.optString("organizationCode");
						mDepartmentCode = org.optString("departmentCode");
						((TextView) findViewById(R.id.edt_onecard)).setText(org.optString("ecardNo"));
						((TextView) findViewById(R.id.tv_jigou)).setText(org.optString("organization"));
						((TextView) findViewById(R.id.tv_bumen)).setText(org.optString("department"));
						// An empty id means no matching staff record, yet the fields were still
						// overwritten with whatever the reply held.
						if (Utils.isTextEmpty(mId)){
							Toast.makeText(mContext, R.string.identify_onecard_get_null, Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
		}
		default:
			break;
		}
	}
}
