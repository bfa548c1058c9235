package com.zc.hsxy;

import android.os.Bundle;

/**
 * 投票（extra "id"、"resouceType" 3、"favoriteStatus" 6 为已投票）；投票内容和提交没有对应的接口
 */
public class VoteActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.vote_title);
	}
}
