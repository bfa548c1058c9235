package com.zc.hsxy.qualitycredit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.model.EventManager;
import com.priledor.qrcode.QRcodeCaptureActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.ServicesTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ServicesQualityCreditTest extends ServicesTestBase {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private int records() throws Exception {
		synchronized (server.state) {
			return server.state.list("qualityRecords").length();
		}
	}

	@Test
	public void homepageShowsTheCreditsRefreshesOnMessage23AndItsTilesOpenTheirScreens() throws Exception {
		loginStudent();
		final QualityCreditHomepageActivity home = launch(open(item("name", "素质学分", "nativeCode", "qualityCredit")));
		waitFor(() -> "10%".equals(text(home, R.id.textview_waterwave_progress)));
		assertTrue(text(home, R.id.textview_credit_all).endsWith("10"));
		assertEquals("1", text(home, R.id.textview_credit_allready));
		assertEquals("9", text(home, R.id.textview_credit_not));

		synchronized (server.state) {
			server.state.add("qualityRecords", item("userId", 1, "activityId", 1, "credits", 2));
		}
		EventManager.getInstance().sendMessage(23);
		waitFor(() -> "30%".equals(text(home, R.id.textview_waterwave_progress)));

		home.findViewById(R.id.group_waterwave).performClick();
		assertEquals(1, started(home).getIntExtra("type", 0));
		home.findViewById(R.id.group_allactivity).performClick();
		assertEquals(2, started(home).getIntExtra("type", 0));
		home.findViewById(R.id.group_signin).performClick();
		assertEquals(QualityCreditApplyActivity.class.getName(), started(home).getComponent().getClassName());
	}

	@Test
	public void applyLooksUpTheActivityConfirmsAndAddsTheCreditsOnce() throws Exception {
		loginStudent();
		QualityCreditApplyActivity apply = launch(new Intent(host(), QualityCreditApplyActivity.class));
		apply.findViewById(R.id.btn_saoma).performClick();
		Intent scan = started(apply);
		assertEquals(QRcodeCaptureActivity.class.getName(), scan.getComponent().getClassName());
		assertTrue(scan.getBooleanExtra("isFromQualityCredit", false));
		shadowOf(apply).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("result", "accessResource://gotopage?type=50&id=8866"));
		assertEquals("8866", text(apply, R.id.et_apply_auth_code));

		((EditText) apply.findViewById(R.id.et_apply_coding)).setText("HD2026001");
		for (int round = 0; round < 2; round++) {
			ShadowAlertDialog.reset();
			apply.findViewById(R.id.btn_apply).performClick();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("志愿者服务周"));
			AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
			confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			final String expected = round == 0 ? "+2.0" : "您已签到过该活动";
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(expected));
			ShadowToast.reset();
		}
		assertEquals(2, records());

		((EditText) apply.findViewById(R.id.et_apply_coding)).setText("HD404");
		apply.findViewById(R.id.btn_apply).performClick();
		final String wrong = apply.getString(R.string.credit_apply_coding_wrong);
		waitFor(() -> ShadowToast.showedToast(wrong));
		assertEquals(2, records());
	}
}
