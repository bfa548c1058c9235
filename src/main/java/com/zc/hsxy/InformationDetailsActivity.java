package com.zc.hsxy;

import android.content.Intent;
import android.os.Bundle;

import com.zc.hsxy.phaset.CommentListActivity;

/**
 * 资讯详情（如报修常见问题），extras：id、resouceType；可进入该资讯的评论列表
 */
public class InformationDetailsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information_details);
		setTitleText(R.string.information_details);
		findViewById(R.id.tv_comment).setOnClickListener(v -> startActivity(new Intent(mContext, CommentListActivity.class)
				.putExtra("id", getIntent().getStringExtra("id"))
				.putExtra("resouceType", getIntent().getIntExtra("resouceType", 4))
				.putExtra("allowComment", true)));
	}
}
