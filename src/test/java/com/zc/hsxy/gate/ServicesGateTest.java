/*
 * Exercises the gate-pass screens through the service entry flow of ServicesTestBase: opening the
 * item whose nativeCode is gate launches GateQRActivity, whose buttons start GateInfoActivity and
 * GateRecordActivity. The helpers unwrap a list's adapter and render one row to read a TextView
 * from it, so assertions see data rows without header views. Tests check counts and texts loaded
 * from the stub server, decode the served QR image with ZXing, and cover the logged-out,
 * no-permission and scanned-user cases.
 */
package com.zc.hsxy.gate;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zc.hsxy.R;
import com.zc.hsxy.ServicesTestBase;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

public class ServicesGateTest extends ServicesTestBase {

	private static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// A ListView with headers or footers wraps its adapter in a HeaderViewListAdapter;
		// unwrapping keeps counts and positions to data rows only.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static String row(ListView list, int position, int id) {
		// A null convertView makes the adapter build a fresh cell, so the read does not depend on
		// recycled views.
		View cell = rows(list).getView(position, null, list);
		return ((TextView) cell.findViewById(id)).getText().toString();
	}

	private static String title(android.app.Activity a) {
		return ((TextView) a.findViewById(R.id.navibar_title)).getText().toString();
	}

	@Test
	public void gatePassShowsTheOwnQrCodeTheLastRecordsTheProfileAndAllRecords() throws Exception {
		loginStudent();
		GateQRActivity gate = launch(open(item("name", "门禁通行", "nativeCode", "gate")));
		assertEquals("门禁通行", title(gate));
		final ListView list = (ListView) gate.findViewById(R.id.list_view_id);
		waitFor(() -> rows(list).getCount() == 5);
		assertEquals("2026-12-01", row(list, 0, R.id.data_id));
		assertEquals("07:51", row(list, 0, R.id.time_id));
		String qrUrl;
		// The shared stub state is read under its lock, as every other read and edit of it in
		// these tests is.
		synchronized (server.state) {
			qrUrl = server.state.obj("gateQrCodes").getString("1");
		}
		Bitmap png;
		try (InputStream in = new URL(qrUrl).openStream()) {
			png = BitmapFactory.decodeStream(in);
		}
		// RGBLuminanceSource takes ARGB pixels row by row, so getPixels uses the image width as
		// the stride.
		int[] pixels = new int[png.getWidth() * png.getHeight()];
		png.getPixels(pixels, 0, png.getWidth(), 0, 0, png.getWidth(), png.getHeight());
		// The decoded text is the page link for user 1's pass, proving the image encodes the
		// logged-in user.
		assertEquals("accessResource://gotopage?type=51&id=1", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(png.getWidth(), png.getHeight(), pixels)))).getText());

		gate.findViewById(R.id.open_info).performClick();
		GateInfoActivity info = launch(started(gate));
		final ListView rows = (ListView) info.findViewById(R.id.list_view_id);
		waitFor(() -> rows(rows).getCount() == 5);
		assertEquals("张三", row(rows, 0, R.id.subtitle_id));
		assertEquals("学生", row(rows, 2, R.id.subtitle_id));
		assertEquals("软件工程1班", row(rows, 4, R.id.subtitle_id));

		gate.findViewById(R.id.show_all_record_id).performClick();
		GateRecordActivity all = launch(started(gate));
		final ListView records = (ListView) all.findViewById(R.id.pullto_listview);
		waitFor(() -> rows(records).getCount() == 20);
		// One failing load-more comes first, so the retry below must still add the missing page:
		// 20 rows then 23.
		failedLoadMore("GateRecords", all::OnRemoreListener);
		all.OnRemoreListener();
		waitFor(() -> rows(records).getCount() == 23);
		assertEquals("2026-11-20", row(records, 22, R.id.data_id));
	}

	@Test
	public void aScannedPassShowsThatUserAndGateErrorsShowInTheTitle() throws Exception {
		final GateInfoActivity loggedOut = launch(new Intent(host(), GateInfoActivity.class));
		waitFor(() -> "请先登录".equals(((TextView) loggedOut.findViewById(R.id.top_title_id)).getText().toString()));

		loginStudent();
		// Starts the info screen for user 3 from the host, read back from the host's started
		// intent.
		GateInfoActivity.startActivity(host(), "3");
		GateInfoActivity scanned = launch(started(host()));
		final ListView rows = (ListView) scanned.findViewById(R.id.list_view_id);
		waitFor(() -> rows(rows).getCount() == 5);
		assertEquals("王师傅", row(rows, 0, R.id.subtitle_id));
		assertEquals("教职工", row(rows, 2, R.id.subtitle_id));

		// A second account without gate permission, so both screens report the refusal.
		login("13900000002", "123456", 2, 3);
		final GateInfoActivity noPass = launch(new Intent(host(), GateInfoActivity.class));
		waitFor(() -> "您没有门禁通行权限".equals(((TextView) noPass.findViewById(R.id.top_title_id)).getText().toString()));
		final GateQRActivity noGate = launch(open(item("name", "门禁通行", "nativeCode", "gate")));
		// mProgressDialog is private, so it is read by reflection to confirm the progress dialog
		// was closed after the refusal.
		waitFor(() -> ShadowToast.showedToast("您没有门禁通行权限")
				&& !((Dialog) ReflectionHelpers.getField(noGate, "mProgressDialog")).isShowing());
	}
}
