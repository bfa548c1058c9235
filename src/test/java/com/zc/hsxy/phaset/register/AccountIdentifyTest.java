/*
 * Covers identity verification for staff reached from the mine tab, and for student, parent and
 * company accounts. Each form is filled in, refused or accepted, and the result is checked against
 * server.state or the user info held by DataLoader. The flow repeats: a select screen starts the
 * identify screen through next, the form is sent with tap, and confirm dismisses the success
 * dialog and returns its message. deliver then passes the identify screen's result back to the
 * select screen, which finishes. pick chooses from the latest popup list, and picture writes a
 * small PNG that stands in for a camera shot.
 */
package com.zc.hsxy.phaset.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevia.FrameActivity;
import com.model.DataLoader;
import com.zc.hsxy.AccountTestBase;
import com.zc.hsxy.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Identity verification (staff from the mine tab, student, parent and company after registration); UserGetUser. */
public class AccountIdentifyTest extends AccountTestBase {

	/**
	 * Reads the text of the TextView with the given id in the activity. Any other view type throws
	 * ClassCastException.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Confirms the dialog that shows the reply's msg, as the user does; returns the msg. */
	static String confirm() throws Exception {
		// Waits for the dialog because it appears only after the reply, and reads the message
		// before the click dismisses it.
		waitFor(() -> alert() != null);
		String msg = shadowOf(alert()).getMessage().toString();
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets work posted by the click run before the caller checks whether the screen is
		// finishing.
		idle();
		return msg;
	}

	/** Picks a row of the drop-down list (OrgDepartPopupView) last shown. */
	static void pick(int position) {
		// Takes the application's most recent popup window, whose content must be a ListView, so
		// call it right after the drop-down is shown.
		ListView list = (ListView) shadowOf((Application) app()).getLatestPopupWindow().getContentView();
		// The position is passed as both position and id, and a null view is enough for the item
		// listener.
		list.performItemClick(null, position, position);
		idle();
	}

	@Test
	public void staffVerifiesFromTheMineTabWithTheStaffRecordAndADepartmentPicked() throws Exception {
		// The login reply must be a JSONObject, otherwise the test stops here.
		assertTrue(login("T1001", "123456", 1, 2) instanceof JSONObject);
		FrameActivity main = startApp();
		lastTab(main);
		main.findViewById(R.id.tv_person_identify).performClick();
		IdentitySelectActivity select = open(next(main));
		select.findViewById(R.id.group_teacher).performClick();
		Intent request = next(select);
		IdentifyTeacherActivity teacher = open(request);
		// Waits for the staff record to fill the organisation field; by then the department and
		// the phone number are filled as well.
		waitFor(() -> "后勤处".equals(text(teacher, R.id.tv_jigou)));
		assertEquals("维修中心", text(teacher, R.id.tv_bumen));
		assertEquals("13700000003", text(teacher, R.id.edt_phone));
		// The phone number is shown but cannot be edited.
		assertFalse(teacher.findViewById(R.id.edt_phone).isEnabled());
		((TextView) teacher.findViewById(R.id.edt_xm)).setText("王师傅");
		// Fetching the staff record fills the one-card field with the login account, T1001.
		tap(teacher, R.string.account_identify_get_staff);
		waitFor(() -> "T1001".equals(text(teacher, R.id.edt_onecard)));
		teacher.findViewById(R.id.group_bumen).performClick();
		// Picking row 1 of the department list changes tv_bumen, and its code, HQ02, is what the
		// server stores.
		pick(1);
		assertEquals("宿舍管理中心", text(teacher, R.id.tv_bumen));
		tap(teacher, R.string.account_submit);
		assertEquals("教职工身份认证成功", confirm());
		// Hands the identify screen's result to the select screen, which then finishes.
		deliver(select, request, teacher);
		assertTrue(select.isFinishing());
		synchronized (server.state) {
			// The staff account's stored identity belongs to user 3, and its id field holds "3".
			JSONObject identity = server.state.user(3).getJSONObject("identity");
			assertEquals("HQ02", identity.getString("departmentCode"));
			assertEquals("3", identity.getString("id"));
		}
	}

	@Test
	public void aStudentsVerificationIsStoredAndUserGetUserReturnsIt() throws Exception {
		assertTrue(login("20190001", "123456", 1, 2) instanceof JSONObject);
		IdentitySelectActivity select = open(new Intent(app(), IdentitySelectActivity.class));
		select.findViewById(R.id.group_student).performClick();
		IdentifyStudentActivity student = open(next(select));
		tap(student, R.string.account_submit);
		// A submit with the name still empty is refused with the name hint toast.
		assertEquals(student.getString(R.string.identify_xm_hint), toast());
		((TextView) student.findViewById(R.id.edt_xm)).setText("张三");
		((TextView) student.findViewById(R.id.edt_sfz)).setText("110101200001011234");
		tap(student, R.string.account_submit);
		assertEquals("学生身份认证成功", confirm());
		assertTrue(student.isFinishing());
		// The identity reaches the client only with a later user fetch, so the test waits until
		// DataLoader's cached user info has it.
		waitFor(() -> DataLoader.getInstance().getUserInfoObj().has("identity"));
		assertEquals("110101200001011234", DataLoader.getInstance().getUserInfoObj().getJSONObject("identity").getString("sfzh"));
	}

	@Test
	public void aParentVerifiesAfterRegistrationWithTheChildsNameAndNumber() throws Exception {
		assertTrue(login("13900000002", "123456", 2, 3) instanceof JSONObject);
		// fromRegister set to true opens the select screen as it appears after registration.
		IdentifySelectActivity2 select = open(new Intent(app(), IdentifySelectActivity2.class).putExtra("fromRegister", true));
		click(select, R.id.cv_identify_parents);
		Intent request = next(select);
		IdentifyParentActivity parent = open(request);
		((TextView) parent.findViewById(R.id.edt_xm_parent)).setText("李四");
		tap(parent, R.string.account_submit);
		// With only the parent's name filled, the submit is refused with the relation hint.
		assertEquals(parent.getString(R.string.identify_relation_hint), toast());
		((View) parent.findViewById(R.id.tv_relation).getParent()).performClick();
		// Row 0 of the relation list fills tv_relation from the relation array and is stored on
		// the server as relation 1.
		pick(0);
		assertEquals(parent.getResources().getStringArray(R.array.relation)[0], text(parent, R.id.tv_relation));
		((TextView) parent.findViewById(R.id.edt_xm_student)).setText("张三");
		((TextView) parent.findViewById(R.id.edt_xh)).setText("20190009");
		tap(parent, R.string.account_submit);
		// Number 20190009 matches no student, so the server refuses it with a not-found toast.
		// waitFor is used because that toast comes after the reply.
		waitFor(() -> "未找到该学生，请核对学生姓名和学号".equals(toast()));
		((TextView) parent.findViewById(R.id.edt_xh)).setText("20190001");
		tap(parent, R.string.account_submit);
		assertEquals("家长身份认证成功", confirm());
		deliver(select, request, parent);
		assertTrue(select.isFinishing());
		// The select screen also reports RESULT_OK to its own caller.
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		synchronized (server.state) {
			assertEquals(1, server.state.user(2).getJSONObject("identity").getInt("relation"));
		}
	}

	/**
	 * Writes a 40 by 30 ARGB_8888 bitmap as a PNG into the cache directory and returns its path; a
	 * file of the same name is overwritten.
	 */
	static String picture(String name) throws Exception {
		File f = new File(app().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getAbsolutePath();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs
	public void aCompanyVerifiesWithThreePhotosFromCameraAndAlbumEachUploaded() throws Exception {
		assertTrue(login("13900000002", "123456", 2, 3) instanceof JSONObject);
		shadowOf((Application) app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		IdentifySelectActivity2 select = open(new Intent(app(), IdentifySelectActivity2.class).putExtra("fromRegister", true));
		click(select, R.id.cv_identify_company);
		Intent request = next(select);
		IdentifyCompanyActivity company = open(request);
		// Slots group_sfz_zheng, group_sfz_fan and group_yyzz are filled in this order. The first
		// comes from the camera and the other two from the album.
		int[] slots = {R.id.group_sfz_zheng, R.id.group_sfz_fan, R.id.group_yyzz};
		for (int i = 0; i < 3; i++) {
			company.findViewById(slots[i]).performClick();
			if (i > 0) {
				pickFromAlbum(company, 1, 1);
				continue;
			}
			// dialog_item1 of the source dialog starts the camera.
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item1).performClick();
			Intent camera = next(company);
			// The camera is simulated: its folder is created, a written PNG is moved to the path
			// the activity chose in mCameraPath, and RESULT_OK comes back with no data, so the
			// picture is read from that path.
			new File(company.mCameraPath).getParentFile().mkdirs();
			new File(picture("front.png")).renameTo(new File(company.mCameraPath));
			shadowOf(company).receiveResult(camera, Activity.RESULT_OK, null);
		}
		((TextView) company.findViewById(R.id.edt_xm)).setText("李四");
		((TextView) company.findViewById(R.id.edt_sfz)).setText("110101198001011234");
		((TextView) company.findViewById(R.id.edt_company_name)).setText("某某科技有限公司");
		((TextView) company.findViewById(R.id.edt_company_code)).setText("91110000MA0000000X");
		tap(company, R.string.account_submit);
		assertEquals("企业身份认证成功", confirm());
		deliver(select, request, company);
		JSONObject identity;
		synchronized (server.state) {
			// Three uploads, one for each slot.
			assertEquals(3, server.state.list("photos").length());
			identity = server.state.user(2).getJSONObject("identity");
		}
		for (String key : new String[]{"imageFront", "imageReverse", "imageLicense"})
			assertEquals(200, ((HttpURLConnection) new URL(identity.getString(key)).openConnection()).getResponseCode());
		// The company verification turns the cached user info's userType into 4.
		waitFor(() -> DataLoader.getInstance().getUserInfoObj().optInt("userType") == 4);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPhotoThatCannotBeReadLeavesItsSlotEmpty() throws Exception {
		assertTrue(login("13900000002", "123456", 2, 3) instanceof JSONObject);
		shadowOf((Application) app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		IdentifyCompanyActivity company = open(new Intent(app(), IdentifyCompanyActivity.class));
		company.findViewById(R.id.group_sfz_zheng).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item1).performClick();
		shadowOf(company).receiveResult(next(company), Activity.RESULT_OK, null); // the camera wrote no file
		company.findViewById(R.id.group_sfz_fan).performClick();
		album.add(new File(app().getCacheDir(), "deleted.jpg").getAbsolutePath()); // listed, its file gone
		pickFromAlbum(company, 1, 1);
		for (int id : new int[]{R.id.edt_xm, R.id.edt_sfz, R.id.edt_company_name, R.id.edt_company_code})
			type(company, id, "李四");
		tap(company, R.string.account_submit);
		// Both photo slots stay empty, so the submit stops at the first slot's hint even with
		// every text field filled.
		assertEquals(company.getString(R.string.identify_img_zheng_hint), toast());
	}
}
