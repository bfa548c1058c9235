/*
 * Robolectric tests of FrameActivity as reached from the splash, with the stub server's seed data
 * edited before start where a case needs it. start() stores the activity in main, and every helper
 * reads main, so each test calls start() first. tab() clicks a tab-bar child and returns whatever
 * fragment then fills the content area. started() and the extracted intents consume the activity's
 * queue of started intents. texts() and names() turn the views and the JSON into lists of names
 * that can be compared in order.
 */
package com.elmevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.SharedPreferenceHandler;
import com.zc.hsxy.AppTestBase;
import com.zc.hsxy.ChangePasswordActivity;
import com.zc.hsxy.MyPublishActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.SearchActivity;
import com.zc.hsxy.WebViewActivity;
import com.zc.hsxy.phaset.FragmentHall;
import com.zc.hsxy.phaset.FragmentPersonPage;
import com.zc.hsxy.phaset.ServicesMoreListActivity;
import com.zc.hsxy.phaset_unlinkage.FragmentHomepage;
import com.zc.hsxy.phaset_unlinkage.FragmentSchoolmate;
import com.zc.hsxy.phaset_unlinkage.NewLifeFragment;
import com.priledor.qrcode.QRcodeCaptureActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The main screen as the splash opens it, its tab bar and the five tabs' content. */
public class StartFrameActivityTest extends AppTestBase {
	/**
	 * Set only by start(); the helpers below would dereference null if a test used them before
	 * starting.
	 */
	FrameActivity main;

	/** The main screen the way the app reaches it: the launcher's splash hands over to it. */
	FrameActivity start() throws Exception {
		// setup() runs the activity through create, start and resume, so the tab bar and first
		// fragment already exist on return.
		return main = Robolectric.buildActivity(FrameActivity.class, throughSplash()).setup().get();
	}

	ViewGroup tabs() {
		return (ViewGroup) main.findViewById(R.id.view_channel_tabbar);
	}

	/**
	 * Returns the fragment in layout_content after the click, not necessarily a new one, so an
	 * ignored click yields the fragment already shown.
	 */
	Fragment tab(int i) throws Exception {
		tabs().getChildAt(i).performClick();
		// Lets queued main-looper work such as the fragment transaction run before the lookup;
		// without it the previous fragment would still be found.
		idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.layout_content);
	}

	String started() {
		// getNextStartedActivity removes the intent it returns, so consecutive calls report
		// consecutive starts, and null means nothing further was started.
		Intent i = shadowOf(main).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/**
	 * Walks the tree depth-first in child order. Visibility is checked only on each TextView
	 * itself, so a visible TextView inside a hidden parent is still collected.
	 */
	static List<String> texts(View v, List<String> out) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
			out.add(((TextView) v).getText().toString());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			texts(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	/**
	 * Takes at most max entries; for example, max 5 over seven menus gives the first five names,
	 * and max 99 or 999 in practice takes all of them.
	 */
	static List<String> names(JSONArray items, int max) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < items.length() && i < max; i++)
			out.add(items.optJSONObject(i).optString("name"));
		return out;
	}

	@Test
	public void tabBarFollowsTheChannelMenusAndSwitchesTabs() throws Exception {
		// Renaming the second menu before start shows that the tab titles come from the server's
		// channel menus, not from fixed strings.
		server.state.list("channelMenus").getJSONObject(1).put("name", "办事大厅");
		start();
		assertEquals(5, tabs().getChildCount());
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < 5; i++)
			titles.add(((TextView) tabs().getChildAt(i).findViewById(R.id.textview_tab)).getText().toString());
		// An ordered list comparison, so the tabs must appear in menu order as well as carry the
		// right names.
		assertEquals(names(server.state.list("channelMenus"), 5), titles);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.layout_content) instanceof FragmentHomepage);
		// The Umeng registrar value kept in preferences is already non-empty once the main screen
		// has started.
		assertFalse(SharedPreferenceHandler.getUmengRegistrar(main).isEmpty());

		assertTrue(tab(1) instanceof FragmentHall);
		// The hall tab shows the campus title and hides the logo, and the life tab hides the whole
		// top bar; returning to tab 0 shows it again.
		assertEquals(View.VISIBLE, main.findViewById(R.id.campus_title).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.view_logo).getVisibility());
		assertTrue(tab(2) instanceof NewLifeFragment);
		assertEquals(View.GONE, main.findViewById(R.id.group_topbar).getVisibility());
		assertTrue(tab(3) instanceof FragmentSchoolmate);
		assertTrue(tab(0) instanceof FragmentHomepage);
		assertEquals(View.VISIBLE, main.findViewById(R.id.group_topbar).getVisibility());

		// The top-bar buttons are clicked on the home tab, where the top bar is visible again.
		main.findViewById(R.id.group_unlinkage_qr).performClick();
		assertEquals(QRcodeCaptureActivity.class.getName(), started());
		main.findViewById(R.id.group_unlinkage_search).performClick();
		assertEquals(SearchActivity.class.getName(), started());
		main.findViewById(R.id.view_logo).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// The logo opens a web page whose url extra is the settings' operate value.
		assertEquals(server.state.obj("settings").getString("operate"), web.getStringExtra("url"));

		// Back on the main screen asks for confirmation in a dialog instead of closing at once.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.confirm_or_not), String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
	}

	@Test
	public void aTabOfAnUnknownChannelKeepsThePageShown() throws Exception {
		// With the third menu's code changed to one the app does not map, clicking that tab leaves
		// the home fragment in place.
		server.state.list("channelMenus").getJSONObject(2).put("menuCode", "channel_9");
		start();
		assertTrue(tab(2) instanceof FragmentHomepage);
	}

	@Test
	public void lastTabShowsTheLoggedInUser() throws Exception {
		// login(...) comes from AppTestBase; the assertions below show this account's shown name
		// is 张三.
		login("20190001", "123456", 1, 2);
		start();
		Fragment mine = tab(4);
		assertTrue(mine instanceof FragmentPersonPage);
		List<String> shown = texts(mine.getView(), new ArrayList<>());
		assertTrue(shown.toString(), shown.contains("张三") && shown.contains("20190001"));
		mine.getView().findViewById(R.id.tv_person_password).performClick();
		assertEquals(ChangePasswordActivity.class.getName(), started());

	}

	@Test
	public void tabClicksAreSentFiveSecondsAfterTheNextStart() throws Exception {
		// Saves per-channel click counts before start. After five seconds of main-looper time the
		// app sends them, and waitFor polls until the saved copy has been cleared.
		SharedPreferenceHandler.saveColumnClickObj(RuntimeEnvironment.getApplication(), "{\"channel_1\":3,\"channel_2\":1}");
		start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> SharedPreferenceHandler.getColumnClickObj(main) == null);
		// Reads the counts the stub server recorded while holding server.state's monitor, the same
		// lock the other tests take when reading server-written state.
		synchronized (server.state) {
			assertEquals(3, server.state.obj("columnClicks").getInt("channel_1"));
			assertEquals(1, server.state.obj("columnClicks").getInt("channel_2"));
		}
	}

	@Test
	public void loggedInElsewhereClosesTheScreensAndSelectsTheFirstTab() throws Exception {
		login("20190001", "123456", 1, 2);
		start();
		assertTrue(tab(4) instanceof FragmentPersonPage);
		// A second screen is opened only to check that it is closed too when the session is lost.
		Activity web = Robolectric.buildActivity(WebViewActivity.class, new Intent(main, WebViewActivity.class)).setup().get();
		server.state.login(server.state.user(1)); // the account signs in on another device
		// 我的发布 asks for the user's posts, which the other sign-in refuses
		tab(4).getView().findViewById(R.id.tv_person_mypublish).performClick();
		// Builds the screen the click started, so that its own request meets the refused session.
		Activity mine = Robolectric.buildActivity(MyPublishActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		waitFor(() -> web.isFinishing() && mine.isFinishing());
		// Afterwards the first tab is selected again, the dialog carries the server's message, the
		// user is logged out, and only the main screen stays open.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.layout_content) instanceof FragmentHomepage);
		assertEquals("您的账号已在其他设备登录，请重新登录", String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
		assertFalse(DataLoader.getInstance().isLogin());
		assertFalse(main.isFinishing());
	}

	@Test
	public void homeAndHallShowTheSettingsServices() throws Exception {
		start();
		JSONObject settings = server.state.obj("settings");
		JSONArray home = settings.getJSONArray("homeServices");
		View page = main.getSupportFragmentManager().findFragmentById(R.id.layout_content).getView();
		// The banner's first child is a ViewPager whose adapter holds one page per homeBanners
		// entry.
		assertEquals(settings.getJSONArray("homeBanners").length(), ((ViewPager) ((ViewGroup) page.findViewById(R.id.banner)).getChildAt(0)).getAdapter().getCount());
		AdapterView<?> grid = (AdapterView<?>) page.findViewById(R.id.homepage_service).findViewById(R.id.gridview);
		// Ten cells: the first nine home services plus a trailing "all" cell. For example, with
		// twelve services names(home, 9) yields nine names, and the all-services label makes ten.
		assertEquals(10, grid.getAdapter().getCount());
		List<String> shown = texts(grid, new ArrayList<>());
		List<String> expected = names(home, 9);
		expected.add(main.getString(R.string.unlinkage_homeservice_all));
		assertEquals(expected, shown);
		// The cell's index doubles as the JSON index because the grid keeps the settings' order
		// for its first nine cells.
		int web = expected.indexOf("校园新闻");
		grid.getChildAt(web).performClick();
		Intent page1 = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page1.getComponent().getClassName());
		assertEquals(home.getJSONObject(web).getString("url"), page1.getStringExtra("url"));
		// Cell 9 is always the "all" entry; the screen it opens lists every home service, not just
		// nine.
		grid.getChildAt(9).performClick();
		Intent more = shadowOf(main).getNextStartedActivity();
		assertEquals(ServicesMoreListActivity.class.getName(), more.getComponent().getClassName());
		Activity all = Robolectric.buildActivity(ServicesMoreListActivity.class, more).setup().get();
		AdapterView<?> allGrid = (AdapterView<?>) all.findViewById(R.id.gridview);
		assertEquals(home.length(), allGrid.getAdapter().getCount());

		// The hall grid shows every hall service with no "all" cell, in settings order.
		AdapterView<?> hall = (AdapterView<?>) tab(1).getView().findViewById(R.id.gridview);
		assertEquals(names(settings.getJSONArray("hallServices"), 99), texts(hall, new ArrayList<>()));
	}

	@Test
	public void lifeAndSchoolmatesTabsShowWhatTheServerGives() throws Exception {
		start();
		Fragment life = tab(2);
		List<String> goods = new ArrayList<>();
		// Goods and shops load after the tab appears, so the test waits until at least one visible
		// text matches any goods or shop name.
		for (String list : new String[]{"goods", "shops"})
			goods.addAll(names(server.state.list(list), 999));
		waitFor(() -> {
			List<String> shown = texts(life.getView(), new ArrayList<>());
			shown.retainAll(goods);
			return !shown.isEmpty();
		});

		View page = tab(3).getView();
		JSONArray columns = server.state.obj("settings").getJSONObject("appMenu").getJSONArray("columns");
		List<String> shown = texts(page, new ArrayList<>());
		// Every column name must appear somewhere on the schoolmates page; containsAll ignores
		// order and extra texts.
		assertTrue(shown.toString(), shown.containsAll(names(columns, 99)));
		// the tab opens on its first plate column
		assertTrue(shown.toString(), shown.containsAll(names(columns.getJSONObject(8).getJSONArray("items"), 99)));
	}
}
