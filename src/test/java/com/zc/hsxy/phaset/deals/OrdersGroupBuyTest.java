/*
 * Exercises the group-buy flow for a logged-in user against the stub server. detail opens the
 * list, taps the first of its two entries and builds the detail page; submit taps that page's
 * first row button and starts the order form. One test sets the first group buy's paymentType to
 * 2, buys within the per-person limit, then confirms and rates the order. Another shows the
 * quantity field takes no typed input, and the third follows the payment path to an unpaid order.
 * Stored orders are read back from server.state and compared with what the screens passed on.
 */
package com.zc.hsxy.phaset.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.util.StaticGridView;
import com.zc.hsxy.OrdersTestBase;
import com.zc.hsxy.R;
import com.zc.hsxy.pay.CommodityDetails;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


public class OrdersGroupBuyTest extends OrdersTestBase {

	/**
	 * Runs before every test, so each starts logged in, and the stored orders are looked up with
	 * userId 1.
	 */
	@Before
	public void signIn() throws Exception {
		login("20190001", "123456", 1, 2);
	}

	/**
	 * Kept so a test can pause and resume the detail page, which makes it reload its own order
	 * list.
	 */
	private ActivityController<GroupBuyDetailActivity> page;

	/** The group buy's page reached from the group-buy list of the life tab, once loaded. */
	GroupBuyDetailActivity detail() throws Exception {
		GroupBuyListActivity list = start(GroupBuyListActivity.class, new Intent(RuntimeEnvironment.getApplication(), GroupBuyListActivity.class));
		RecyclerView rv = list.findViewById(R.id.rv_goods);
		// Two items in the adapter mean the list reply has arrived.
		waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
		// The list is measured and laid out by hand, 1080 wide and at most 4000 high, because
		// without a layout pass it has no view holders and findViewHolderForAdapterPosition
		// returns null.
		rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
		rv.layout(0, 0, 1080, rv.getMeasuredHeight());
		rv.findViewHolderForAdapterPosition(0).itemView.performClick();
		Intent intent = started(list, GroupBuyDetailActivity.class);
		// The first entry carries id 1 as a long extra, the group buy whose paymentType the first
		// test changes.
		assertEquals(1L, intent.getLongExtra("id", 0));
		// Assigns page as a side effect so tests can drive this page's lifecycle later.
		GroupBuyDetailActivity d = (page = Robolectric.buildActivity(GroupBuyDetailActivity.class, intent).setup()).get();
		// Two detail rows mean the detail reply has been rendered.
		waitFor(() -> ((ViewGroup) d.findViewById(R.id.ll_details)).getChildCount() == 2);
		return d;
	}

	/**
	 * Returns the tv_row_button of child row in the given container. A missing row makes
	 * getChildAt return null and this throws NullPointerException.
	 */
	static View button(Activity a, int list, int row) {
		return ((ViewGroup) a.findViewById(list)).getChildAt(row).findViewById(R.id.tv_row_button);
	}

	/**
	 * Each call opens a new order form from the same detail page, starting at quantity 1.
	 */
	static SubmitOrderActivity submit(GroupBuyDetailActivity d) throws Exception {
		button(d, R.id.ll_details, 0).performClick();
		return start(started(d, SubmitOrderActivity.class));
	}

	@Test
	public void anOfflineGroupBuyIsBoughtWithinTheLimitConfirmedAndRated() throws Exception {
		// Changes to server.state are made under its lock, as everywhere else in these tests.
		synchronized (server.state) {
			server.state.find("groupBuys", "id", 1).put("paymentType", 2);
		}
		GroupBuyDetailActivity d = detail();
		SubmitOrderActivity s = submit(d);
		// Five presses from 1 would ask for 6. The form stops at 5 and shows the limit toast.
		for (int i = 0; i < 5; i++)
			s.addAccount(null);
		toast("最多只能购买5份");
		assertEquals("5", text(s, R.id.editInput));
		// Three presses take 5 down to 2, the quantity the server later reports as already bought.
		s.subtractAccount(null);
		s.subtractAccount(null);
		s.subtractAccount(null);
		s.findViewById(R.id.subcommit).performClick();
		Intent success = started(s, BuySuccessActivity.class);
		JSONObject order = stored("groupBuyOrders", "userId", 1);
		assertEquals(order.getLong("id"), success.getLongExtra("orderId", 0));
		// Two units cost 50.0, so the unit price in the stub data is 25.0.
		assertEquals(50.0, order.getDouble("money"), 0.001);

		// A second order from the same page: 1 plus three presses asks for 4, which with the 2
		// already bought exceeds 5. The server refuses it with a toast naming the limit and the 2
		// bought.
		SubmitOrderActivity more = submit(d);
		more.addAccount(null);
		more.addAccount(null);
		more.addAccount(null);
		more.findViewById(R.id.subcommit).performClick();
		toast("每人限购5份，您已购买2份");

		// Pause and resume make the detail page reload, which is when its my-orders list shows the
		// new order.
		page.pause().resume();
		waitFor(() -> ((ViewGroup) d.findViewById(R.id.ll_my_orders)).getChildCount() == 1);
		// The single stored order first offers confirm consumption; after that tap, the same
		// button changes to publish evaluation.
		assertEquals("确认消费", ((TextView) button(d, R.id.ll_my_orders, 0)).getText().toString());
		button(d, R.id.ll_my_orders, 0).performClick();
		waitFor(() -> "发表评价".equals(((TextView) button(d, R.id.ll_my_orders, 0)).getText().toString()));
		button(d, R.id.ll_my_orders, 0).performClick();
		Intent rate = started(d, GroupBuyPublishEvaluationActivity.class);
		assertEquals(order.getLong("id"), rate.getLongExtra("orderId", 0));

		GroupBuyPublishEvaluationActivity e = start(rate);
		((ViewGroup) e.findViewById(R.id.ratingbar)).getChildAt(3).performClick();
		((EditText) e.findViewById(R.id.et_evaluation)).setText("量足好吃");
		StaticGridView pics = e.findViewById(R.id.gridviePics);
		// Camera and storage permissions are granted first, so the picture slot does not stop at a
		// permission check.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The grid counts 2 after one picked photo, so before the pick it held one entry, the one
		// tapped here with a null view.
		pics.performItemClick(null, 0, 0);
		pickFromAlbum(e, 1, 1);
		waitFor(() -> pics.getAdapter().getCount() == 2);
		e.findViewById(R.id.textview_submit).performClick();
		toast(e.getString(R.string.vote_commit_success));
		JSONObject rated = stored("groupBuyOrders", "userId", 1).getJSONObject("evaluate");
		// The fourth star, child index 3, is stored as a rating of 4.
		assertEquals(4, rated.getInt("evaluate"));
		assertEquals("量足好吃", rated.getString("content"));
		// The uploaded picture is recorded as a non-empty imgIds string on the stored evaluation.
		assertTrue(rated.getString("imgIds").length() > 0);
	}

	/** The quantity counts only through + and −; a typed 3 does not show. */
	@Test
	public void theQuantityFieldCannotBeTypedInto() throws Exception {
		SubmitOrderActivity s = submit(detail());
		TextView field = s.findViewById(R.id.editInput);
		field.requestFocus();
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_3));
		assertEquals("1", field.getText().toString());
		// Besides ignoring the key press, the field reports it is not a text editor, so no soft
		// keyboard is offered for it.
		assertFalse(field.onCheckIsTextEditor());
	}

	@Test
	public void anOnlineGroupBuyGoesToPaymentAndStaysUnpaid() throws Exception {
		GroupBuyDetailActivity d = detail();
		SubmitOrderActivity s = submit(d);
		// One press takes the quantity from 1 to 2, which at 25.0 each gives the 50.0 checked
		// below.
		s.addAccount(null);
		s.findViewById(R.id.subcommit).performClick();
		Intent pay = started(s, CommodityDetails.class);
		JSONObject order = stored("groupBuyOrders", "userId", 1);
		// Here paymentType is left as stored, and the form goes to CommodityDetails with pay_type
		// 2 and the stored order's orderNum.
		assertEquals(2, pay.getIntExtra("pay_type", 0));
		assertEquals(order.getString("orderNum"), pay.getStringExtra("orderNum"));
		assertEquals(50.0, pay.getDoubleExtra("money", 0), 0.001);
		page.pause().resume();
		waitFor(() -> ((ViewGroup) d.findViewById(R.id.ll_my_orders)).getChildCount() == 1);
		// An unpaid order row hides its action button, and its text ends with the unpaid status.
		assertEquals(View.GONE, button(d, R.id.ll_my_orders, 0).getVisibility());
		assertTrue(((TextView) ((ViewGroup) d.findViewById(R.id.ll_my_orders)).getChildAt(0).findViewById(R.id.tv_row_text)).getText().toString().endsWith("待付款"));
	}
}
