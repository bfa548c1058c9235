/*
 * Adjusts the launching Intent's extras before FeedbackActivity's onCreate reads them.
 */
package com.zc.hsxy;

import android.content.Intent;
import android.os.Bundle;

/**
 * 在线咨询：FeedbackActivity 的会话。resourceType 13（多媒体报修）为 typeNum "8" 的咨询会话，
 * 其余（14 或没有）为问题反馈会话。
 */
public class OnlineConsultActivity extends FeedbackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// resourceType defaults to 14 when absent, so only an explicit 13 selects the consultation
		// session.
		if (intent.getIntExtra("resourceType", 14) == 13) {
			intent.putExtra("typeNum", "8");
		} else {
			intent.removeExtra("typeNum");
			intent.putExtra("isFeedback", true);
		}
		super.onCreate(savedInstanceState);
	}
}
