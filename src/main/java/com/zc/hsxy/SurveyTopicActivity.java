package com.zc.hsxy;

import android.os.Bundle;

/**
 * 问卷调查（extra "id" 问卷 id，"resouceType" 3）；问卷题目和提交没有对应的接口
 */
public class SurveyTopicActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.surveytopic_title);
	}
}
