/*
 * Launches the takeaway home, the fair home and the goods recommendation list under Robolectric
 * against a stub server and checks the views they fill from it. gridCount finds the GridView with
 * id grideview inside a given module view, and goods unwraps a list's header adapter to reach the
 * data rows. The takeaway test first appends a malformed entry to the shop list so the first load
 * fails, then removes it and pulls to refresh; the recommendation test strips a field from every
 * good to reach the empty-result toast.
 */
package com.zc.hsxy.mall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.priledor.PullToRefreshListView;
import com.zc.hsxy.mall.view.ShopNewItemView;
import com.zc.hsxy.AppTestBase;
import com.zc.hsxy.R;
import com.zc.hsxy.store.activity.StoreGoodsMoreDetailsActivity;
import com.zc.hsxy.store.activity.StoreHotListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The mall homes over MallPullBaseActivity and the goods recommendation list. */
public class MallHomesTest extends AppTestBase {

	static int gridCount(Activity a, int parent) {
		// The module must hold a grideview with its adapter already set, or this throws a
		// NullPointerException.
		return ((GridView) a.findViewById(parent).findViewById(R.id.grideview)).getAdapter().getCount();
	}

	static ListAdapter goods(ListView list) {
		// The cast assumes the list has header views; a plain adapter would throw a
		// ClassCastException.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** A failed load leaves the takeaway home empty; the next pull fills it (mTask_error is reset). */
	@Test
	public void takeawayHomeRefreshesAfterAFailedLoad() throws Exception {
		synchronized (server.state) {
			// A plain string among the shop objects makes the first load fail, which shows up as a
			// toast.
			server.state.list("shops").put("broken");
		}
		Activity a = Robolectric.buildActivity(TakeawayHomeActivity.class).setup().get();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		View header = a.findViewById(R.id.takeawayModuleView);
		synchronized (server.state) {
			// Removing the last element drops the appended entry, so the refresh receives valid
			// data.
			server.state.list("shops").remove(server.state.list("shops").length() - 1);
		}
		((PullToRefreshListView) a.findViewById(R.id.pullto_listview)).startRefresh();
		GridView types = (GridView) header.findViewById(R.id.gridview);
		// The adapter can still be unset while the refresh runs, hence the null check before
		// counting.
		waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 3);
		assertEquals(2, ((RecyclerView) a.findViewById(R.id.rv_focusImage)).getAdapter().getItemCount());
		// hot shops (with a spacer before each): the closed one carries the closed mask
		ViewGroup hotShops = (ViewGroup) a.findViewById(R.id.scroll_container);
		// Three shops, each preceded by a spacer, give six children; the shops sit at positions 1,
		// 3 and 5.
		assertEquals(6, hotShops.getChildCount());
		assertEquals(View.GONE, ((ShopNewItemView) hotShops.getChildAt(1)).goods_mask.getVisibility());
		assertEquals(View.VISIBLE, ((ShopNewItemView) hotShops.getChildAt(3)).goods_mask.getVisibility());
		assertEquals(4, gridCount(a, R.id.customGoodsView));
		// a shop type opens the hot shop list with that type chosen
		types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
		Intent hot = shadowOf(a).getNextStartedActivity();
		assertEquals(StoreHotListActivity.class.getName(), hot.getComponent().getClassName());
		assertEquals(2, hot.getIntExtra("id", 0));
	}

	@Test
	public void fairHomeShowsBannerModulesShopsAndCulturalGoods() throws Exception {
		Activity a = Robolectric.buildActivity(FairHomeActivity.class).setup().get();
		// The cultural module turns visible only once its data has loaded, so it marks the end of
		// the load.
		waitFor(() -> a.findViewById(R.id.customCulturanView).getVisibility() == View.VISIBLE);
		assertEquals(3, gridCount(a, R.id.customCulturanView));
		assertEquals(View.VISIBLE, a.findViewById(R.id.lifeCulturalCreativeModuleView).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.banner).getVisibility());
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.shop_list_ll)).getChildCount());
	}

	@Test
	public void recommendedGoodsListOpensDetailsAndTellsWhenEmpty() throws Exception {
		Intent intent = new Intent().putExtra("title", "单品推荐").putExtra("showType", 2);
		Activity a = Robolectric.buildActivity(GoodsRecommendMoreActivity.class, intent).setup().get();
		ListView list = (ListView) a.findViewById(R.id.app_list);
		// isGridView is static; with two goods per row, three goods fill two rows.
		waitFor(() -> GoodsRecommendMoreActivity.isGridView && goods(list).getCount() == 2);
		// three goods, two a row: the second cell of the first row
		((ViewGroup) goods(list).getView(0, null, list)).getChildAt(1).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(StoreGoodsMoreDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("8", detail.getStringExtra("shopId"));
		synchronized (server.state) {
			// Removing the art field from every good makes the same request find nothing on the
			// next launch.
			for (int i = 0; i < server.state.list("goods").length(); i++)
				((JSONObject) server.state.list("goods").get(i)).remove("art");
		}
		// Earlier toasts are cleared so only the new launch's toast can satisfy the wait.
		ShadowToast.reset();
		Robolectric.buildActivity(GoodsRecommendMoreActivity.class, intent).setup();
		waitFor(() -> "没有找到相关商品".equals(ShadowToast.getTextOfLatestToast()));
	}
}
