/*
 * Follows a student through the repair screens: the repair home with its current order and FAQ,
 * the apply form and its place picker, paying a cost and evaluating a finished order, and one new
 * order carried on to a manager's list to be urged. Each screen is started from the intent the
 * previous screen launched, taken through started(), so a test walks the same path a user would.
 * Stored orders are read back through order() and changed under the lock on server.state. One test
 * swaps a server route for a failing one and restores it afterwards.
 */
package com.zc.hsxy.repair_moudel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zc.hsxy.InformationDetailsActivity;
import com.zc.hsxy.OnlineConsultActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.pay.CommodityDetails;
import com.zc.hsxy.pay.InThePaymentActivity;
import com.zc.hsxy.phaset.CommentListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubserver.Api;
import stubserver.ApiError;

public class RepairStudentTest extends RepairTestBase {

	/**
	 * Logs in as the student and waits until the home has loaded the current order, whose title
	 * the tests rely on.
	 */
	private RepairServiceActivity home() throws Exception {
		as("20190001");
		RepairServiceActivity home = start(RepairServiceActivity.class, null).get();
		waitFor(() -> "灯管不亮".equals(text(home, R.id.tvRepairTitle)));
		return home;
	}

	@Test
	public void homeShowsTheCurrentOrderAndOpensEachEntry() throws Exception {
		RepairServiceActivity home = home();
		assertEquals("本部校区2号楼205", text(home, R.id.tvRepairRoom));
		LinearLayout faq = home.findViewById(R.id.faq_ll);
		// FAQ entries are children of faq_ll; the second opens its information page with id 2 and
		// resouceType 4.
		assertEquals("2.报修后多久上门？", ((android.widget.TextView) faq.getChildAt(1)).getText().toString());
		faq.getChildAt(1).performClick();
		Intent info = started(home, InformationDetailsActivity.class);
		assertEquals("2", info.getStringExtra("id"));
		assertEquals(4, info.getIntExtra("resouceType", 0));
		home.findViewById(R.id.fl_problem_more).performClick();
		started(home, OnlineConsultActivity.class);
		home.findViewById(R.id.fl_more).performClick();
		started(home, RepairListStudentActivity.class);
		// The current-order panel opens order 4, and the publish entry opens the apply form with
		// sort 2.
		home.findViewById(R.id.ll_recordInfo).performClick();
		assertEquals("4", started(home, RepairOrderStudentActivity.class).getStringExtra("id"));
		home.findViewById(R.id.rl_publish_repair).performClick();
		assertEquals(2, started(home, RepairApplyActivity.class).getIntExtra("sort", 0));
	}

	@Test
	public void faqPageShowsTheQuestionsTextAndItsComments() throws Exception {
		as("20190001");
		RepairServiceActivity home = fromHall("报修服务");
		LinearLayout faq = home.findViewById(R.id.faq_ll);
		// Reached from the hall, the FAQ list fills asynchronously, so both entries are awaited
		// before the tap.
		waitFor(() -> faq.getChildCount() == 2);
		faq.getChildAt(0).performClick();
		InformationDetailsActivity info = start(InformationDetailsActivity.class, started(home, InformationDetailsActivity.class)).get();
		waitFor(() -> "宿舍停电怎么办？".equals(text(info, R.id.tv_title)));
		// The body goes into the WebView as HTML data, checked through the shadow's last
		// loadDataWithBaseURL call.
		assertTrue(shadowOf((WebView) info.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("<b>水电维修</b>"));
		info.findViewById(R.id.tv_comment).performClick();
		assertEquals("1", started(info, CommentListActivity.class).getStringExtra("id"));
	}

	@Test
	public void applyForADormRepairStoresTheOrderAndOpensIt() throws Exception {
		RepairServiceActivity home = home();
		home.findViewById(R.id.rl_dormitory_repair).performClick();
		RepairApplyActivity apply = start(RepairApplyActivity.class, started(home, RepairApplyActivity.class)).get();
		// the dorm classes (sort 1), then the faults of the first class
		waitFor(() -> "水龙头漏水".equals(text(apply, R.id.tv_fault_classification_value_id)));
		assertEquals("水电维修", text(apply, R.id.tv_repair_classification_value_id));
		assertEquals("本部校区1号楼301", text(apply, R.id.tv_address));
		apply.findViewById(R.id.ll_time_selection).performClick();
		// Time option 1 is what gets saved as timeInterval 10:00-12:00.
		pick(1);
		((EditText) apply.findViewById(R.id.et_fault_title)).setText("水龙头坏了");
		((EditText) apply.findViewById(R.id.et_fault_description)).setText("关不紧，一直滴水");
		// Without a picture, submit only shows a toast; with one, a confirmation dialog appears,
		// and its positive button creates the order and opens it.
		apply.findViewById(R.id.btn_submit).performClick();
		assertEquals(apply.getString(R.string.please_upload_pic), ShadowToast.getTextOfLatestToast());
		choosePhoto(apply);
		apply.findViewById(R.id.btn_submit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The new order's id comes from the detail intent and is used to read the stored order
		// back.
		String id = started(apply, RepairOrderStudentActivity.class).getStringExtra("id");
		JSONObject o = order(Long.parseLong(id));
		assertEquals(1, o.getInt("type"));
		// The first fault class's first fault is stored as 101, the default address as room, and
		// status 0 marks a new order.
		assertEquals("101", o.getString("faultTypeId"));
		assertEquals("本部校区1号楼301", o.getString("room"));
		assertEquals("10:00-12:00", o.getString("timeInterval"));
		assertTrue(o.getString("imgs").startsWith("http"));
		assertEquals(0, o.getInt("repairStatus"));
	}

	@Test
	public void aFaultRowTappedAfterTheClassesFailedLoadsTheClassesAgain() throws Exception {
		RepairServiceActivity home = home();
		// Keeps the working route so it can be put back after the failure.
		Api types = server.routes.get("Fault_Type_Info");
		// The replacement route throws an ApiError, and the apply screen shows that error's
		// message as a toast.
		server.routes.put("Fault_Type_Info", call -> {
			throw new ApiError(1, "加载失败");
		});
		home.findViewById(R.id.rl_dormitory_repair).performClick();
		RepairApplyActivity apply = start(RepairApplyActivity.class, started(home, RepairApplyActivity.class)).get();
		waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		server.routes.put("Fault_Type_Info", types);
		// With the route restored, tapping the fault row loads the classes again, and then the
		// first class's faults.
		apply.findViewById(R.id.ll_fault_classification).performClick();
		waitFor(() -> "水龙头漏水".equals(text(apply, R.id.tv_fault_classification_value_id)));
		assertEquals("水电维修", text(apply, R.id.tv_repair_classification_value_id));
	}

	@Test
	public void anOverdueOrderMadeInTheAppGetsTheUrgeButtonAndIsUrged() throws Exception {
		as("20190001");
		RepairServiceActivity home = fromHall("报修服务");
		waitFor(() -> "灯管不亮".equals(text(home, R.id.tvRepairTitle)));
		home.findViewById(R.id.rl_dormitory_repair).performClick();
		RepairApplyActivity apply = start(RepairApplyActivity.class, started(home, RepairApplyActivity.class)).get();
		waitFor(() -> "水龙头漏水".equals(text(apply, R.id.tv_fault_classification_value_id)));
		apply.findViewById(R.id.ll_time_selection).performClick();
		pick(0);
		((EditText) apply.findViewById(R.id.et_fault_description)).setText("水龙头关不紧");
		choosePhoto(apply);
		apply.findViewById(R.id.btn_submit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		long id = Long.parseLong(started(apply, RepairOrderStudentActivity.class).getStringExtra("id"));
		synchronized (server.state) { // the appointment day goes by
			// Moves the appointment to yesterday: now minus 86400000 ms, one day, formatted as
			// yyyy-MM-dd.
			server.state.find("repairOrders", "id", id).put("handlerTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L)));
		}

		as("T1002");
		RepairListStudentActivity list = fromHall("报修管理");
		// The manager sees two open orders, the new one among them.
		waitFor(() -> rows(list) == 2);
		list.findViewById(R.id.iv_selected_all).performClick();
		row(list, 0).findViewById(R.id.iv_select_more).performClick();
		// Distribute is tapped again until the worker picker shows.
		waitFor(() -> {
			list.findViewById(R.id.btn_distribute).performClick();
			return picking();
		});
		pick(0);
		waitFor(() -> order(id).getInt("repairStatus") == 1);
		((ViewGroup) list.findViewById(R.id.top_segmentbar_id)).getChildAt(1).performClick();
		waitFor(() -> rows(list) == 3);
		// Unlike the row checked in the staff test, this overdue order shows the urge control;
		// urging sets urgeCount to 1 and keeps reminder at 0.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.master_order_urge_ll).getVisibility());
		row(list, 0).findViewById(R.id.press_button_id).performClick();
		waitFor(() -> order(id).optInt("urgeCount") == 1);
		assertEquals(0, order(id).getInt("reminder"));
	}

	@Test
	public void placeNeedsA4To7DigitRoomExceptForAnnotatedPublicPlaces() throws Exception {
		// Sort 1 here; the same intent is reused below with sort 2.
		Intent dormIntent = new Intent(RuntimeEnvironment.getApplication(), RepairSelectDormActivity.class).putExtra("sort", 1);
		RepairSelectDormActivity dorm = start(RepairSelectDormActivity.class, dormIntent).get();
		dorm.findViewById(R.id.ll_dorm_building).performClick();
		pick(0);
		dorm.findViewById(R.id.ll_dorm_checkin_floor).performClick();
		pick(0);
		EditText room = dorm.findViewById(R.id.et_repair_address);
		// 301 has only three digits, so confirming is refused with a toast.
		room.setText("301");
		tap(dorm, R.string.yes);
		assertEquals(dorm.getString(R.string.pls_input_right_house_number), ShadowToast.getTextOfLatestToast());
		// 3012 is accepted: the result carries room id 11 and the address text with the room
		// number appended.
		room.setText("3012");
		tap(dorm, R.string.yes);
		ShadowActivity result = shadowOf(dorm);
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		assertEquals("11", result.getResultIntent().getStringExtra("roomID"));
		assertEquals("本部校区1号楼3012", result.getResultIntent().getStringExtra("totalAddress"));

		// putExtra changes the intent already used, which the first screen no longer reads.
		RepairSelectDormActivity pub = start(RepairSelectDormActivity.class, dormIntent.putExtra("sort", 2)).get();
		pub.findViewById(R.id.ll_dorm_building).performClick();
		pick(0);
		pub.findViewById(R.id.ll_dorm_checkin_floor).performClick();
		pick(1);
		((EditText) pub.findViewById(R.id.et_repair_address)).setText("东门");
		tap(pub, R.string.yes);
		assertEquals("22", shadowOf(pub).getResultIntent().getStringExtra("roomID"));
	}

	@Test
	public void payAnUnpaidCostShowsTheRepairOnThePayPage() throws Exception {
		as("20190001");
		RepairOrderStudentActivity detail = open(RepairOrderStudentActivity.class, "3");
		LinearLayout cards = detail.findViewById(R.id.ll_main);
		// Order 3 shows two cards once loaded.
		waitFor(() -> cards.getChildCount() == 2);
		detail.findViewById(R.id.btn_pay).performClick();
		Intent pay = started(detail, CommodityDetails.class);
		// The pay page opens with pay_type 887 and shows the fault title with the cost, 30.00; the
		// order stays at status 3 until it is paid.
		assertEquals(887, pay.getIntExtra("pay_type", 0));
		CommodityDetails page = start(CommodityDetails.class, pay).get();
		assertEquals("门锁损坏 维修费用", text(page, R.id.tv_pay_name));
		assertTrue(text(page, R.id.tv_pay_money).contains("30.00"));
		assertEquals(3, order(3).getInt("repairStatus"));
		// the test sets the payment paid, as the pay service would: the paid order reloads, its cards not added twice
		synchronized (server.state) {
			// Status 4 with a cost remark is the paid order the detail page must load again.
			server.state.find("repairOrders", "id", 3).put("repairStatus", 4).put("moneyRemark", "门锁(2)");
		}
		page.findViewById(R.id.btn_sure_pay).performClick();
		start(InThePaymentActivity.class, started(page, InThePaymentActivity.class));
		// The detail page reloads after payment: its cost line shows the new remark, and the card
		// count stays at 2.
		waitFor(() -> text(detail, R.id.tv_cost_item).contains("门锁(2)"));
		assertEquals(2, cards.getChildCount());
	}

	@Test
	public void evaluateAFinishedOrderClosesIt() throws Exception {
		as("20190001");
		RepairOrderStudentActivity detail = open(RepairOrderStudentActivity.class, "4");
		// evaluate() gives four stars and a remark, returns the comment screen's OK result, and
		// the page then finishes.
		evaluate(detail);
		assertTrue(detail.isFinishing());
		JSONObject o = order(4);
		// Evaluation closes the order at status 6 and stores the rating as the string "4".
		assertEquals(6, o.getInt("repairStatus"));
		assertEquals("4", o.getString("evaluate"));
		assertEquals("师傅很负责", o.getString("evaluateContext"));
	}
}
