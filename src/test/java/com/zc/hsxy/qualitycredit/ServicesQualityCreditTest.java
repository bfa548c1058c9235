/*
 * Drives the quality-credit screens after a student login: the homepage's progress label and
 * credit counts, its three tiles, the two record lists, and check-in by a typed or scanned code.
 * Each test reads the UI the way a user sees it, through view texts and rows bound by the list's
 * adapter. Stored records are counted through the server's state under its lock. Loads arrive
 * asynchronously, so each check first waits with waitFor on a visible condition. The numbers build
 * on one earned credit out of a total of 10 for the first student.
 */
package com.zc.hsxy.qualitycredit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.priledor.qrcode.QRcodeCaptureActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.ServicesTestBase;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ServicesQualityCreditTest extends ServicesTestBase {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Same text lookup as above, but inside a single list row instead of the whole screen.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Each row of the list as the user reads it: name, code, credits and time. */
	private static String rows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.listview);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Asks the adapter for a fresh view at each position, with no view to recycle, so the
			// text read is what the adapter binds for that item even if the row is not laid out on
			// screen. An empty adapter yields the empty string, which the empty-list check relies
			// on.
			View row = list.getAdapter().getView(i, null, list);
			// Fields are joined by one space, so an empty field shows as two spaces in a row, as
			// in the my-credits expectation.
			sb.append(text(row, R.id.tv_name)).append(' ').append(text(row, R.id.tv_code)).append(' ')
					.append(text(row, R.id.tv_credits)).append(' ').append(text(row, R.id.tv_time)).append('\n');
		}
		return sb.toString();
	}

	private int records() throws Exception {
		// Counts every stored record of all users, holding the same lock the state is guarded by,
		// so the count is not read while a request changes the list.
		synchronized (server.state) {
			return server.state.list("qualityRecords").length();
		}
	}

	@Test
	public void homepageShowsTheCreditsAndItsTilesOpenTheirScreens() throws Exception {
		loginStudent();
		final QualityCreditHomepageActivity home = launch(open(item("name", "素质学分", "nativeCode", "qualityCredit")));
		// The label is filled only once the credits arrive; 1 earned of 10 total gives the awaited
		// 10%, matching the three counts checked below.
		waitFor(() -> "10%".equals(text(home, R.id.textview_waterwave_progress)));
		assertTrue(text(home, R.id.textview_credit_all).endsWith("10"));
		assertEquals("1", text(home, R.id.textview_credit_allready));
		assertEquals("9", text(home, R.id.textview_credit_not));

		// Each tile starts a screen, and started() returns the intent it launched; the first two
		// are told apart by the type extra, 1 and 2.
		home.findViewById(R.id.group_waterwave).performClick();
		assertEquals(1, started(home).getIntExtra("type", 0));
		home.findViewById(R.id.group_allactivity).performClick();
		assertEquals(2, started(home).getIntExtra("type", 0));
		home.findViewById(R.id.group_signin).performClick();
		assertEquals(QualityCreditApplyActivity.class.getName(), started(home).getComponent().getClassName());
	}

	@Test
	public void aCheckInRefreshesTheHomepage() throws Exception {
		loginStudent();
		final QualityCreditHomepageActivity home = launch(open(item("name", "素质学分", "nativeCode", "qualityCredit")));
		waitFor(() -> "10%".equals(text(home, R.id.textview_waterwave_progress)));
		home.findViewById(R.id.group_signin).performClick();
		// The apply screen runs from the intent the homepage started, and the homepage object
		// stays alive so its refresh can be observed.
		QualityCreditApplyActivity apply = launch(started(home));
		((EditText) apply.findViewById(R.id.et_apply_coding)).setText("HD2026001");
		((EditText) apply.findViewById(R.id.et_apply_auth_code)).setText("8866");
		apply.findViewById(R.id.btn_apply).performClick();
		// The check-in first shows a confirmation naming the activity of the typed code; HD2026001
		// is the 2.0-credit activity in the all-activities list.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("志愿者服务周"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming adds 2.0 credits to the 1 already earned: 3 of 10 gives 30%, and the homepage
		// shows it without being relaunched.
		waitFor(() -> "30%".equals(text(home, R.id.textview_waterwave_progress)));
		assertEquals("3", text(home, R.id.textview_credit_allready));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void theWavesPicturesHoldTheAreaTheWaveReads() throws Exception {
		loginStudent();
		final QualityCreditHomepageActivity home = launch(open(item("name", "素质学分", "nativeCode", "qualityCredit")));
		waitFor(() -> "10%".equals(text(home, R.id.textview_waterwave_progress)));
		View wave = home.findViewById(R.id.view_waterwave);
		assertEquals(328, wave.getHeight());
		for (int id : new int[]{R.drawable.wave, R.drawable.wave_1, R.drawable.wave_2, R.drawable.wave_3}) {
			Bitmap picture = ((BitmapDrawable) home.getResources().getDrawable(id)).getBitmap();
			// Each wave picture must be at least ten pixels wider than half the view and at least
			// as tall as the view, 328 pixels under the fixed screen size configured above.
			assertTrue(picture.getWidth() >= 10 + wave.getWidth() / 2 && picture.getHeight() >= wave.getHeight());
		}
	}

	@Test
	public void myCreditsAndAllActivitiesListTheStoredItems() throws Exception {
		loginStudent();
		QualityCreditHomepageActivity home = launch(open(item("name", "素质学分", "nativeCode", "qualityCredit")));
		home.findViewById(R.id.group_waterwave).performClick();
		final Activity mine = launch(started(home));
		waitFor(() -> !rows(mine).isEmpty());
		// The user's row has an empty code field, hence the two spaces, and a time other than the
		// 08:00 the all-activities list gives for the same name.
		assertEquals("校园马拉松  1.0学分 2026-11-15 10:30\n", rows(mine));
		assertEquals(View.GONE, mine.findViewById(R.id.tv_empty).getVisibility());

		home.findViewById(R.id.group_allactivity).performClick();
		final Activity all = launch(started(home));
		waitFor(() -> !rows(all).isEmpty());
		assertEquals("志愿者服务周 HD2026001 2.0学分 2026-12-07 09:00\n校园马拉松 HD2026002 1.0学分 2026-11-15 08:00\n", rows(all));

		// Logs in as a second user; the same homepage object's tile now opens a list that must
		// show the empty-state view and no rows.
		login("13900000002", "123456", 2, 3);
		home.findViewById(R.id.group_waterwave).performClick();
		final Activity none = launch(started(home));
		waitFor(() -> none.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
		assertEquals("", rows(none));
	}

	@Test
	public void applyLooksUpTheActivityConfirmsAndAddsTheCreditsOnce() throws Exception {
		loginStudent();
		QualityCreditApplyActivity apply = launch(new Intent(host(), QualityCreditApplyActivity.class));
		// Scan opens the QR capture screen flagged as started from here; its result is fed back by
		// hand, and the id parameter of the scanned link, 8866, lands in the auth-code field.
		apply.findViewById(R.id.btn_saoma).performClick();
		Intent scan = started(apply);
		assertEquals(QRcodeCaptureActivity.class.getName(), scan.getComponent().getClassName());
		assertTrue(scan.getBooleanExtra("isFromQualityCredit", false));
		shadowOf(apply).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("result", "accessResource://gotopage?type=50&id=8866"));
		assertEquals("8866", text(apply, R.id.et_apply_auth_code));

		((EditText) apply.findViewById(R.id.et_apply_coding)).setText("HD2026001");
		for (int round = 0; round < 2; round++) {
			// Clearing the latest dialog before each tap makes the wait see this round's
			// confirmation, not the previous one.
			ShadowAlertDialog.reset();
			apply.findViewById(R.id.btn_apply).performClick();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("志愿者服务周"));
			AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
			confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Round 0 earns the activity's 2.0 credits; round 1 repeats the same code and must be
			// refused as already checked in.
			final String expected = round == 0 ? "+2.0" : "您已签到过该活动";
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(expected));
			// Toasts are cleared so the next round waits for a new message.
			ShadowToast.reset();
		}
		// Two records: the one the first student already had plus round 0's; the refused round
		// stored nothing.
		assertEquals(2, records());

		((EditText) apply.findViewById(R.id.et_apply_coding)).setText("HD404");
		apply.findViewById(R.id.btn_apply).performClick();
		// An unknown code gets the wrong-code message without a confirmation, and the count stays
		// at 2.
		final String wrong = apply.getString(R.string.credit_apply_coding_wrong);
		waitFor(() -> ShadowToast.showedToast(wrong));
		assertEquals(2, records());
	}
}
