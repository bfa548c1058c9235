package com.zc.hsxy.phaset.deals;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.adapter.LifeHeaderAdapter;

import org.json.JSONObject;

/**
 * 团购列表：商城首页的 groupBuying，三列
 */
public class GroupBuyListActivity extends BaseActivity {
	private RecyclerView mRvGroupBuy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_buy_list);
		setTitleText(R.string.group_buy);
		mRvGroupBuy = (RecyclerView) findViewById(R.id.rv_goods);
		mRvGroupBuy.setLayoutManager(new GridLayoutManager(this, 3));
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrderMethod_MallHomeNewHome, null, this);
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean isSuccess) {
		super.taskFinished(type, result, isSuccess);
		removeDialogCustom();
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
		} else if (result instanceof JSONObject) {
			mRvGroupBuy.setAdapter(new LifeHeaderAdapter(LifeHeaderAdapter.TYPE_GROUP_BUY, this, ((JSONObject) result).optJSONArray("groupBuying")));
		}
	}
}
