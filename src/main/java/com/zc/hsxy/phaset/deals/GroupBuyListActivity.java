/*
 * Three-column grid of group buys: fetches the mall home data with no parameters and hands its
 * groupBuying array to LifeHeaderAdapter in group-buy mode.
 */
package com.zc.hsxy.phaset.deals;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.R;
import com.zc.hsxy.adapter.LifeHeaderAdapter;
import com.zc.hsxy.base.TaskActivity;

import org.json.JSONObject;

/**
 * 团购列表：商城首页的 groupBuying，三列
 */
public class GroupBuyListActivity extends TaskActivity {
	private RecyclerView mRvGroupBuy;

	@Override
	protected void setupLayoutSubview() {
		setContentView(R.layout.activity_group_buy_list);
		setTitleText(R.string.group_buy);
		mRvGroupBuy = (RecyclerView) findViewById(R.id.rv_goods);
		mRvGroupBuy.setLayoutManager(new GridLayoutManager(this, 3));
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrderMethod_MallHomeNewHome, null, this);
	}

	@Override
	protected void taskSucceed(TaskType type, JSONObject result) {
		removeDialogCustom();
		if (result != null) {
			// A new adapter is built on each successful reply; a missing groupBuying array is
			// passed on as null.
			mRvGroupBuy.setAdapter(new LifeHeaderAdapter(LifeHeaderAdapter.TYPE_GROUP_BUY, this, result.optJSONArray("groupBuying")));
		}
	}
}
