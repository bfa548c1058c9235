/*
 * Shows one information item by id. The request is sent while the layout is set up. On success,
 * the item's name becomes the title and its content is rendered as HTML in the web view.
 */
package com.zc.hsxy;

import android.content.Intent;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.TaskType;
import com.priledor.CustomWebView;
import com.zc.hsxy.base.TaskActivity;
import com.zc.hsxy.phaset.CommentListActivity;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 资讯详情（如报修常见问题），extras：id、resouceType；按 id 取该资讯，显示标题和内容（html），可进入该资讯的评论列表
 */
public class InformationDetailsActivity extends TaskActivity {

	@Override
	protected void setupLayoutSubview() {
		setContentView(R.layout.activity_information_details);
		setTitleText(R.string.information_details);
		// The comment list gets the same id, with resouceType falling back to 4 when the extra is
		// absent, and with commenting enabled.
		findViewById(R.id.tv_comment).setOnClickListener(v -> startActivity(new Intent(mContext, CommentListActivity.class)
				.putExtra("id", getIntent().getStringExtra("id"))
				.putExtra("resouceType", getIntent().getIntExtra("resouceType", 4))
				.putExtra("allowComment", true)));
		HashMap<String, Object> params = new HashMap<>();
		params.put("id", getIntent().getStringExtra("id"));
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_InformationGetInformation, params, this);
	}

	@Override
	protected void taskSucceed(TaskType type, JSONObject result) {
		if (result != null) {
			JSONObject item = result.optJSONObject("item");
			((TextView) findViewById(R.id.tv_title)).setText(item.optString("name"));
			((CustomWebView) findViewById(R.id.webview)).loadUrlHtml(mContext, item.optString("content"));
		}
	}
}
