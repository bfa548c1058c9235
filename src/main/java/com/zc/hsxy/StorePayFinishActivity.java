/*
 * Shows the shop orders from a finished checkout as one card per order, and lets the user cancel,
 * hurry, claim timeout compensation or ask for a refund on each card. onCreate registers an
 * EventManager handler and calls loadOrders, which requests the orders, filtered by the intent's
 * dealNumber when one is present. taskFinished rebuilds every card from the reply. Event 58, a
 * successful remind reply and a refund screen returning RESULT_OK each lead back to loadOrders, so
 * the cards are always redrawn from fresh server data. The handler stays registered until
 * onDestroy removes it.
 */
package com.zc.hsxy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.util.Utils;
import com.zc.hsxy.pay.RefundDetailActivity;
import com.zc.hsxy.store.activity.StoreOrderBaseActivity;
import com.zc.hsxy.store.adapter.OrderRouteRvAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 订单页：下单完成后（货到付款不带参数即最近一单，网页支付带支付单号 dealNumber）显示该单各店的订单、
 * 配送路线，可取消、催单、申请超时赔付和部分退款
 */
public class StorePayFinishActivity extends StoreOrderBaseActivity {
	/**
	 * Kept as a field so onDestroy can unregister the same instance that onCreate registered.
	 */
	private Handler mEventHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_pay_finish);
		setTitleText(R.string.store_pay_finish_title);
		String dealNumber = getIntent().getStringExtra("dealNumber");
		// Without a deal number the label is left untouched, and loadOrders sends no filter
		// either.
		if (!Utils.isTextEmpty(dealNumber))
			((TextView) findViewById(R.id.tv_deal_number)).setText(getString(R.string.store_pay_finish_deal_number, dealNumber));
		// The assignment inside the call stores the handler while registering it.
		EventManager.getInstance().setHandlerListenner(mEventHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 58：订单已取消
				if (msg.what == 58)
					loadOrders();
			}
		});
		loadOrders();
	}

	private void loadOrders() {
		HashMap<String, Object> params = new HashMap<>();
		// The extra is read from the intent on every reload, so refreshes after cancel, remind or
		// refund keep the same dealNumber filter.
		if (!Utils.isTextEmpty(getIntent().getStringExtra("dealNumber")))
			params.put("dealNumber", getIntent().getStringExtra("dealNumber"));
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_OrdersGetOrders, params, this);
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean onCache) {
		super.taskFinished(taskType, result, onCache);
		// An error only shows a toast; the cards already on screen stay as they are.
		if (result instanceof Error)
			Toast.makeText(mContext, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
		else if (taskType == TaskType.TaskOrMethod_OrdersGetOrders && result instanceof JSONObject) {
			mReasonList = ((JSONObject) result).optJSONArray("cancelReasons");
			// The popup reference is dropped each time the cancel reasons are replaced from a new
			// reply.
			mOptionsPopup = null;
			JSONArray orders = ((JSONObject) result).optJSONArray("items");
			ViewGroup list = (ViewGroup) findViewById(R.id.ll_orders);
			// Old cards are cleared first, so a reload replaces them instead of appending
			// duplicates.
			list.removeAllViews();
			// A reply without an "items" array leaves the list empty.
			for (int i = 0; orders != null && i < orders.length(); i++)
				list.addView(orderView(orders.optJSONObject(i)));
		} else if (taskType == TaskType.TaskOrMethod_OrdersRemindOrders)
			loadOrders();
	}

	/**
	 * Builds one order card and sets each action's visibility from the numeric state. Cancel shows
	 * for states 1–2, hurry for 2–4, refund for 2–6 unless the order has a "refund" key, and
	 * timeout is hidden for states 1 and 7 or when "indemnify" exists. Example: state 3 with no
	 * refund key shows hurry and refund but not cancel.
	 */
	private View orderView(final JSONObject order) {
		View view = View.inflate(mContext, R.layout.store_order_detail_item, null);
		final String orderNum = order.optString("orderNum");
		int state = order.optInt("state");
		((TextView) view.findViewById(R.id.tv_shop_name)).setText(order.optString("shopName"));
		((TextView) view.findViewById(R.id.tv_order_state)).setText(order.optString("stateName"));
		((TextView) view.findViewById(R.id.tv_order_num)).setText(getString(R.string.store_order_num, orderNum));
		StringBuilder goods = new StringBuilder();
		JSONArray goodsList = order.optJSONArray("orderGoods");
		// Goods are joined one per line as name, " X" and quantity, e.g. "Rice X2\nTea X1".
		for (int k = 0; goodsList != null && k < goodsList.length(); k++)
			goods.append(k > 0 ? "\n" : "").append(goodsList.optJSONObject(k).optString("goodsName")).append(" X").append(goodsList.optJSONObject(k).optInt("number"));
		((TextView) view.findViewById(R.id.tv_order_goods)).setText(goods);
		((TextView) view.findViewById(R.id.tv_order_money)).setText(getString(R.string.money_sigh) + new DecimalFormat("0.00").format(order.optDouble("money")));
		RecyclerView route = (RecyclerView) view.findViewById(R.id.rv_route);
		route.setLayoutManager(new LinearLayoutManager(mContext));
		route.setAdapter(new OrderRouteRvAdapter(mContext, order.optJSONArray("track")));

		TextView cancel = (TextView) view.findViewById(R.id.tv_order_cancel);
		// Only states 1 and 2 can be cancelled; the listener opens the inherited cancel popup for
		// this order number.
		cancel.setVisibility(state == 1 || state == 2 ? View.VISIBLE : View.GONE);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopUpWindows(v, orderNum);
			}
		});
		TextView hurry = (TextView) view.findViewById(R.id.tv_order_hurry);
		// For states 2 to 4, the look and visibility of the hurry button are left to
		// btnStatusChange.
		if (state >= 2 && state <= 4)
			btnStatusChange(hurry, order);
		else
			hurry.setVisibility(View.GONE);
		// The listener is attached even when the button is hidden; a reply to it triggers
		// loadOrders in taskFinished.
		hurry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, Object> params = new HashMap<>();
				params.put("orderNum", orderNum);
				showDialogCustom(1001);
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_OrdersRemindOrders, params, StorePayFinishActivity.this);
			}
		});
		TextView outTime = (TextView) view.findViewById(R.id.tv_order_out_time);
		// The hide check below runs after this call, so whatever this call sets, those cases end
		// up hidden.
		setOutTimePayStatue(outTime, state, orderNum);
		if (order.has("indemnify") || state == 1 || state == 7)
			outTime.setVisibility(View.GONE);
		View refund = view.findViewById(R.id.tv_order_refund);
		// A refund can be asked for only in states 2 to 6, and only once the order has no "refund"
		// entry.
		refund.setVisibility(state >= 2 && state <= 6 && !order.has("refund") ? View.VISIBLE : View.GONE);
		refund.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1 pairs with onActivityResult; the whole order is passed as a JSON
				// string.
				startActivityForResult(new Intent(mContext, RefundDetailActivity.class).putExtra("shopId", order.optString("shopId"))
						.putExtra("orderData", order.toString()), 1);
			}
		});
		return view;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the refund screen reloads; backing out leaves the cards unchanged.
		if (requestCode == 1 && resultCode == RESULT_OK)
			loadOrders();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the handler so it stops getting events once the activity is destroyed.
		EventManager.getInstance().removeHandlerListenner(mEventHandler);
	}
}
