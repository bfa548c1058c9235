/*
 * Personal page: every onResume reloads the user's name, number and avatar from DataLoader's user
 * info, so edits made in the screens it opens show on return. onPersonPageClick maps each row id
 * to the screen it opens.
 */
package com.zc.hsxy.phaset;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.zc.hsxy.BaseFragment;
import com.zc.hsxy.ChangePasswordActivity;
import com.zc.hsxy.ConsultationResponseActivity;
import com.zc.hsxy.FeedbackActivity;
import com.zc.hsxy.GoodsReleaseActivity;
import com.zc.hsxy.MyAccountActivity;
import com.zc.hsxy.MyPublishActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.register.IdentitySelectActivity;
import com.zc.hsxy.store.activity.StoreAddAddressActivity;

import org.json.JSONObject;

/** 我的：用户头像和姓名，以及用户自己的各项（布局里 android:onClick="onPersonPageClick"，由 FrameActivity 转来） */
public class FragmentPersonPage extends BaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_person_page);
	}

	@Override
	public void onResume() {
		super.onResume();
		JSONObject user = DataLoader.getInstance().getUserInfoObj();
		// The name falls back to nickName when Utils.isTextEmptyNull finds xm empty; the second
		// line likewise shows xh, or phone when xh is empty.
		String name = user.optString("xm");
		((TextView) mMainLayout.findViewById(R.id.tv_person_name)).setText(Utils.isTextEmptyNull(name) ? user.optString("nickName") : name);
		((TextView) mMainLayout.findViewById(R.id.tv_person_number)).setText(Utils.isTextEmptyNull(user.optString("xh")) ? user.optString("phone") : user.optString("xh"));
		ImageLoader.getInstance().displayImage(user.optString("headImage"), (ImageView) mMainLayout.findViewById(R.id.iv_person_head),
				ImageLoaderConfigs.displayImageOptionsRound);
	}

	public void onPersonPageClick(View view) {
		Intent intent = null;
		// Each case only builds an intent and breaks; the single start call below launches it.
		switch (view.getId()) {
		// The head area and the account row lead to the same account screen.
		case R.id.group_person_head:
		case R.id.tv_person_account:
			intent = new Intent(mActivity, MyAccountActivity.class);
			break;
		case R.id.tv_person_password:
			intent = new Intent(mActivity, ChangePasswordActivity.class);
			break;
		case R.id.tv_person_identify:
			intent = new Intent(mActivity, IdentitySelectActivity.class);
			// The identity flow receives the user's phone from the cached user info.
			intent.putExtra("phone", DataLoader.getInstance().getUserInfoObj().optString("phone"));
			break;
		case R.id.tv_person_address:
			intent = new Intent(mActivity, StoreAddAddressActivity.class);
			intent.putExtra("fromAccount", true);
			break;
		case R.id.tv_person_secondhand:
			intent = new Intent(mActivity, GoodsReleaseActivity.class);
			intent.putExtra("type", 1);
			break;
		case R.id.tv_person_mypublish:
			intent = new Intent(mActivity, MyPublishActivity.class);
			break;
		case R.id.tv_person_feedback:
			intent = new Intent(mActivity, FeedbackActivity.class);
			intent.putExtra("isFeedback", true);
			break;
		case R.id.tv_person_consultation:
			intent = new Intent(mActivity, ConsultationResponseActivity.class);
			break;
		}
		// Ids with no case leave intent null, so clicks on other views do nothing.
		if (intent != null)
			startActivity(intent);
	}
}
