package com.zc.hsxy.phaset_unlinkage;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.priledor.PullToRefreshListView;
import com.util.ContentAdapter;
import com.zc.hsxy.BaseFragment;
import com.zc.hsxy.R;
import com.zc.hsxy.mall.view.LifeCustomView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 旧版生活页：商品分类模块（LifeModuleView）和团购（LifeCustomView easy），数据来自商城首页
 */
public class FragmentLife extends BaseFragment {
	private LifeModuleView mModuleView;
	private LifeCustomView mEasyView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview_pull);
		LinearLayout header = new LinearLayout(mActivity);
		header.setOrientation(LinearLayout.VERTICAL);
		header.addView(mModuleView = new LifeModuleView(mActivity));
		header.addView(mEasyView = new LifeCustomView(mActivity));
		mEasyView.setType(LifeCustomView.LifeCustomViewType.easy);
		mListView = (PullToRefreshListView) mMainLayout.findViewById(R.id.pullto_listview);
		mListView.addHeaderView(header);
		mListView.setAdapter(new ContentAdapter());
		mListView.setRemoreable(false);
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrderMethod_MallHomeNewHome, null, FragmentLife.this);
			}
		});
		mListView.startRefresh();
	}

	/**
	 * 从团购详情等返回（请求码 121，RESULT_OK）后重新加载
	 */
	public void refreshEasyBuyAndUseMarket() {
		mListView.startRefresh();
	}

	@Override
	public void taskFinished(TaskType task, Object result, boolean isSuccess) {
		super.taskFinished(task, result, isSuccess);
		mListView.complete();
		if (result instanceof Error) {
			Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
		} else if (result instanceof JSONObject) {
			JSONObject data = (JSONObject) result;
			mModuleView.setGoodsTypeList(data.optJSONArray("goodsType"));
			mModuleView.setModuleList(data.optJSONArray("moduleList"));
			JSONArray groupBuying = data.optJSONArray("groupBuying");
			mEasyView.setVisibility(groupBuying == null || groupBuying.length() == 0 ? View.GONE : View.VISIBLE);
			mEasyView.setDataList(groupBuying);
		}
	}
}
