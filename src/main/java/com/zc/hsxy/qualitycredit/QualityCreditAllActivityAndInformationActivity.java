package com.zc.hsxy.qualitycredit;

import android.os.Bundle;

import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

/**
 * 素质学分：type 1 我的学分，type 2 全部活动
 */
public class QualityCreditAllActivityAndInformationActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qualitycredit_all);
		setTitleText(getIntent().getIntExtra("type", 1) == 1 ? R.string.credit_my_title : R.string.credit_all_activity_title);
	}
}
