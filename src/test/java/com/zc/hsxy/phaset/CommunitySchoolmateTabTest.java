/*
 * Drives the main screen's fourth bottom tab under Robolectric. openTab builds FrameActivity from
 * the splash's intent, clicks that tab and keeps the content fragment in tab, and selectColumn,
 * view and tapItem then read that fragment. Every test must call openTab first, because the
 * helpers dereference tab and main. Column switches go through the pager strip's child views and
 * are checked against the pager's current item. Item taps go through the current column's grid and
 * return the next activity the application started, and closeMain tears the activity down after
 * each test.
 */
package com.zc.hsxy.phaset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.elmevia.FrameActivity;
import com.priledor.qrcode.QRcodeCaptureActivity;
import com.zc.hsxy.AppTestBase;
import com.zc.hsxy.CommunityActivitiesListActivity;
import com.zc.hsxy.ConsultationResponseActivity;
import com.zc.hsxy.NewLoginActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.SearchActivity;
import com.zc.hsxy.WebViewActivity;
import com.zc.hsxy.gate.GateQRActivity;
import com.zc.hsxy.phaset_unlinkage.FragmentSchoolmate;
import com.zc.hsxy.store.activity.StoreGoodsMoreDetailsActivity;
import com.zc.hsxy.store.activity.StoreSearchActivity;
import com.zc.hsxy.store.activity.StoreShoppingCarActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The schoolmates tab shows the app menu's columns and opens their items; it opens on the plate column. */
public class CommunitySchoolmateTabTest extends AppTestBase {
	/**
	 * Kept as a controller rather than the activity so closeMain can run the pause, stop and
	 * destroy steps.
	 */
	ActivityController<FrameActivity> main;
	/**
	 * Declared as FragmentPageList but assigned a FragmentSchoolmate, so the cast in openTab must
	 * stay assignable to this type. Its mPagerSlidingTabStrip, mViewPager and mFragment fields are
	 * read directly by the helpers.
	 */
	FragmentPageList tab;

	@After
	public void closeMain() {
		// main is still null when a test throws before openTab assigns it, and then there is
		// nothing to tear down.
		if (main != null)
			main.pause().stop().destroy();
	}

	/** The main screen as the splash opens it (with the channel menus it keeps), its schoolmates tab. */
	void openTab() throws Exception {
		// setup() runs create, start, resume and visible, so the tab bar exists before the click
		// on its child 3.
		main = Robolectric.buildActivity(FrameActivity.class, throughSplash()).setup();
		((ViewGroup) main.get().findViewById(R.id.view_channel_tabbar)).getChildAt(3).performClick();
		// Lets the fragment transaction started by the click commit before the fragment manager is
		// queried.
		idle();
		// The cast throws ClassCastException if the layout_content container holds any other
		// fragment, so it doubles as a check of which fragment the tab shows.
		tab = (FragmentSchoolmate) main.get().getSupportFragmentManager().findFragmentById(R.id.layout_content);
	}

	/**
	 * The strip's first child is its row of tab views, so child index equals column index. The
	 * assertion catches a click that did not move the pager.
	 */
	void selectColumn(int index) {
		((ViewGroup) tab.mPagerSlidingTabStrip.getChildAt(0)).getChildAt(index).performClick();
		idle();
		assertEquals(index, tab.mViewPager.getCurrentItem());
	}

	/**
	 * Searches only the tab fragment's view, so ids that live elsewhere in the activity return
	 * null here.
	 */
	View view(int id) {
		return tab.getView().findViewById(id);
	}

	/** Taps item i of the current column's grid; returns the screen it opens. */
	Intent tapItem(int i) {
		// mFragment is indexed by pager position, and the column fragment must already have a
		// view, which holds after selectColumn or after setCurrentItem followed by idle.
		GridView grid = tab.mFragment[tab.mViewPager.getCurrentItem()].getView().findViewById(R.id.gridview);
		// Builds a fresh item view from the adapter instead of using a laid-out child, so the tap
		// works even though the grid was never measured.
		grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, 0);
		// Read from the application shadow rather than the activity's, and each call removes the
		// intent it returns, so a tap never sees an earlier tap's intent.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void columnsShowTheirItemsAndOpenThem() throws Exception {
		openTab();
		selectColumn(0);
		ViewGroup tabs = (ViewGroup) tab.mPagerSlidingTabStrip.getChildAt(0);
		// Nine columns, indices 0 to 8, and index 7 carries the title checked next.
		assertEquals(9, tabs.getChildCount());
		assertEquals("同学社区", ((TextView) tabs.getChildAt(7)).getText().toString());
		assertEquals(View.VISIBLE, view(R.id.view_logo).getVisibility());
		Intent web = tapItem(0);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// The expected link comes from server.state.url, so it follows the stub server's address
		// rather than a fixed host.
		assertEquals(server.state.url("files/news.html"), web.getStringExtra("url"));

		selectColumn(1);
		assertTrue(tab.mFragment[1] instanceof FragmentHall);
		assertEquals("校园", ((TextView) view(R.id.textview_channel_name)).getText().toString());
		assertEquals(ConsultationResponseActivity.class.getName(), tapItem(0).getComponent().getClassName());
		// a swipe to the next column fills it the same way
		tab.mViewPager.setCurrentItem(2);
		idle();
		assertEquals(GateQRActivity.class.getName(), tapItem(0).getComponent().getClassName());

		selectColumn(7);
		assertTrue(tab.mFragment[7] instanceof FragmentSchoolmateCommunity);
		// Column 7 hides the logo that column 0 showed, so the header changes with the column.
		assertEquals(View.GONE, view(R.id.view_logo).getVisibility());
		assertEquals("同学", ((TextView) view(R.id.textview_channel_name)).getText().toString());
		Intent community = tapItem(0);
		assertEquals(CommunityActivitiesListActivity.class.getName(), community.getComponent().getClassName());
		// The id extra is read as a string, so the comparison is with "1", not an int.
		assertEquals("1", community.getStringExtra("id"));

		view(R.id.group_newphase_search).performClick();
		// The two header buttons start their screens from main itself, so the activity shadow is
		// read here instead of the application's.
		assertEquals(SearchActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
		view(R.id.group_newphase_qr).performClick();
		assertEquals(QRcodeCaptureActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shopColumnCartCountAndSearch() throws Exception {
		openTab();
		selectColumn(4);
		// The shop column swaps the normal top bar for the shop bar.
		assertEquals(View.VISIBLE, view(R.id.group_newphase_topbar_shop).getVisibility());
		assertEquals(View.GONE, view(R.id.group_newphase_topbar_normal).getVisibility());
		// Before any login the cart badge is hidden and the cart button leads to the login screen.
		assertEquals(View.GONE, view(R.id.tv_shopcar_num).getVisibility());
		view(R.id.group_shopcar_num).performClick();
		assertEquals(NewLoginActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());

		// logged in, a goods added to the cart shows on the column's badge
		login("20190001", "123456", 1, 2);
		// The goods detail is a separate activity built outside main. The badge changing on the
		// already open tab shows the cart change reaches it.
		StoreGoodsMoreDetailsActivity goods = Robolectric.buildActivity(StoreGoodsMoreDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				StoreGoodsMoreDetailsActivity.class).putExtra("shopId", "1")).setup().get();
		// The add button is tapped only once the goods name has text, that is, after the detail
		// reply has been shown.
		waitFor(() -> ((TextView) goods.findViewById(R.id.tv_goods_name)).length() > 0);
		goods.findViewById(R.id.tv_add_car).performClick();
		// Polls until the badge reads 1 for the single unit added; checking at once could run
		// before the cart update arrives.
		waitFor(() -> "1".equals(((TextView) view(R.id.tv_shopcar_num)).getText().toString()));
		assertEquals(View.VISIBLE, view(R.id.tv_shopcar_num).getVisibility());
		view(R.id.group_shopcar_num).performClick();
		assertEquals(StoreShoppingCarActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
		view(R.id.group_shop_search).performClick();
		assertEquals(StoreSearchActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theTabOpensOnTheFirstPlateColumn() throws Exception {
		openTab();
		// Without any selectColumn the pager starts at position 8, the last of the nine columns.
		assertEquals(8, tab.mViewPager.getCurrentItem());
		assertTrue(tab.mFragment[8] instanceof com.zc.hsxy.MyClassmateHobbyGroupFragment);
		assertEquals("同学", ((TextView) view(R.id.textview_channel_name)).getText().toString());
	}
}
