/*
 * Loads another user's profile by the id extra and shows a loading dialog until the user-lookup
 * task succeeds. It then fills in the avatar and nickname and enables the message button.
 */
package com.zc.hsxy;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.zc.hsxy.base.TaskActivity;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 用户主页：头像和昵称（extra "id" 为用户 id），发消息进入与其私信（FeedbackActivity "data"）
 */
public class PersonPageActivity extends TaskActivity {

	@Override
	protected void setupLayoutSubview() {
		setContentView(R.layout.activity_user_info);
		setTitleText(R.string.personpage_title);
		showDialogCustom(1001);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("otherUserId", getIntent().getStringExtra("id"));
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserGetUser, params, this);
	}

	private void setUserData(final JSONObject user) {
		if (user == null)
			return;
		ImageLoader.getInstance().displayImage(user.optString("headImage"), (ImageView) findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsRound);
		((TextView) findViewById(R.id.textview_nickname)).setText(user.optString("nickName"));
		View message = findViewById(R.id.textview_message);
		// The button is made visible only after a user loads, so messaging needs a loaded profile.
		message.setVisibility(View.VISIBLE);
		message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The captured JSON is the whole reply item, in the same form ContactListActivity
				// sends.
				startActivity(new Intent(mContext, FeedbackActivity.class).putExtra("data", user.toString()));
			}
		});
	}

	@Override
	protected void taskSucceed(TaskType type, JSONObject result) {
		// The dialog is dismissed before the null check, so it closes even on an empty reply.
		removeDialogCustom();
		if (result != null) {
			setUserData(result.optJSONObject("item"));
		}
	}
}
