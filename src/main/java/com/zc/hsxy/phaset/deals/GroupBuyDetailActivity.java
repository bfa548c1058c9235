/*
 * Group-buy detail: each onResume reloads the deal and the user's orders, and taskFinished redraws
 * both lists from the reply. A package row opens SubmitOrderActivity. An order row can get a
 * confirm button, which calls the confirm task and then reloads. It can instead get an evaluate
 * button, which opens the evaluation screen; the page refreshes on return through onResume.
 */
package com.zc.hsxy.phaset.deals;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 团购详情："id" 有的调用方传 long，有的传 int；选套餐去提交订单，已购的订单可确认消费、评价
 */
public class GroupBuyDetailActivity extends BaseActivity {
	protected long mId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_buy_detail);
		setTitleText(R.string.group_buy_detail_title);
		// Reading the raw extra accepts both Integer and Long; a missing or non-numeric id becomes
		// 0.
		Object id = getIntent().getExtras() == null ? null : getIntent().getExtras().get("id");
		mId = id instanceof Number ? ((Number) id).longValue() : 0;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so a new order or evaluation appears without extra
		// wiring.
		HashMap<String, Object> params = new HashMap<>();
		params.put("id", mId);
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupBuyingGetGroupBuying, params, this);
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean onCache) {
		super.taskFinished(type, result, onCache);
		removeDialogCustom();
		// An error from either task only shows a toast and leaves the current rows in place.
		if (result instanceof Error) {
			Toast.makeText(mContext, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
		} else if (type == TaskType.TaskOrMethod_GroupBuyingConfirmOrder) {
			// A confirmed order triggers the same reload that onResume performs.
			onResume();
		} else if (result instanceof JSONObject) {
			final JSONObject item = ((JSONObject) result).optJSONObject("item");
			ImageLoader.getInstance().displayImage(item.optString("image"), (ImageView) findViewById(R.id.iv_group_buy), ImageLoaderConfigs.displayImageOptionsBg);
			((TextView) findViewById(R.id.tv_group_buy_name)).setText(item.optString("name"));
			ViewGroup details = (ViewGroup) findViewById(R.id.ll_details);
			// Rows are cleared first because every reload rebuilds both lists.
			details.removeAllViews();
			JSONArray list = item.optJSONArray("details");
			for (int i = 0; list != null && i < list.length(); i++) {
				final JSONObject detail = list.optJSONObject(i);
				// Row text is the name, two spaces, the digest, then the price line; a price of
				// 12.5 gives ¥ 12.50.
				details.addView(row(detail.optString("name") + "  " + detail.optString("digest") + "\n¥ "
						+ new DecimalFormat("0.00").format(detail.optDouble("price")), R.string.group_buy_buy, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The item and the chosen detail travel as JSON strings under the extras
						// itemObject and detaillObj.
						startActivity(new Intent(mContext, SubmitOrderActivity.class).putExtra("itemObject", item.toString())
								.putExtra("detaillObj", detail.toString()));
					}
				}));
			}
			ViewGroup orders = (ViewGroup) findViewById(R.id.ll_my_orders);
			orders.removeAllViews();
			list = ((JSONObject) result).optJSONArray("orders");
			for (int i = 0; list != null && i < list.length(); i++) {
				final JSONObject order = list.optJSONObject(i);
				// Unpaid means paymentType 1 with payStatus 0. It outranks state, so such an order
				// reads 待付款 even when its state is 1.
				boolean unpaid = order.optInt("paymentType") == 1 && order.optInt("payStatus") == 0;
				String state = unpaid ? "待付款" : order.optInt("state") == 1 ? "待消费" : order.has("evaluate") ? "已评价" : "已消费";
				String text = getString(R.string.group_buy_order_format, order.optString("orderNum"), order.optInt("count"),
						new DecimalFormat("0.00").format(order.optDouble("money")), state);
				// Confirm appears only for paid orders in state 1, and evaluate only for state 2
				// without an evaluate field. Every other order gets a row without a button, for
				// example an unpaid order in state 1.
				if (!unpaid && order.optInt("state") == 1)
					orders.addView(row(text, R.string.group_buy_confirm, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							HashMap<String, Object> params = new HashMap<>();
							params.put("id", order.optLong("id"));
							showDialogCustom(1001);
							DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupBuyingConfirmOrder, params, GroupBuyDetailActivity.this);
						}
					}));
				else if (order.optInt("state") == 2 && !order.has("evaluate"))
					orders.addView(row(text, R.string.groupbuying_publish_evaluate, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivityForResult(new Intent(mContext, GroupBuyPublishEvaluationActivity.class).putExtra("orderId", order.optLong("id")), 1);
						}
					}));
				else
					orders.addView(row(text, 0, null));
			}
		}
	}

	private View row(String text, int button, View.OnClickListener listener) {
		View view = View.inflate(mContext, R.layout.listcell_group_buy_row, null);
		((TextView) view.findViewById(R.id.tv_row_text)).setText(text);
		TextView tv = (TextView) view.findViewById(R.id.tv_row_button);
		// Button id 0 hides the button; the listener is set either way, and null clears it.
		tv.setVisibility(button == 0 ? View.GONE : View.VISIBLE);
		if (button != 0)
			tv.setText(button);
		tv.setOnClickListener(listener);
		return view;
	}
}
