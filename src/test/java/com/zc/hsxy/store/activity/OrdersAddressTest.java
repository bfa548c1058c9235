/*
 * Follows a delivery address through checkout. A user with no address is sent from the checkout to
 * the add-address screen, must pick a building before saving, and returns to a checkout showing
 * the new address; choosing another stored address then changes the building sent with the order.
 * A second case answers the building list with null and expects a toast when the building popup is
 * opened.
 */
package com.zc.hsxy.store.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.zc.hsxy.OrdersTestBase;
import com.zc.hsxy.R;
import com.zc.hsxy.StorePayFinishActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class OrdersAddressTest extends OrdersTestBase {

	@Test
	public void addAnAddressFromTheCheckoutThenChooseAnother() throws Exception {
		login("13900000002", "123456", 2, 3);
		StoreCheckOrderActivity a = checkout(false, shop(1, 1, 1));
		// For a user without an address the checkout opens with a dialog whose positive button
		// leads to the add-address screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent add = started(a, StoreAddAddressActivity.class);
		StoreAddAddressActivity s = start(add);
		((EditText) s.findViewById(R.id.address_contacter_name)).setText("李四");
		((EditText) s.findViewById(R.id.address_contacter_phone)).setText("13900000002");
		((EditText) s.findViewById(R.id.address_contacter_detail_address)).setText("502室");
		s.findViewById(R.id.store_save_address).performClick();
		toast("请输入楼栋");
		// The building list arrives asynchronously, so the click is repeated until the popup
		// shows.
		waitFor(() -> {
			s.findViewById(R.id.build).performClick();
			return popup() != null && popup().isShowing();
		});
		pick(1);
		assertEquals("2号宿舍楼", text(s, R.id.tv_build));
		s.findViewById(R.id.store_save_address).performClick();
		toast("保存成功");
		assertTrue(s.isFinishing());
		// The first address the user saves is stored with mark 1.
		JSONObject saved = stored("addresses", "userId", 2);
		assertEquals("502室", saved.getString("address"));
		assertEquals(1, saved.getInt("mark"));
		waitFor(() -> "收货人：李四".equals(text(a, R.id.store_consignee)));
		// With both parts filled, the address reads as the detail followed by the building in
		// parentheses.
		assertEquals("收货地址 502室(2号宿舍楼)", text(a, R.id.store_address));

		synchronized (server.state) {
			server.state.add("addresses", new JSONObject().put("userId", 2).put("name", "李四").put("phone", "13900000002")
					.put("address", "").put("building", "图书馆").put("mark", 0));
		}
		a.findViewById(R.id.head_view).performClick();
		Intent pick = started(a, StoreAddressPickerActivity.class);
		// The picker is given index 0, the address now in use.
		assertEquals(0, pick.getIntExtra("index", -1));
		StoreAddressPickerActivity p = start(pick);
		ListView list = p.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		idle();
		assertTrue(p.isFinishing());
		// This address has an empty detail, so only the building is shown, without parentheses.
		assertEquals("收货地址 图书馆", text(a, R.id.store_address));
		a.findViewById(R.id.store_goods_cash).performClick();
		a.findViewById(R.id.pay_finish).performClick();
		started(a, StorePayFinishActivity.class);
		assertEquals("图书馆", lastOrder().getJSONObject("deliver").getString("building"));
	}

	/** A building list answered as null leaves the picker empty. */
	@Test
	public void aNullBuildingListLeavesThePickerEmpty() throws Exception {
		server.routes.put("UserAddressGetBuildingList", call -> new JSONObject().put("list", JSONObject.NULL));
		StoreAddAddressActivity s = start(new Intent(RuntimeEnvironment.getApplication(), StoreAddAddressActivity.class).putExtra("isFromOrder", true));
		// Waiting for the loading dialog to close makes sure the null list has been received
		// before the tap.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		s.findViewById(R.id.build).performClick();
		toast("楼栋数据为空");
	}
}
