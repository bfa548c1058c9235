/*
 * Shared helpers for order tests. They start activities from the intents the app sends, follow and
 * check the next started intent, wait on toasts and option pickers, and build a cart entry from
 * the server's stored shop and goods. Server state is read under a lock on server.state. stored
 * and lastOrder hand back copies made by reparsing, so callers may keep them.
 */
package com.zc.hsxy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zc.hsxy.store.activity.StoreCheckOrderActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Checkout, payment and order screens started as their callers start them; carts built as the mall's cart passes them. */
public abstract class OrdersTestBase extends AppTestBase {

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() runs the activity through create, start and resume, so it is showing when
		// returned.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> T start(Intent intent) throws Exception {
		// The class comes from the intent's component; the cast is unchecked, so a wrong T fails
		// with ClassCastException at the caller.
		@SuppressWarnings("unchecked")
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return start(cls, intent);
	}

	/** The next activity a started (waits for it), checked to be cls. */
	protected static Intent started(Activity a, Class<?> cls) throws Exception {
		// A one-slot array lets the lambda keep the intent. Each poll takes the next intent off
		// the queue, so a later call sees the one after it.
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void toast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Turns the showing option picker to index and confirms. */
	protected static void pick(int index) throws Exception {
		waitFor(() -> popup() != null && popup().isShowing());
		// The picker's confirm is tv_options_sure when the layout has it; otherwise it is the
		// TextView labelled with the confirm text.
		View root = popup().getContentView(), sure = root.findViewById(R.id.tv_options_sure);
		find(root, NumberPicker.class, null).setValue(index);
		(sure != null ? sure : find(root, TextView.class, "确定")).performClick();
		idle();
	}


	/** One shop of a cart ({goodsId, number} pairs), with the fields the cart sends to the checkout. */
	protected JSONObject shop(long shopId, int... goodsAndNumbers) throws Exception {
		// money starts at the delivery fee and adds price times number for each pair, while
		// totality counts the items. For shop 1 with two at 12, one at 3 and a fee of 2, money is
		// 29 and totality 3. goodsAndNumbers must have an even length.
		synchronized (server.state) {
			JSONObject s = server.state.find("shops", "id", shopId);
			JSONArray goods = new JSONArray();
			double money = s.getDouble("deliverFee");
			int count = 0;
			for (int i = 0; i < goodsAndNumbers.length; i += 2) {
				JSONObject g = server.state.find("goods", "id", goodsAndNumbers[i]);
				goods.put(new JSONObject().put("goodsId", g.optString("id")).put("goodsName", g.getString("name")).put("price", g.getDouble("price"))
						.put("number", goodsAndNumbers[i + 1]).put("image", "").put("newClasses", "").put("shoppingCarId", ""));
				money += g.getDouble("price") * goodsAndNumbers[i + 1];
				count += goodsAndNumbers[i + 1];
			}
			JSONObject entry = new JSONObject();
			// These shop fields are copied as stored; a key missing there makes get throw
			// JSONException.
			for (String k : new String[]{"payType", "deliver", "deliverFee", "fullReduction", "fullDiscount", "discount", "newCustomerDiscount",
					"newCustomerLimit", "address", "sendingFee"})
				entry.put(k, s.get(k));
			return entry.put("shopId", s.optString("id")).put("shopName", s.getString("name")).put("isFirst", "1").put("goods", goods)
					.put("money", money).put("totality", String.valueOf(count));
		}
	}

	/** The checkout as the cart (or buy now) opens it, once the default address has arrived. */
	protected static StoreCheckOrderActivity checkout(boolean isBuy, JSONObject... shops) throws Exception {
		JSONArray cart = new JSONArray();
		for (JSONObject s : shops)
			cart.put(s);
		StoreCheckOrderActivity a = start(StoreCheckOrderActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				StoreCheckOrderActivity.class).putExtra("ShoppingCar", cart.toString()).putExtra("isBuy", isBuy));
		// && binds tighter than ||, so this waits until the order layout shows, or until an alert
		// dialog that is not a progress dialog has appeared.
		waitFor(() -> a.findViewById(R.id.store_order_layout).getVisibility() == View.VISIBLE || ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return a;
	}

	/** A stored list item, copied. */
	protected JSONObject stored(String list, String key, Object value) throws Exception {
		synchronized (server.state) {
			JSONObject o = server.state.find(list, key, value);
			// Returns null when nothing matches; otherwise returns a copy reparsed from text.
			return o == null ? null : new JSONObject(o.toString());
		}
	}

	protected JSONObject lastOrder() throws Exception {
		synchronized (server.state) {
			JSONArray a = server.state.list("orders");
			// The order added last; with an empty list, get(-1) throws JSONException.
			return new JSONObject(a.get(a.length() - 1).toString());
		}
	}
}
