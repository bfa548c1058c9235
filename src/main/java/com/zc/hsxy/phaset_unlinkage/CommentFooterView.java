/*
 * Clickable footer text that opens CommentListActivity for a resource once setData has supplied
 * the resource and its type; before then, taps are ignored.
 */
package com.zc.hsxy.phaset_unlinkage;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.CommentListActivity;

import org.json.JSONObject;

/**
 * 评论列表底部“查看全部评论”，点击打开 CommentListActivity
 */
public class CommentFooterView extends TextView implements View.OnClickListener {
	private JSONObject mData;
	private int mResourceType;

	public CommentFooterView(Context context) {
		super(context);
		// 12 dp is converted to pixels, so the padding looks the same on every screen density.
		int padding = Utils.dipToPixels(context, 12);
		setPadding(padding, padding, padding, padding);
		setGravity(Gravity.CENTER);
		setTextColor(getResources().getColor(R.color.comment_footer_text));
		setTextSize(14);
		setText(R.string.comment_footer_all);
		setOnClickListener(this);
	}

	public void setData(JSONObject data, int resourceType) {
		mData = data;
		mResourceType = resourceType;
	}

	@Override
	public void onClick(View v) {
		if (mData == null)
			return;
		Intent intent = new Intent(getContext(), CommentListActivity.class);
		intent.putExtra("id", mData.optString("id"));
		// The extra key is spelled resouceType, and the receiving screen must read that exact key.
		intent.putExtra("resouceType", mResourceType);
		// Defaults: 0 comments when discussionNum is missing, and commenting allowed when
		// allowComment is missing.
		intent.putExtra("discussionNum", mData.optInt("discussionNum", 0));
		intent.putExtra("allowComment", mData.optBoolean("allowComment", true));
		getContext().startActivity(intent);
	}
}
