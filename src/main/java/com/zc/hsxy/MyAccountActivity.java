/*
 * Shows the signed-in user's profile, read once in onCreate from DataLoader, reusing the user-info
 * layout of the public profile page.
 */
package com.zc.hsxy;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;

import org.json.JSONObject;

/**
 * 我的账号：当前登录用户（DataLoader 保存的）的头像、昵称、姓名和手机号
 */
public class MyAccountActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		setTitleText(R.string.myaccount_title);
		// optString turns missing keys into empty strings; the info string's format takes xm first
		// and phone second.
		JSONObject user = DataLoader.getInstance().getUserInfoObj();
		ImageLoader.getInstance().displayImage(user.optString("headImage"), (ImageView) findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsRound);
		((TextView) findViewById(R.id.textview_nickname)).setText(user.optString("nickName"));
		((TextView) findViewById(R.id.textview_info)).setText(String.format(getString(R.string.myaccount_info), user.optString("xm"), user.optString("phone")));
	}
}
