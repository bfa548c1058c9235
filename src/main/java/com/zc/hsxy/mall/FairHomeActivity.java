/*
 * Home screen of the fair mall. refreshListener requests the recommended goods list with
 * getMoreGoodsListParams(2), and getHeaderView adds a FairHomeHeaderView above the list.
 * taskFinished hands the JSON reply's arrays to the header's banner, module, fine-shop and
 * cultural sections. It uses mHeaderView, so getHeaderView must have run before any JSON reply
 * arrives.
 */
package com.zc.hsxy.mall;

import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.mall.view.FairHomeHeaderView;

import org.json.JSONObject;

/**
 * 大学生创业（文创）商城首页：头部是 FairHomeHeaderView，数据来自推荐商品列表（showType 2：商品、轮播、模块、好店）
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
	public void taskFinished(TaskType type, Object data, boolean onCache) {
		super.taskFinished(type, data, onCache);
		// Anything that is not a JSONObject, such as an error, is left to the parent class.
		if (data instanceof JSONObject) {
			JSONObject result = (JSONObject) data;
			// The same goodType array goes to both the banner and the module sections.
			mHeaderView.setBannerList(result.optJSONArray("advert"), result.optJSONArray("goodType"));
			mHeaderView.setModuleViewData(result.optJSONArray("moduleList"), result.optJSONArray("goodType"));
			mHeaderView.setFineShopViewData(result.optJSONArray("shopList"));
			mHeaderView.setCulturalViewData(result.optJSONArray("item"));
		}
	}
}
