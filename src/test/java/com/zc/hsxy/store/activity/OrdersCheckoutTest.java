/*
 * Checks checkout pricing and order creation for a signed-in user. Each shop gets its own card
 * under view_group with a delivery fee, a subtotal and tappable discounts, and the page total
 * follows those choices. Paying in cash stores the order and opens the pay-finish page, paying
 * online stores an unpaid order and opens the pay-method screen, and an order under a shop's
 * minimum is refused with no order stored.
 */
package com.zc.hsxy.store.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zc.hsxy.OrdersTestBase;
import com.zc.hsxy.R;
import com.zc.hsxy.StorePayFinishActivity;
import com.zc.hsxy.pay.CommodityDetails;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class OrdersCheckoutTest extends OrdersTestBase {

	@Before
	public void signIn() throws Exception {
		login("20190001", "123456", 1, 2);
	}

	static View card(StoreCheckOrderActivity a, int shop) {
		return ((ViewGroup) a.findViewById(R.id.view_group)).getChildAt(shop);
	}

	static String cardText(StoreCheckOrderActivity a, int shop, int id) {
		return ((TextView) card(a, shop).findViewById(id)).getText().toString();
	}

	/** Taps discount row i of a shop's card; returns the row's label and amount. */
	static String tapDiscount(StoreCheckOrderActivity a, int shop, int i) {
		ListView lv = card(a, shop).findViewById(R.id.listViewShopDiscount);
		View row = lv.getAdapter().getView(i, null, lv);
		// An item click toggles the discount, so a second tap on the same row deselects it.
		lv.performItemClick(row, i, i);
		return ((TextView) row.findViewById(R.id.tvName)).getText() + "" + ((TextView) row.findViewById(R.id.tvNum)).getText();
	}

	static double total(StoreCheckOrderActivity a) {
		// Drops the leading currency sign before parsing the amount.
		return Double.parseDouble(text(a, R.id.total_price).substring(1));
	}

	@Test
	public void cartCheckoutByCashOpensTheOrderPricedByTheServer() throws Exception {
		// 一食堂小炒: 2 x 12 + 1 x 3 = 27, fee 2; tiers 20 -> 3, 40 -> 8; first order -2 from 15
		StoreCheckOrderActivity a = checkout(false, shop(1, 1, 2, 3, 1));
		assertEquals("收货人：张三", text(a, R.id.store_consignee));
		assertEquals("收货地址 301室(1号宿舍楼)", text(a, R.id.store_address));
		assertEquals(27.0, total(a), 0.001);
		assertEquals("¥2.00", cardText(a, 0, R.id.store_my_order_sum));

		assertEquals("满减-¥3.00", tapDiscount(a, 0, 0));
		// 27 - 3 + fee 2 = 26.
		assertEquals("¥26.00", cardText(a, 0, R.id.store_my_order_count_sum));
		tapDiscount(a, 0, 0);
		// A second tap deselects the tier: 27 + 2 = 29.
		assertEquals("¥29.00", cardText(a, 0, R.id.store_my_order_count_sum));
		assertEquals(29.0, total(a), 0.001);
		assertEquals("新用户立减-¥2.00", tapDiscount(a, 0, 1));
		// Choosing the new-user row takes 2 off instead: 29 - 2 = 27.
		assertEquals(27.0, total(a), 0.001);
		tapDiscount(a, 0, 0);
		// Back to the tier gives 29 - 3 = 26, not 24, so only one discount applies at a time.
		assertEquals(26.0, total(a), 0.001);

		a.findViewById(R.id.store_goods_cash).performClick();
		a.findViewById(R.id.pay_finish).performClick();
		StorePayFinishActivity page = start(started(a, StorePayFinishActivity.class));
		JSONObject order = lastOrder();
		assertEquals(26.0, order.getDouble("money"), 0.001);
		assertEquals("1", order.getString("discountType"));
		assertEquals(3.0, order.getDouble("fullDiscountMoney"), 0.001);
		// Cash payment is stored as payType 2, together with the chosen tier's type and amount.
		assertEquals(2, order.getInt("payType"));
		waitFor(() -> ((ViewGroup) page.findViewById(R.id.ll_orders)).getChildCount() == 1);
		assertEquals("待接单", text(page, R.id.tv_order_state));
		assertEquals("订单号：" + order.getString("orderNum"), text(page, R.id.tv_order_num));
	}

	@Test
	public void rateDiscountAndOnlinePaymentGoToThePayMethods() throws Exception {
		// 校园超市: self-pickup only, rate 9: 2 x 9.9 = 19.80 -> 17.82
		StoreCheckOrderActivity a = checkout(false, shop(3, 5, 2));
		assertEquals(1, ((ListView) card(a, 0).findViewById(R.id.listViewShopDiscount)).getAdapter().getCount());
		// The only discount row applies without a tap: 19.80 x 0.9 = 17.82, with no delivery fee
		// added.
		assertEquals(17.82, total(a), 0.001);
		a.findViewById(R.id.pay_finish).performClick();
		// Paying online starts the pay-method screen with the order's amount and deal number.
		Intent pay = started(a, CommodityDetails.class);
		assertEquals("6,7", pay.getStringExtra("pay_show"));
		assertEquals(17.82, pay.getDoubleExtra("money", 0), 0.001);
		assertEquals(7, pay.getIntExtra("pay_type", 0));
		JSONObject order = lastOrder();
		assertEquals(17.82, order.getDouble("money"), 0.001);
		// 19.80 - 17.82 = 1.98 is stored as the discount.
		assertEquals(1.98, order.getDouble("discountMoney"), 0.001);
		assertEquals(pay.getStringExtra("dealNumber"), order.getString("dealNumber"));
		assertEquals("待付款", order.getString("stateName"));
		assertEquals(0, order.getInt("payStatus"));
	}

	@Test
	public void freeDeliveryOverTheThresholdIsShownOnItsOwnShop() throws Exception {
		// 一食堂小炒 3 x 12 = 36 >= 30 delivers free; 果然鲜水果 16 < 20 pays its fee 1
		StoreCheckOrderActivity a = checkout(false, shop(1, 1, 3), shop(5, 9, 1));
		// Each card shows its own fee: 0 for the shop over its free-delivery line, 1 for the
		// other.
		assertEquals("¥0.00", cardText(a, 0, R.id.store_my_order_sum));
		assertEquals("¥1.00", cardText(a, 1, R.id.store_my_order_sum));
		tapDiscount(a, 0, 0);
		// 36 reaches only the 20 tier: 36 - 3 + 0 = 33, and the other card is left unchanged.
		assertEquals("¥33.00", cardText(a, 0, R.id.store_my_order_count_sum));
		assertEquals("¥1.00", cardText(a, 1, R.id.store_my_order_sum));
		// 33 + 16 + 1 = 50.
		assertEquals(50.0, total(a), 0.001);
		a.findViewById(R.id.store_goods_cash).performClick();
		a.findViewById(R.id.pay_finish).performClick();
		started(a, StorePayFinishActivity.class);
		// One order is stored per shop, and both share the same deal number.
		JSONObject first = stored("orders", "shopId", 1), second = lastOrder();
		assertEquals(0.0, first.getDouble("deliverFee"), 0.001);
		assertEquals(33.0, first.getDouble("money"), 0.001);
		assertEquals(1.0, second.getDouble("deliverFee"), 0.001);
		assertEquals(17.0, second.getDouble("money"), 0.001);
		assertEquals(first.getString("dealNumber"), second.getString("dealNumber"));
	}

	@Test
	public void anOrderUnderTheMinimumIsRefused() throws Exception {
		StoreCheckOrderActivity buyNow = checkout(true, shop(1, 3, 1));
		buyNow.findViewById(R.id.pay_finish).performClick();
		// Goods 3 costs 3 against a minimum of 10, hence the missing 7; buy now and the cart word
		// the refusal differently.
		toast("一食堂小炒10.0起送，还差7元");
		StoreCheckOrderActivity cart = checkout(false, shop(1, 3, 1));
		cart.findViewById(R.id.pay_finish).performClick();
		toast("一食堂小炒10.0元起送");
		// Neither refusal stores an order or starts another screen.
		assertNull(stored("orders", "shopId", 1));
		assertNull(shadowOf(cart).getNextStartedActivity());
	}
}
