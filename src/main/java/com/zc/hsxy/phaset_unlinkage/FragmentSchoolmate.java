/*
 * Builds the schoolmate channel as a FragmentPageList whose channels and columns come from the
 * appMenu object in the settings. After the parent's setup it sends message 4 through
 * NewPhaseMessageManager. It then routes clicks on five top-bar views to onNewPhaseTabBarClick.
 */
package com.zc.hsxy.phaset_unlinkage;

import android.os.Bundle;
import android.view.View;

import com.model.DataLoader;
import com.model.NewPhaseMessageManager;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.FragmentPageList;

/** 同学频道：应用菜单（设置里的 appMenu：channels + columns）的栏目页 */
public class FragmentSchoolmate extends FragmentPageList {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setData is called before super.onCreate, so the appMenu object is already set when the
		// parent's onCreate runs.
		setData(DataLoader.getInstance().getSettings().optJSONObject("appMenu"));
		super.onCreate(savedInstanceState);
		// 有了栏目，默认跳到第一个版块栏目（FragmentPageList 的消息 4）
		NewPhaseMessageManager.getInstance().sendMessage(4, "");
		// FrameActivity 不转发 onNewPhaseTabBarClick，顶栏的点击在这里接上
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNewPhaseTabBarClick(v);
			}
		};
		// A single listener is shared by all five views. Each id must exist in mMainLayout, since
		// findViewById's result is used with no null check.
		for (int id : new int[]{R.id.group_newphase_qr, R.id.group_newphase_search, R.id.group_shopcar_num,
				R.id.group_shop_search, R.id.view_logo})
			mMainLayout.findViewById(id).setOnClickListener(listener);
	}
}
