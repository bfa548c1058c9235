/*
 * Lets the user pick a student, staff, parent or company identity and opens the matching
 * identification screen with request code 1001, forwarding the fromRegister flag and, for staff,
 * the phone extra. When a child screen returns RESULT_OK this screen closes too. Every exit
 * through finish reports RESULT_OK, so callers cannot tell skipping from a completed
 * identification by the result code.
 */
package com.zc.hsxy.phaset.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

/***用户身份选择*/
public class IdentitySelectActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identify);
		setTitleText(R.string.identify_title);
		// In the registration flow the skip option replaces the left group.
		if(getIntent().getBooleanExtra("fromRegister", false)){
			findViewById(R.id.group_left).setVisibility(View.GONE);
			findViewById(R.id.group_pass).setVisibility(View.VISIBLE);
		}else
		{
			findViewById(R.id.group_left).setVisibility(View.VISIBLE);
			findViewById(R.id.group_pass).setVisibility(View.GONE);
		}
	}

	/***暂不设置*/
	public void onPassClick(View v){
		finish();
	}
	
	/***身份设置*/
	public void onIdentifyClick(View v){
		
		Intent intent = null;
		switch (v.getId()) {
		case R.id.group_student:
			intent = new Intent(mContext, IdentifyStudentActivity.class);
			break;
		case R.id.group_teacher:
			intent = new Intent(mContext, IdentifyTeacherActivity.class);
			intent.putExtra("phone", getIntent().getStringExtra("phone"));
			break;
		case R.id.group_parent:
			intent = new Intent(mContext, IdentifyParentActivity.class);
			break;
		case R.id.group_company:
			intent = new Intent(mContext, IdentifyCompanyActivity.class);
			break;
		default:
			break;
		}
		
		if(intent != null){
			// Passed on so the child screen knows whether to reload the user after verifying.
			intent.putExtra("fromRegister", getIntent().getBooleanExtra("fromRegister", false));
			startActivityForResult(intent, 1001);
		}
	}
	
	@Override
	public void finish() {
		// Set here so skipping, back and child success all report the same result.
		setResult(RESULT_OK);
		super.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			// Only the identification screens use request 1001; the student and staff screens
			// return RESULT_OK from their confirm dialog, which closes this screen as well.
			if(requestCode == 1001){
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		super.onBackPressed();
	}
}
