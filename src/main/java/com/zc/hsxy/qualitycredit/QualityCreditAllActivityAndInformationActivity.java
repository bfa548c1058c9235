/*
 * Lists quality-credit rows from one of two server calls, chosen by the int extra type.
 * setupLayoutSubview builds the list and adapter, shows dialog 1001 and starts the request with
 * this as the callback. taskSucceed stores the items array, refreshes the adapter and toggles the
 * empty view. Both modes share one cell layout and read the same four keys.
 */
package com.zc.hsxy.qualitycredit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.TaskType;
import com.util.ContentAdapter;
import com.zc.hsxy.R;
import com.zc.hsxy.base.TaskActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 素质学分：type 1 我的学分（活动、学分、日期），type 2 全部活动（名称、编码、学分、时间）
 */
public class QualityCreditAllActivityAndInformationActivity extends TaskActivity {
	private JSONArray mItems;
	private ContentAdapter mAdapter;

	@Override
	protected void setupLayoutSubview() {
		setContentView(R.layout.activity_qualitycredit_all);
		// A missing extra defaults to 1 (my credits). Any other value, not just 2, selects the
		// all-activities request.
		boolean mine = getIntent().getIntExtra("type", 1) == 1;
		setTitleText(mine ? R.string.credit_my_title : R.string.credit_all_activity_title);
		((ListView) findViewById(R.id.listview)).setAdapter(mAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				// mItems stays null until the response arrives, so the list starts with zero rows.
				return mItems == null ? 0 : mItems.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A cell is inflated only when there is no recycled view; otherwise the recycled
				// view's texts are overwritten.
				if (convertView == null)
					convertView = View.inflate(mContext, R.layout.listcell_qualitycredit, null);
				JSONObject obj = mItems.optJSONObject(position);
				((TextView) convertView.findViewById(R.id.tv_name)).setText(obj.optString("name"));
				((TextView) convertView.findViewById(R.id.tv_code)).setText(obj.optString("hdid"));
				((TextView) convertView.findViewById(R.id.tv_credits)).setText(obj.optDouble("credits") + getString(R.string.score_credit));
				((TextView) convertView.findViewById(R.id.tv_time)).setText(obj.optString("time"));
				return convertView;
			}
		});
		// The dialog stays until taskSucceed removes it.
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(mine ? TaskType.TaskOrMethod_QualityListCredits
				: TaskType.TaskOrMethod_QualityListActivities, null, this);
	}

	@Override
	protected void taskSucceed(TaskType type, JSONObject result) {
		removeDialogCustom();
		// On a null result the dialog is still removed, but the list and empty view keep their
		// previous state.
		if (result != null) {
			mItems = result.optJSONArray("items");
			mAdapter.notifyDataSetChanged();
			// The empty view also appears when the response has no items array, because getCount
			// then returns 0.
			findViewById(R.id.tv_empty).setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		}
	}
}
