/*
 * Exercises the store screens against the test server: shop lists by type, sales rankings with a
 * second page that fails once, a shop's category page and its grid or list goods view, goods
 * detail, the cart and search. Lists that react to touches rather than clicks are tapped through
 * touch and press, which lay the list out first so child views exist. Some tests add rows to
 * server.state or swap an entry of server.routes before opening a screen, so that screen's first
 * request already sees the change.
 */
package com.zc.hsxy.store.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.model.SharedPreferenceHandler;
import com.priledor.SwipeRecyclerView;
import com.zc.hsxy.AppTestBase;
import com.zc.hsxy.NewLoginActivity;
import com.zc.hsxy.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Api;
import stubserver.ApiError;

/** Shop lists, rankings, a shop, goods detail, search and the cart. */
public class MallStoreTest extends AppTestBase {

	/**
	 * setup() takes the activity through its create-to-resume steps, so its views exist and its
	 * first requests have started on return.
	 */
	static Activity open(Class<? extends Activity> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps item i of a list the way a finger does (the lists listen to touches). */
	static void touch(RecyclerView list, int i) {
		// A RecyclerView has no child views until it is measured and laid out, so without these
		// two steps findViewByPosition would find nothing; 720 x 1280 leaves room for the first
		// rows.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 1280);
		View child = list.getLayoutManager().findViewByPosition(i);
		// The tap lands 5 px inside the child's top-left corner, which keeps it within that item.
		press(list, child.getLeft() + 5, child.getTop() + 5);
	}

	/** A finger's tap at (x, y) on a laid-out list. */
	static void press(View list, float x, float y) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event reuses the down time and point, 50 ms later, so the pair reads as a tap,
		// not a drag.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Lays a list out 300 px high, as a short screen shows it. */
	static void shortScreen(View list) {
		// 300 px fits only a few rows, so scrolling can reach the end and the last rows become
		// real child views.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 300);
	}

	static int count(RecyclerView list) {
		// -1 stands for no adapter yet, which keeps wait conditions false instead of throwing.
		return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void shopListsByTypeMarkTheClosedShop() throws Exception {
		Activity hot = open(StoreHotListActivity.class, new Intent().putExtra("id", 2));
		GridView grid = (GridView) hot.findViewById(R.id.grideview);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		assertEquals("校园超市", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.shop_name)).getText());
		Intent intent = new Intent().putExtra("GoodsTypeId", "1");
		Activity byType = open(HeaderTypeActivity.class, intent);
		RecyclerView shops = (RecyclerView) byType.findViewById(R.id.rv_store);
		waitFor(() -> count(shops) == 4);
		// A holder of view type 0 bound to position 1, the closed shop, must show the closed
		// marker.
		RecyclerView.ViewHolder closed = shops.getAdapter().createViewHolder(shops, 0);
		shops.getAdapter().bindViewHolder(closed, 1);
		assertEquals(View.VISIBLE, closed.itemView.findViewById(R.id.iv_close).getVisibility());
		// Tapping row 2 must start a shop page with shopId "4" as a string extra.
		touch(shops, 2);
		assertEquals("4", shadowOf(byType).getNextStartedActivity().getStringExtra("shopId"));
	}

	@Test
	public void rankingsListByMonthlySales() throws Exception {
		// The server may read the same state from its own thread, so rows are added under its
		// lock, and before the screens open so their first load includes them.
		synchronized (server.state) {
			server.state.add("goods", Api.obj("shopId", 3, "name", "矿泉水", "price", 2, "money", 2, "sales", 5));
			server.state.add("goods", Api.obj("shopId", 3, "name", "面包", "price", 4, "money", 4, "sales", 3));
		}
		Activity shops = open(ShopSaleRankActivity.class, null);
		RecyclerView shopList = ((SwipeRecyclerView) shops.findViewById(R.id.swipeRecyclerView)).getRecyclerView();
		waitFor(() -> count(shopList) == 5);
		Activity goods = open(GoodsSaleRankActivity.class, null);
		RecyclerView goodsList = ((SwipeRecyclerView) goods.findViewById(R.id.swipeRecyclerView)).getRecyclerView();
		waitFor(() -> count(goodsList) == 10);
		String[] best = {"招牌麻辣烫", "酸梅汤", "宫保鸡丁盖饭"};
		for (int i = 0; i < best.length; i++) {
			RecyclerView.ViewHolder vh = goodsList.getAdapter().createViewHolder(goodsList, goodsList.getAdapter().getItemViewType(i));
			goodsList.getAdapter().bindViewHolder(vh, i);
			assertEquals(best[i], ((TextView) vh.itemView.findViewById(R.id.tv_details)).getText());
		}
		// the second page fails once; scrolling to the end again brings it
		Api rank = server.routes.get("CustomgoodsMoreGoodsSellRank");
		// The replacement first puts the original route back and then throws, so only the next
		// page request fails and any later one is answered normally.
		server.routes.put("CustomgoodsMoreGoodsSellRank", call -> {
			server.routes.put("CustomgoodsMoreGoodsSellRank", rank);
			throw new ApiError(1, "网络不给力");
		});
		// Each round lays the list out short again and scrolls up, then down, to reach the end and
		// ask for the next page; 11 means the ten first-page rows plus one more row.
		waitFor(() -> {
			shortScreen(goodsList);
			goodsList.scrollBy(0, -5000);
			goodsList.scrollBy(0, 5000);
			return count(goodsList) == 11;
		});
	}

	@Test
	public void shopPageListsCategoriesAndTheirGoods() throws Exception {
		Activity shop = open(StorePersonActivity.class, new Intent().putExtra("shopId", "3"));
		// The goods list may not exist yet, hence the null check; the first category holds two
		// goods.
		waitFor(() -> shop.findViewById(R.id.rv_goods) != null && count((RecyclerView) shop.findViewById(R.id.rv_goods)) == 2);
		RecyclerView titles = (RecyclerView) shop.findViewById(R.id.rv_title);
		assertEquals(2, count(titles));
		touch(titles, 1);
		// 日用品 has no goods
		waitFor(() -> count((RecyclerView) shop.findViewById(R.id.rv_goods)) == 0);
		// After a click on the right-hand header text, rv_goods is looked up again and must hold
		// two goods.
		shop.findViewById(R.id.textview_right_text).performClick();
		idle();
		RecyclerView tiles = (RecyclerView) shop.findViewById(R.id.rv_goods);
		assertEquals(2, count(tiles));
		touch(tiles, 0);
		Intent detail = shadowOf(shop).getNextStartedActivity();
		assertEquals(StoreDetailActivity.class.getName(), detail.getComponent().getClassName());
		// isGridView is static, so it is set before the activity is built to make it start as a
		// grid of two goods per row.
		StoreCustomGoodsDetailActivity.isGridView = true;
		Activity list = open(StoreDetailActivity.class, detail);
		ListView goods = (ListView) list.findViewById(R.id.lv_goods);
		// two goods: one row of the grid, two rows of the list
		waitFor(() -> goods.getAdapter().getCount() == 1);
		list.findViewById(R.id.textview_right_text).performClick();
		assertEquals(2, goods.getAdapter().getCount());
		goods.getAdapter().getView(1, null, goods).performClick();
		assertEquals("6", shadowOf(list).getNextStartedActivity().getStringExtra("shopId"));
		// all nine goods in the grid, scrolled to the end: the last row's empty cell opens nothing
		StoreCustomGoodsDetailActivity.isGridView = true;
		Activity all = open(StoreDetailActivity.class, new Intent());
		ListView rows = (ListView) all.findViewById(R.id.lv_goods);
		// Nine goods at two per row give five rows, the last with only one filled cell.
		waitFor(() -> rows.getAdapter().getCount() == 5);
		shortScreen(rows);
		// Scrolling in 100 px steps stops once row 4, the last, is on screen.
		while (rows.getLastVisiblePosition() < 4)
			rows.scrollListBy(100);
		ViewGroup last = (ViewGroup) rows.getChildAt(rows.getChildCount() - 1);
		// Child 1 of the last row is its empty second cell, so a tap there must start nothing.
		press(rows, last.getChildAt(1).getLeft() + 5, last.getTop() + 5);
		assertNull(shadowOf(all).getNextStartedActivity());
	}

	@Test
	public void goodsDetailAddsToTheCartAndBuysNow() throws Exception {
		login("20190001", "123456", 1, 2);
		Activity detail = open(StoreGoodsMoreDetailsActivity.class, new Intent().putExtra("shopId", "1"));
		waitFor(() -> text(detail, R.id.tv_goods_name).equals("宫保鸡丁盖饭"));
		detail.findViewById(R.id.tv_add_car).performClick();
		waitFor(() -> SharedPreferenceHandler.getShopcarNum(detail) == 1);
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		detail.findViewById(R.id.tv_buy_now).performClick();
		// Buy now skips the cart: the checkout intent carries isBuy and a ShoppingCar JSON array
		// of one shop holding this goods item.
		Intent buy = shadowOf(detail).getNextStartedActivity();
		assertEquals(StoreCheckOrderActivity.class.getName(), buy.getComponent().getClassName());
		assertTrue(buy.getBooleanExtra("isBuy", false));
		JSONObject shop = new JSONArray(buy.getStringExtra("ShoppingCar")).getJSONObject(0);
		assertEquals("1", shop.getString("shopId"));
		assertEquals(14.0, shop.getDouble("money"), 0.001);
		assertEquals("1", shop.getJSONArray("goods").getJSONObject(0).getString("goodsId"));
		// a closed shop's goods cannot be bought
		Activity closed = open(StoreGoodsMoreDetailsActivity.class, new Intent().putExtra("shopId", "4"));
		// Shop 4 is closed: the buy button shows the closed text and adding to the cart is
		// disabled.
		waitFor(() -> text(closed, R.id.tv_buy_now).equals("店铺已打烊"));
		assertFalse(closed.findViewById(R.id.tv_add_car).isEnabled());
	}

	@Test
	public void cartNeedsLoginCountsAndSettles() throws Exception {
		Activity guest = open(StoreShoppingCarActivity.class, null);
		// Without a login the cart closes itself at once and starts the login page.
		assertTrue(guest.isFinishing());
		assertEquals(NewLoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
		login("20190001", "123456", 1, 2);
		synchronized (server.state) {
			server.state.add("shoppingCars", Api.obj("userId", 1, "goodsId", 1, "number", 2));
			server.state.add("shoppingCars", Api.obj("userId", 1, "goodsId", 5, "number", 1));
			server.state.add("shoppingCars", Api.obj("userId", 1, "goodsId", 3, "number", 1));
		}
		Activity car = open(StoreShoppingCarActivity.class, null);
		ListView list = (ListView) car.findViewById(R.id.lv_goods);
		waitFor(() -> list.getAdapter().getCount() == 3);
		// 2 x 12 for goods 1, 9.90 for goods 5 and 3 for goods 3 make 36.90.
		assertEquals("合计：¥36.90", text(car, R.id.tv_total));
		// Plus on row 0 raises the local cart count from 2 + 1 + 1 = 4 to 5.
		list.getAdapter().getView(0, null, list).findViewById(R.id.tv_plus).performClick();
		waitFor(() -> SharedPreferenceHandler.getShopcarNum(car) == 5);
		// Minus on a row holding a single item removes that row: two rows remain and the count
		// falls back to 4.
		list.getAdapter().getView(2, null, list).findViewById(R.id.tv_minus).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(4, SharedPreferenceHandler.getShopcarNum(car));
		car.findViewById(R.id.tv_settle).performClick();
		JSONArray settle = new JSONArray(shadowOf(car).getNextStartedActivity().getStringExtra("ShoppingCar"));
		assertEquals(1, settle.length());
		// 3 x 12 + 1 x 3 + delivery 2
		assertEquals(41.0, settle.getJSONObject(0).getDouble("money"), 0.001);
		assertEquals("4", settle.getJSONObject(0).getString("totality"));
	}

	@Test
	public void searchFindsGoodsOrShopsByName() throws Exception {
		Activity goods = open(StoreSearchActivity.class, null);
		((TextView) goods.findViewById(R.id.et_search)).setText("盖饭");
		// A goods search for 盖饭 must give two rows; row 1 belongs to shop 2.
		goods.findViewById(R.id.tv_search).performClick();
		ListView list = (ListView) goods.findViewById(R.id.lv_goods);
		waitFor(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("2", shadowOf(goods).getNextStartedActivity().getStringExtra("shopId"));
		// isShop switches the same screen to searching shops; a name with no match shows a toast
		// instead of rows.
		Activity shops = open(StoreSearchActivity.class, new Intent().putExtra("isShop", true));
		((TextView) shops.findViewById(R.id.et_search)).setText("麻辣");
		shops.findViewById(R.id.tv_search).performClick();
		ListView found = (ListView) shops.findViewById(R.id.lv_goods);
		waitFor(() -> found.getAdapter().getCount() == 1);
		((TextView) shops.findViewById(R.id.et_search)).setText("书店");
		shops.findViewById(R.id.tv_search).performClick();
		waitFor(() -> "没有找到相关店铺".equals(ShadowToast.getTextOfLatestToast()));
	}
}
