package com.zc.hsxy;

import android.os.Bundle;

/**
 * 问卷结果（extra "id" 问卷 id，"resouceType" 3）；问卷结果没有对应的接口
 */
public class SurveyTopicResultActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.surveytopic_result_title);
	}
}
