/*
 * Loads the hot shop category list once, when the screen opens, and hands its "items" array to
 * TakeawayModuleView, which renders the categories. The loading dialog is shown before the request
 * and removed when the result arrives.
 */
package com.zc.hsxy.store.activity;

import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.R;
import com.zc.hsxy.base.TaskActivity;
import com.zc.hsxy.mall.view.TakeawayModuleView;

import org.json.JSONObject;

/**
 * 店铺分类：点一个分类打开该分类的热门商铺
 */
public class StoreCategoryActivity extends TaskActivity {
	private TakeawayModuleView mModuleView;

	@Override
	protected void setupLayoutSubview() {
		setContentView(R.layout.activity_store_category);
		setTitleText(R.string.store_category_title);
		mModuleView = (TakeawayModuleView) findViewById(R.id.takeawayModuleView);
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetHotShopTypeList, null, this);
	}

	@Override
	protected void taskSucceed(TaskType type, JSONObject result) {
		removeDialogCustom();
		// On a null result the module view keeps whatever it showed before.
		if (result != null) {
			mModuleView.setData(result.optJSONArray("items"));
		}
	}
}
