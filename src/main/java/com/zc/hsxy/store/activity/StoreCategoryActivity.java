package com.zc.hsxy.store.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.mall.view.TakeawayModuleView;

import org.json.JSONObject;

/**
 * 店铺分类：点一个分类打开该分类的热门商铺
 */
public class StoreCategoryActivity extends BaseActivity {
	private TakeawayModuleView mModuleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_category);
		setTitleText(R.string.store_category_title);
		mModuleView = (TakeawayModuleView) findViewById(R.id.takeawayModuleView);
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetHotShopTypeList, null, this);
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean isSuccess) {
		super.taskFinished(type, result, isSuccess);
		removeDialogCustom();
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
		} else if (result instanceof JSONObject) {
			mModuleView.setData(((JSONObject) result).optJSONArray("items"));
		}
	}
}
