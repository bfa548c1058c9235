package com.zc.hsxy.mall;

import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.mall.view.FairHomeHeaderView;

import org.json.JSONObject;

/**
 * 大学生创业（文创）商城首页：头部是 FairHomeHeaderView，精选商品来自推荐商品列表（showType 2）
 */
public class FairHomeActivity extends MallPullBaseActivity {
	private FairHomeHeaderView mHeaderView;

	@Override
	protected void refreshListener() {
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrderMethod_CustomgoodsGoodsList,
				DataLoader.getInstance().getMoreGoodsListParams(2), this);
	}

	@Override
	protected void getHeaderView() {
		mHeaderView = new FairHomeHeaderView(this);
		mListView.addHeaderView(mHeaderView);
	}

	@Override
	public void taskFinished(TaskType type, Object data, boolean isSuccess) {
		super.taskFinished(type, data, isSuccess);
		if (data instanceof JSONObject) {
			mHeaderView.setCulturalViewData(((JSONObject) data).optJSONArray("item"));
		}
	}
}
