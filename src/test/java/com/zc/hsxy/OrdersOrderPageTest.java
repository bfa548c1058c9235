/*
 * Checks the page a paid order opens on, and the refund screen reached from it, against the test
 * server. Most tests build an order through the real checkout with cashOrder, follow each started
 * intent to the next screen with started and start, and compare the screens' texts with the
 * server's stored order. Refund amounts depend on the shop's first-order discount, so those tests
 * wait for it with shopData before they read amounts. One test stops the server to see the amounts
 * without that data. A student is signed in before each test.
 */
package com.zc.hsxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zc.hsxy.pay.RefundDetailActivity;
import com.zc.hsxy.store.activity.OutTimePayActivity;
import com.zc.hsxy.store.activity.StoreCheckOrderActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class OrdersOrderPageTest extends OrdersTestBase {

	@Before
	public void signIn() throws Exception {
		login("20190001", "123456", 1, 2);
	}

	/**
	 * Starts the order page and returns once ll_orders has exactly one child, meaning the single
	 * order has been drawn.
	 */
	static StorePayFinishActivity page(Intent intent) throws Exception {
		StorePayFinishActivity page = start(intent);
		waitFor(() -> ((ViewGroup) page.findViewById(R.id.ll_orders)).getChildCount() == 1);
		return page;
	}

	/** A cash order at 一食堂小炒: 2 x 12 + 1 x 3, fee 2, first order -2 = 27; its page as the checkout opens it. */
	StorePayFinishActivity cashOrder() throws Exception {
		// The cart arguments are shop 1, then goods 1 with number 2 and goods 3 with number 1.
		return cashOrder(shop(1, 1, 2, 3, 1));
	}

	StorePayFinishActivity cashOrder(JSONObject shop) throws Exception {
		StoreCheckOrderActivity a = checkout(false, shop);
		// Cash is chosen before paying, and the page returned is the one the checkout itself
		// starts.
		a.findViewById(R.id.store_goods_cash).performClick();
		a.findViewById(R.id.pay_finish).performClick();
		return page(started(a, StorePayFinishActivity.class));
	}

	/** Waits for the shop's first-order discount, which the refund screen's amounts read. */
	static void shopData(RefundDetailActivity r) throws Exception {
		// The discount sits in a private field, so it is read by reflection; null means it has not
		// arrived yet.
		waitFor(() -> ReflectionHelpers.getField(r, "mNewCustomerDiscount") != null);
	}

	static RecyclerView.ViewHolder row(Activity a, int id, int position) throws Exception {
		RecyclerView rv = a.findViewById(id);
		// A detached RecyclerView binds no rows until it is measured and laid out, so it is sized
		// 1080 wide and at most 4000 tall first; a position past the laid-out rows gives a null
		// holder.
		rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
		rv.layout(0, 0, 1080, rv.getMeasuredHeight());
		return rv.findViewHolderForAdapterPosition(position);
	}

	/** Its refund screen, opened from the order's page. */
	static RefundDetailActivity refund(StorePayFinishActivity page) throws Exception {
		page.findViewById(R.id.tv_order_refund).performClick();
		return start(started(page, RefundDetailActivity.class));
	}

	static void tapRow(Activity a, int position, int id) throws Exception {
		row(a, R.id.rv_goods, position).itemView.findViewById(id).performClick();
	}

	@Test
	public void aLateOrderShowsItsRouteAndClaimsCompensation() throws Exception {
		// the school's settings turn overdue compensation on; the app keeps them from SettingsGet
		loadSettings();
		StorePayFinishActivity page = page(new Intent(RuntimeEnvironment.getApplication(), StorePayFinishActivity.class).putExtra("dealNumber", "D1000001"));
		assertEquals("已完成", text(page, R.id.tv_order_state));
		assertEquals(View.GONE, page.findViewById(R.id.tv_order_cancel).getVisibility());
		// The route has three steps; row 1 is the courier's step, with its status time and phone.
		assertEquals(3, ((RecyclerView) page.findViewById(R.id.rv_route)).getAdapter().getItemCount());
		View courier = row(page, R.id.rv_route, 1).itemView;
		assertEquals("配送中 2026-12-01 11:50:00", ((TextView) courier.findViewById(R.id.tv_status_time)).getText().toString());
		courier.findViewById(R.id.tv_phone).performClick();
		assertEquals("tel:13900000009", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

		View claim = page.findViewById(R.id.tv_order_out_time);
		// The claim button shows and is enabled for this late order once the loaded settings allow
		// claims.
		assertTrue(claim.getVisibility() == View.VISIBLE && claim.isEnabled());
		claim.performClick();
		Intent out = started(page, OutTimePayActivity.class);
		assertEquals("S100001", out.getStringExtra("orderNum"));
		OutTimePayActivity pay = start(out);
		assertEquals("超时25分钟", text(pay, R.id.tv_out_time_exceed));
		assertEquals("¥3.0", text(pay, R.id.tv_out_time_amount));
		pay.findViewById(R.id.tv_out_time_commit).performClick();
		toast("操作成功");
		// The server records the claim with the amount the claim screen showed.
		assertEquals(3.0, stored("orders", "orderNum", "S100001").getJSONObject("indemnify").getDouble("amount"), 0.001);
		claim.performClick();
		// A second claim on the same order is refused with a toast.
		toast("已申请过赔付");
	}

	@Test
	public void aNewOrderIsCancelledWithAReason() throws Exception {
		StorePayFinishActivity page = cashOrder();
		assertEquals("待接单", text(page, R.id.tv_order_state));
		assertEquals("催单", text(page, R.id.tv_order_hurry));
		page.findViewById(R.id.tv_order_cancel).performClick();
		// pick(1) turns the reason picker to its second entry, and the server stores that entry as
		// the reason.
		pick(1);
		waitFor(() -> "已取消".equals(text(page, R.id.tv_order_state)));
		JSONObject order = lastOrder();
		assertEquals("信息填写错误", order.getString("cancelReason"));
		assertEquals(View.GONE, page.findViewById(R.id.tv_order_cancel).getVisibility());
	}

	/** A hurry is stored once and greys the button; a second one is refused. */
	@Test
	public void aHurryTurnsTheButtonGreyAndIsRefusedTheSecondTime() throws Exception {
		StorePayFinishActivity page = cashOrder();
		page.findViewById(R.id.tv_order_hurry).performClick();
		waitFor(() -> "已催单".equals(text(page, R.id.tv_order_hurry)));
		// 0xFF999999 is an opaque grey, the colour of a hurry already sent.
		assertEquals(0xFF999999, ((TextView) page.findViewById(R.id.tv_order_hurry)).getCurrentTextColor());
		assertTrue(lastOrder().has("remindDate"));
		page.findViewById(R.id.tv_order_hurry).performClick();
		toast("已催过单了，商家正在加急处理");
	}

	/** The refund screen's ticks, selected from the start, measure as the unselected ones do; the names show whole. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theRefundRowsShowSelectedTicksAndWholeNames() throws Exception {
		RefundDetailActivity r = refund(cashOrder());
		shopData(r);
		View item = row(r, R.id.rv_goods, 0).itemView, tick = item.findViewById(R.id.iv_select), all = r.findViewById(R.id.iv_select_all);
		// the goods' names show whole, measured as the start measures text
		TextView name = item.findViewById(R.id.tv_goods_name);
		// NATIVE graphics mode gives real text measurement, which this ellipsis count and the tick
		// widths below depend on; zero means no character was cut.
		assertEquals(0, name.getLayout().getEllipsisCount(0));
		assertTrue(tick.isSelected() && all.isSelected());
		int selected = tick.getMeasuredWidth();
		r.findViewById(R.id.ll_select_all).performClick();
		assertFalse(all.isSelected());
		// The select-all tick, now unselected, is measured without limits and must match the width
		// the row's tick had while selected.
		all.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		assertEquals(all.getMeasuredWidth(), selected);
	}

	@Test
	public void aPartialRefundReturnsWhatTheKeptGoodsDoNotCost() throws Exception {
		StorePayFinishActivity page = cashOrder();
		page.findViewById(R.id.tv_order_refund).performClick();
		Intent intent = started(page, RefundDetailActivity.class);
		assertEquals("1", intent.getStringExtra("shopId"));
		RefundDetailActivity r = start(intent);
		shopData(r);
		// With nothing changed, the refund is the whole 27 the order cost.
		assertEquals("¥27.00", text(r, R.id.tv_refund_money));
		tapRow(r, 0, R.id.iv_reduce);
		// One of the two 12s is kept: 27 - 12 = 15, less the fee of 2 that a partial refund keeps
		// back, gives 13.
		assertEquals("¥13.00", text(r, R.id.tv_refund_money));
		tapRow(r, 1, R.id.iv_select);
		// kept: one 12 and the 3; still over the first-order limit 15, so its 2 comes back too; less the fee 2
		assertEquals("¥12.00", text(r, R.id.tv_refund_money));
		assertEquals("1", ((TextView) row(r, R.id.rv_goods, 0).itemView.findViewById(R.id.tv_goods_num)).getText().toString());
		((EditText) r.findViewById(R.id.et_refund_reason)).setText("少要一份");
		r.findViewById(R.id.btn_refund_submit).performClick();
		// The confirm button is found by its text among the latest dialog's views.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "确定").performClick();
		toast("退款成功");
		assertTrue(r.isFinishing());
		// The server stores the refunded 12 and moves the order to its refunding state.
		assertEquals(12.0, lastOrder().getJSONObject("refund").getDouble("money"), 0.001);
		assertEquals("退款中", lastOrder().getString("stateName"));
	}

	/** The whole order money and the fee come back only with every row ticked at its whole count; select-all makes it so. */
	@Test
	public void aFullRefundNeedsEveryRowTickedAtItsWholeCount() throws Exception {
		RefundDetailActivity r = refund(cashOrder());
		shopData(r);
		tapRow(r, 0, R.id.iv_reduce);
		tapRow(r, 1, R.id.iv_select);
		// Unticking row 1 and then ticking it again restores its refund, so the amount is the same
		// 13 as after the reduce alone.
		tapRow(r, 1, R.id.iv_select);
		assertEquals("¥13.00", text(r, R.id.tv_refund_money));
		tapRow(r, 1, R.id.iv_select);
		tapRow(r, 0, R.id.iv_plus);
		// the 3 is kept: 27 - 3, less the fee
		assertEquals("¥22.00", text(r, R.id.tv_refund_money));
		tapRow(r, 0, R.id.iv_reduce);
		// With row 0 short by one again, select-all ticks every row and restores row 0's count of
		// two, so the whole 27 comes back.
		r.findViewById(R.id.ll_select_all).performClick();
		assertEquals("2", ((TextView) row(r, R.id.rv_goods, 0).itemView.findViewById(R.id.tv_goods_num)).getText().toString());
		assertEquals("¥27.00", text(r, R.id.tv_refund_money));
	}

	/** Before the shop's data comes (the server is gone) the order's own first-order discount counts; a rate of 8.5 counts whole. */
	@Test
	public void aPartialRefundCountsTheOrdersOwnDiscounts() throws Exception {
		synchronized (server.state) {
			server.state.find("shops", "id", 3).put("discount", 8.5);
		}
		// 校园超市: 2 x 45 at 8.5 = 76.50; one milk kept is 38.25
		RefundDetailActivity rate = refund(cashOrder(shop(3, 6, 2)));
		tapRow(rate, 0, R.id.iv_reduce);
		assertEquals("¥38.25", text(rate, R.id.tv_refund_money));
		StorePayFinishActivity page = cashOrder();
		// The server is stopped after the order exists, so the refund screen never gets the shop's
		// data and works from the order's own discounts; the amount matches the one with that
		// data.
		server.stop();
		RefundDetailActivity r = refund(page);
		tapRow(r, 0, R.id.iv_reduce);
		tapRow(r, 1, R.id.iv_select);
		assertEquals("¥12.00", text(r, R.id.tv_refund_money));
	}
}
