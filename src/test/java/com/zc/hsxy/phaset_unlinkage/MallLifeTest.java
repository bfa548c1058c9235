/*
 * Tests the main screen's third bottom tab against the stub server. openLifeTab builds
 * FrameActivity from the splash's intent, clicks that tab and waits for the campus name. tap binds
 * one adapter item, clicks it and returns the activity it started. The tests cover the type grid
 * and header sections, a campus switch through CampusSwitchActivity, a home reply without
 * campuses, the reload after a goods detail returns, and the cart badge after a login event.
 * Server data is changed under server.state's lock, or a route is replaced in server.routes.
 */
package com.zc.hsxy.phaset_unlinkage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevia.FrameActivity;
import com.model.EventMessage;
import com.model.SharedPreferenceHandler;
import com.zc.hsxy.AppTestBase;
import com.zc.hsxy.NewLoginActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.mall.FairHomeActivity;
import com.zc.hsxy.mall.TakeawayHomeActivity;
import com.zc.hsxy.phaset.deals.GroupBuyListActivity;
import com.zc.hsxy.store.activity.CampusSwitchActivity;
import com.zc.hsxy.store.activity.HeaderTypeActivity;
import com.zc.hsxy.store.activity.StoreCategoryActivity;
import com.zc.hsxy.store.activity.StoreGoodsMoreDetailsActivity;
import com.zc.hsxy.store.activity.StorePersonActivity;
import com.zc.hsxy.store.activity.StoreSearchActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import stubserver.Api;

/** The life tab (NewLifeFragment) on the main screen, filled by MallHomeNewHome. */
public class MallLifeTest extends AppTestBase {
	/**
	 * Set by openLifeTab or directly by a test, and read by every helper.
	 */
	FrameActivity main;

	void openLifeTab() throws Exception {
		main = Robolectric.buildActivity(FrameActivity.class, throughSplash()).setup().get();
		((ViewGroup) main.findViewById(R.id.view_channel_tabbar)).getChildAt(2).performClick();
		// Waits until the campus name is longer than four characters. The bare school name has
		// exactly four, so the no-campus test cannot use this wait and waits on the group-buy
		// adapter instead.
		waitFor(() -> text(R.id.tv_campus_name).length() > 4);
	}

	String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** A header section's list (rv_head inside the section). */
	RecyclerView section(int id) {
		// Searches inside the section's own view because each section holds a list with the same
		// rv_head id.
		return (RecyclerView) main.findViewById(id).findViewById(R.id.rv_head);
	}

	/** Binds item i of a list as the screen shows it and taps it; returns the screen it opens. */
	@SuppressWarnings("unchecked")
	Intent tap(RecyclerView list, int i) {
		RecyclerView.Adapter adapter = list.getAdapter();
		// Creates and binds the holder directly, so items work without a layout pass. The view
		// type comes from the adapter, so lists with several item kinds get the matching holder.
		RecyclerView.ViewHolder vh = adapter.createViewHolder(list, adapter.getItemViewType(i));
		adapter.bindViewHolder(vh, i);
		vh.itemView.performClick();
		// Returns null when the tap started nothing, and removes the returned intent from the
		// shadow's queue.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void lifeTabFillsAndOpensItsScreens() throws Exception {
		openLifeTab();
		assertEquals("示例大学本部校区", text(R.id.tv_campus_name));
		RecyclerView grid = (RecyclerView) main.findViewById(R.id.rv_header_type);
		// The expected screens of the first six grid items in order; items 2 and 3 both open
		// HeaderTypeActivity.
		Class<?>[] screens = {TakeawayHomeActivity.class, GroupBuyListActivity.class, HeaderTypeActivity.class,
				HeaderTypeActivity.class, FairHomeActivity.class, StoreCategoryActivity.class};
		for (int i = 0; i < screens.length; i++)
			assertEquals(screens[i].getName(), tap(grid, i).getComponent().getClassName());
		// Item 3 passes GoodsTypeId "2", which tells it apart from item 2 on the same screen.
		assertEquals("2", tap(grid, 3).getStringExtra("GoodsTypeId"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.header_group_buy).getVisibility());
		// The stub data gives two group buys, three recommended shops and five nearby shops.
		assertEquals(2, section(R.id.header_group_buy).getAdapter().getItemCount());
		assertEquals(3, section(R.id.header_shop_recommend).getAdapter().getItemCount());
		Intent shop = tap(section(R.id.header_shop_recommend), 0);
		assertEquals(StorePersonActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("1", shop.getStringExtra("shopId"));
		assertEquals(5, section(R.id.header_peripheral_shop).getAdapter().getItemCount());
		RecyclerView art = section(R.id.header_good_selection);
		RecyclerView.ViewHolder card = art.getAdapter().createViewHolder(art, art.getAdapter().getItemViewType(0));
		art.getAdapter().bindViewHolder(card, 0);
		// Measured at an exact width of 300 and unbounded height, and the logo must take its
		// parent's full width.
		card.itemView.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		View logo = card.itemView.findViewById(R.id.iv_goods_logo);
		assertEquals(((View) logo.getParent()).getMeasuredWidth(), logo.getMeasuredWidth());
		main.findViewById(R.id.group_shop_search).performClick();
		assertEquals(StoreSearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// the cart asks for a login first
		main.findViewById(R.id.group_shopcar_num).performClick();
		assertEquals(NewLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** The saved campus goes with the tab's requests, so the tab and the goods search keep to that campus's shops. */
	@Test
	public void aSwitchedCampusListsItsOwnShops() throws Exception {
		openLifeTab();
		main.findViewById(R.id.tv_campus_name).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		// receiveResult below replays this same request intent, which matches the result to this
		// request.
		assertEquals(10027, request.requestCode);
		Activity campus = Robolectric.buildActivity(CampusSwitchActivity.class, request.intent).setup().get();
		RecyclerView list = (RecyclerView) campus.findViewById(R.id.rv_campus);
		// Laid out at 720 by 1280 so the second campus row exists as a child view.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 1280);
		View second = list.getChildAt(1);
		// The row gets a real down and up touch, 50 ms apart and 5 pixels inside its top-left
		// corner, instead of performClick.
		long t = android.os.SystemClock.uptimeMillis();
		float x = second.getLeft() + 5, y = second.getTop() + 5;
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		idle();
		assertTrue(campus.isFinishing());
		// The switch screen's result code is handed to main by hand, since nothing delivers it
		// between the two activities.
		shadowOf(main).receiveResult(request.intent, shadowOf(campus).getResultCode(), null);
		waitFor(() -> text(R.id.tv_campus_name).equals("示例大学南校区"));
		// The switched campus lists a single nearby shop, whose id is 6.
		waitFor(() -> section(R.id.header_peripheral_shop).getAdapter().getItemCount() == 1);
		assertEquals("6", tap(section(R.id.header_peripheral_shop), 0).getStringExtra("shopId"));
		main.findViewById(R.id.group_shop_search).performClick();
		Activity search = Robolectric.buildActivity(StoreSearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The search started from the switched tab returns one goods item, the one sold on that
		// campus.
		search.findViewById(R.id.tv_search).performClick();
		ListView goods = (ListView) search.findViewById(R.id.lv_goods);
		waitFor(() -> goods.getAdapter().getCount() == 1);
		assertEquals("牛肉拉面", ((TextView) goods.getAdapter().getView(0, null, goods).findViewById(R.id.tv_goods_name)).getText().toString());
	}

	/** A home reply with no campus, before any campus is saved, shows the school's name alone. */
	@Test
	public void aHomeWithoutCampusesShowsTheSchoolAlone() throws Exception {
		// Keeps the original handler so the replacement can call it and only empty campusList in
		// its reply.
		Api home = server.routes.get("MallHomeNewHome");
		server.routes.put("MallHomeNewHome", call -> home.handle(call).put("campusList", new JSONArray()));
		main = Robolectric.buildActivity(FrameActivity.class, throughSplash()).setup().get();
		((ViewGroup) main.findViewById(R.id.view_channel_tabbar)).getChildAt(2).performClick();
		// The usual campus-name wait could never pass here, so the test waits for the group-buy
		// adapter instead.
		waitFor(() -> section(R.id.header_group_buy).getAdapter() != null);
		assertEquals("示例大学", text(R.id.tv_campus_name));
	}

	/** Request 121 (back from a goods detail) reloads the life tab; an empty group-buy reply hides the block only until the next one has items. */
	@Test
	public void returnFromDetailsReloadsAndGroupBuysComeBack() throws Exception {
		openLifeTab();
		JSONArray groupBuys;
		synchronized (server.state) {
			// Copies the group buys through a JSON string before emptying the live list, so the
			// removals leave the copy intact.
			groupBuys = new JSONArray(server.state.list("groupBuys").toString());
			while (server.state.list("groupBuys").length() > 0)
				server.state.list("groupBuys").remove(0);
		}
		// The first single-recommend item opens a goods detail for result.
		tap(section(R.id.header_single_recommend), 0);
		ShadowActivity.IntentForResult detail = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(StoreGoodsMoreDetailsActivity.class.getName(), detail.intent.getComponent().getClassName());
		assertEquals(121, detail.requestCode);
		// Replaying the detail's result with RESULT_OK makes the tab reload, and with no group
		// buys the block hides.
		shadowOf(main).receiveResult(detail.intent, Activity.RESULT_OK, null);
		waitFor(() -> main.findViewById(R.id.header_group_buy).getVisibility() == View.GONE);
		synchronized (server.state) {
			// Restores only the first saved group buy, so the next reload shows one item.
			server.state.list("groupBuys").put(groupBuys.get(0));
		}
		shadowOf(main).receiveResult(detail.intent, Activity.RESULT_OK, null);
		waitFor(() -> main.findViewById(R.id.header_group_buy).getVisibility() == View.VISIBLE);
		assertEquals(1, section(R.id.header_group_buy).getAdapter().getItemCount());
	}

	/** A login (event type 2) reloads the tab, and the badge shows the server's cart count. */
	@Test
	public void loginReloadsTheTabWithTheCartCount() throws Exception {
		openLifeTab();
		assertEquals(View.GONE, main.findViewById(R.id.tv_shopcar_num).getVisibility());
		login("20190001", "123456", 1, 2);
		synchronized (server.state) {
			// User 1 holds 2 + 1 = 3 units over two rows. User 2's 4 units must not count, so the
			// badge should read 3.
			server.state.add("shoppingCars", Api.obj("userId", 1, "goodsId", 1, "number", 2));
			server.state.add("shoppingCars", Api.obj("userId", 1, "goodsId", 5, "number", 1));
			server.state.add("shoppingCars", Api.obj("userId", 2, "goodsId", 5, "number", 4));
		}
		// Posted after the cart rows are stored, so the reload it triggers sees them.
		EventBus.getDefault().post(new EventMessage(null, 2, false));
		// Waits for the saved count of 3, then clicks the tab again before checking the badge.
		waitFor(() -> SharedPreferenceHandler.getShopcarNum(main) == 3);
		((ViewGroup) main.findViewById(R.id.view_channel_tabbar)).getChildAt(2).performClick();
		idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_shopcar_num).getVisibility());
		assertEquals("3", text(R.id.tv_shopcar_num));
	}
}
