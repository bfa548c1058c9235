/*
 * Exercises the repair screens from the staff side: one list screen opened with userType 1, 2 or 3
 * for a student, worker or manager login, plus the worker and manager order pages and the
 * cost-item screen. Tests log in through as(), start screens with Robolectric controllers, turn
 * option pickers with pick() and read list rows through the list's wrapped adapter. Every change
 * the tests make to stored orders or users happens inside a synchronized block on server.state,
 * the same lock order() takes to read them back. Data arrives asynchronously, so most checks wait
 * on a visible condition first.
 */
package com.zc.hsxy.repair_moudel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zc.hsxy.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class RepairStaffTest extends RepairTestBase {

	/**
	 * Builds the intent the list screen reads userType from; the tests pass 1 with a student
	 * login, 2 with a worker's and 3 with a manager's.
	 */
	private static Intent list(int userType) {
		return new Intent(RuntimeEnvironment.getApplication(), RepairListStudentActivity.class).putExtra("userType", userType);
	}

	/**
	 * Title text of the row at that position, bound fresh by the list's adapter through row().
	 */
	private static String title(Activity list, int row) {
		return ((TextView) row(list, row).findViewById(R.id.tvTitle)).getText().toString();
	}

	@Test
	public void studentListPagesAndReloadsFromTheFirstPageWhenAnOrderChanged() throws Exception {
		as("20190001");
		// Adds 22 open orders for user 1 while holding the state lock, so the list is never read
		// half-filled.
		synchronized (server.state) {
			for (int i = 0; i < 22; i++)
				server.state.add("repairOrders", new JSONObject().put("userId", 1).put("type", 1).put("faultRemark", "故障" + i)
						.put("repairStatus", 0).put("money", "0").put("create_date", "2026-12-05 08:00"));
		}
		ActivityController<RepairListStudentActivity> c = start(RepairListStudentActivity.class, list(1));
		RepairListStudentActivity list = c.get();
		// The first page holds 20 rows.
		waitFor(() -> rows(list) == 20);
		ListView lv = list.findViewById(R.id.listview_page);
		lv.setSelection(lv.getCount() - 2); // the last row, above the footer
		// let the list lay out its last rows (a frame): that asks for the next page
		waitFor(() -> {
			// Each pass runs about a frame of main-looper time so the list can lay out and ask for
			// page two; 26 is the first page's 20 plus the 6 orders of this user that remain.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return rows(list) == 26;
		});
		// Evaluating order 4 changes an order; pausing and resuming the list must then reload from
		// page one, back to 20 rows.
		evaluate(open(RepairOrderStudentActivity.class, "4"));
		idle();
		c.pause().resume();
		waitFor(() -> rows(list) == 20);
		// The newest added order comes first, and its id 26 shows the 22 added orders hold the
		// highest ids.
		assertEquals("故障21", title(list, 0));
		row(list, 0).performClick();
		assertEquals("26", started(list, RepairOrderStudentActivity.class).getStringExtra("id"));
	}

	@Test
	public void workerListHasStatusTabsAndARepairTypeFilter() throws Exception {
		as("T1001");
		RepairListStudentActivity list = start(RepairListStudentActivity.class, list(2)).get();
		waitFor(() -> rows(list) == 2);
		list.findViewById(R.id.ll_repair_staff_type).performClick();
		// Option 1 of the type picker sets the dorm type while the area label stays empty, and the
		// list narrows to one matching order.
		pick(1);
		assertEquals("宿舍", text(list, R.id.tv_repair_staff_type));
		assertEquals("", text(list, R.id.tv_staff_area));
		waitFor(() -> rows(list) == 1 && "宿舍门锁打不开".equals(title(list, 0)));
		((ViewGroup) list.findViewById(R.id.top_segmentbar_id)).getChildAt(1).performClick();
		// The second status tab holds a different dorm order, whose row opens the worker page for
		// id 4.
		waitFor(() -> rows(list) == 1 && "宿舍灯管闪烁".equals(title(list, 0)));
		row(list, 0).performClick();
		assertEquals("4", started(list, RepairOrderStaffActivity.class).getStringExtra("id"));
	}

	@Test
	public void managerAssignsTickedOrdersAndUrgesAWorker() throws Exception {
		as("T1002");
		RepairListStudentActivity list;
		// Starting the screen and tapping select-all and distribute all happen while the test
		// holds the state lock; the toast is asserted inside the block.
		synchronized (server.state) {
			// the workers have not arrived yet: the picker says so instead of failing
			list = start(RepairListStudentActivity.class, list(3)).get();
			list.findViewById(R.id.iv_selected_all).performClick();
			list.findViewById(R.id.btn_distribute).performClick();
			assertEquals("数据为空～～", ShadowToast.getTextOfLatestToast());
		}
		// A copy of list that the lambdas below can capture, since list itself is assigned inside
		// the block and is not effectively final.
		RepairListStudentActivity l = list;
		waitFor(() -> rows(l) == 1);
		row(l, 0).findViewById(R.id.iv_select_more).performClick();
		// Distribute is tapped again until the picker shows, as the workers may arrive after the
		// first tap.
		waitFor(() -> {
			l.findViewById(R.id.btn_distribute).performClick();
			return picking();
		});
		// Picker entry 0 is user 3; assigning moves order 1 from status 0 to 1.
		pick(0);
		waitFor(() -> order(1).getInt("repairStatus") == 1);
		assertEquals(3, order(1).getLong("repairUserId"));
		((ViewGroup) l.findViewById(R.id.top_segmentbar_id)).getChildAt(1).performClick();
		waitFor(() -> rows(l) == 3);
		// In the second tab the first row has no urge control, while the second row does; urging
		// raises its urgeCount to 1 and leaves reminder at 0.
		assertEquals(View.GONE, row(l, 0).findViewById(R.id.master_order_urge_ll).getVisibility());
		row(l, 1).findViewById(R.id.press_button_id).performClick();
		waitFor(() -> order(2).optInt("urgeCount") == 1);
		assertEquals(0, order(2).getInt("reminder"));
		waitFor(() -> "催办成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void managerOverviewFiltersTheOrdersByWorker() throws Exception {
		as("T1002");
		synchronized (server.state) {
			// Adds a worker with role 2 and an order of type 2 assigned to him, so filtering by
			// that worker leaves exactly one row.
			long li = server.state.add("users", new JSONObject().put("xm", "李师傅").put("repairRole", 2)).getLong("id");
			server.state.add("repairOrders", new JSONObject().put("userId", 1).put("type", 2).put("faultRemark", "电梯异响")
					.put("repairStatus", 1).put("repairUserId", li).put("money", "0").put("create_date", "2026-12-06 08:00"));
		}
		RepairListStudentActivity l = fromHall("维修总览");
		// The overview shows the staff filter; the new worker is entry 2 in its picker.
		assertEquals(View.VISIBLE, l.findViewById(R.id.ll_repair_staff).getVisibility());
		((ViewGroup) l.findViewById(R.id.top_segmentbar_id)).getChildAt(1).performClick();
		waitFor(() -> rows(l) == 3);
		l.findViewById(R.id.ll_repair_staff).performClick();
		pick(2);
		assertEquals("李师傅", text(l, R.id.tv_repair_staff));
		waitFor(() -> rows(l) == 1 && "电梯异响".equals(title(l, 0)));
	}

	@Test
	public void enterInTheWorkersRoomFilterLoadsItsOrders() throws Exception {
		as("T1001");
		RepairListStudentActivity l = fromHall("维修接单");
		waitFor(() -> rows(l) == 2);
		EditText room = l.findViewById(R.id.et_room_num);
		// Focus goes to the room field first so the Enter key dispatched to the activity reaches
		// it; filtering on room 301 keeps one order.
		room.requestFocus();
		room.setText("301");
		l.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> rows(l) == 1 && "宿舍门锁打不开".equals(title(l, 0)));
	}

	@Test
	public void anOrderWithNoMoneyYetShowsZeroToTheWorkerAndTheStudent() throws Exception {
		synchronized (server.state) {
			// With an empty money value, the worker page must show 0.00 and the student page only
			// one card.
			server.state.find("repairOrders", "id", 2).put("money", "");
		}
		as("T1001");
		RepairOrderStaffActivity s = open(RepairOrderStaffActivity.class, "2");
		waitFor(() -> "路灯不亮".equals(text(s, R.id.tvTitle)));
		assertEquals(s.getString(R.string.repair_money, "0.00"), text(s, R.id.tv_repair_money));
		as("20190001");
		RepairOrderStudentActivity d = open(RepairOrderStudentActivity.class, "2");
		waitFor(() -> ((ViewGroup) d.findViewById(R.id.ll_main)).getChildCount() == 1);
	}

	@Test
	public void managerAssignsAWorkerOnlyOnceOneIsChosen() throws Exception {
		as("T1002");
		RepairOrderManageActivity m = open(RepairOrderManageActivity.class, "1");
		waitFor(() -> "水龙头漏水".equals(text(m, R.id.tvTitle)));
		// Submitting before a worker is chosen shows a toast and leaves status at 0.
		m.findViewById(R.id.btn_submit).performClick();
		assertEquals(m.getString(R.string.please_select_repair_worker), ShadowToast.getTextOfLatestToast());
		assertEquals(0, order(1).getInt("repairStatus"));
		waitFor(() -> {
			m.findViewById(R.id.ll_repair_staff).performClick();
			return picking();
		});
		pick(0);
		m.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> order(1).getInt("repairStatus") == 1);
		assertEquals(3, order(1).getLong("repairUserId"));
		TextView master = m.findViewById(R.id.repairManageItemView).findViewById(R.id.tv_name);
		// The assigned worker's name appears after a later reload, so it is awaited.
		waitFor(() -> master.getText().toString().contains("王师傅"));
	}

	@Test
	public void workerFinishesAPublicOrderWithRemarkThenAddsPhotos() throws Exception {
		as("T1001");
		RepairOrderStaffActivity s = open(RepairOrderStaffActivity.class, "2");
		waitFor(() -> "路灯不亮".equals(text(s, R.id.tvTitle)));
		s.findViewById(R.id.ll_repair_status).performClick();
		// Status option 1 with a remark; submitting finishes the page.
		pick(1);
		((EditText) s.findViewById(R.id.et_repair_remark)).setText("已更换灯泡");
		s.findViewById(R.id.btn_submit).performClick();
		waitFor(s::isFinishing);
		// a public order is closed at once (6), not left for an evaluation (5)
		assertEquals(6, order(2).getInt("repairStatus"));
		assertEquals("已更换灯泡", order(2).getString("repairRemark"));
		// Reopened, the finished order offers the upload area; adding a photo saves a link and
		// keeps status 6.
		RepairOrderStaffActivity again = open(RepairOrderStaffActivity.class, "2");
		waitFor(() -> again.findViewById(R.id.ll_upload_img).getVisibility() == View.VISIBLE);
		choosePhoto(again);
		again.findViewById(R.id.btn_submit).performClick();
		waitFor(again::isFinishing);
		assertTrue(order(2).getString("maintainImgs").startsWith("http"));
		assertEquals(6, order(2).getInt("repairStatus"));
	}

	@Test
	public void workerAddsCostItemsAndOnlyChargedOnesCount() throws Exception {
		as("T1001");
		RepairOrderStaffActivity s = open(RepairOrderStaffActivity.class, "2");
		waitFor(() -> s.findViewById(R.id.ll_un_pay).getVisibility() == View.VISIBLE);
		s.findViewById(R.id.tv_click_to_add).performClick();
		// The cost screen is started for a result with request code 1001, then run here from that
		// intent.
		ShadowActivity.IntentForResult add = shadowOf(s).getNextStartedActivityForResult();
		assertEquals(1001, add.requestCode);
		AddRepairCostActivity a = start(AddRepairCostActivity.class, add.intent).get();
		ListView lv = a.findViewById(R.id.lv);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		((EditText) a.findViewById(R.id.et_search)).setText("灯");
		a.findViewById(R.id.tv_search).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 1);
		a.findViewById(R.id.iv_close).performClick();
		a.findViewById(R.id.tv_search).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 3);
		ListAdapter items = lv.getAdapter();
		// Rows are bound fresh from the adapter: row 0 is ticked, and on the lamp row a tap on the
		// fare area then one plus tap brings its count to the 2 that num and the remark record.
		items.getView(0, null, lv).findViewById(R.id.fl_select_status).performClick();
		View lamp = items.getView(1, null, lv);
		lamp.findViewById(R.id.ll_fare).performClick();
		lamp.findViewById(R.id.iv_plus).performClick();
		// A total of 16.00 is saved as money "16" with status 3, and a remark with each chosen
		// item's name and count.
		assertEquals("¥16.00", text(a, R.id.tv_total_money));
		a.findViewById(R.id.btn_submit).performClick();
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		JSONObject o = order(2);
		assertEquals("16", o.getString("money"));
		assertEquals(3, o.getInt("repairStatus"));
		assertEquals("水龙头(1)灯管(2)", o.getString("moneyRemark"));
		JSONArray saved = o.getJSONArray("items");
		// The free flag is stored as the string "false", not a boolean.
		assertEquals("false", saved.getJSONObject(0).getString("free"));
		assertEquals(2, saved.getJSONObject(1).getInt("num"));
		// Feeding the OK result back makes the order page reload and show its edit control.
		shadowOf(s).receiveResult(add.intent, Activity.RESULT_OK, null);
		waitFor(() -> s.findViewById(R.id.tv_edit).getVisibility() == View.VISIBLE);
	}
}
