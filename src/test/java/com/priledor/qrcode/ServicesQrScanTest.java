/*
 * Drives QRcodeCaptureActivity with synthetic camera frames. show() draws a QR code into one NV21
 * preview frame and hands it to the shadow camera's preview callback. scanned() waits until the
 * scanner either starts a screen or finishes. A blank frame keeps scanning. A gate code opens the
 * gate screen and a URL opens the web view. A credit code either returns a result to a caller that
 * asked for one, or opens the credit form when scanned from the top bar.
 */
package com.priledor.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zc.hsxy.ServicesTestBase;
import com.zc.hsxy.WebViewActivity;
import com.zc.hsxy.gate.GateInfoActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class ServicesQrScanTest extends ServicesTestBase {

	@Before
	public void grantCamera() {
		// Granted before every test so the scanner can open the camera instead of stopping at a
		// permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** The camera shows a QR code of text (or a blank wall when text is null): one NV21 preview frame. */
	private static void show(Activity scanner, String text) throws Exception {
		// The scanner's own camera is read by reflection so that frames go to the callback it
		// registered.
		Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 is a full-size luminance plane followed by interleaved chroma at quarter
		// resolution; a 640 by 480 preview needs 307200 plus 153600 bytes, 460800 in total.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Luminance 255 is white and chroma 128 is neutral, so an empty frame is a plain white
		// picture.
		Arrays.fill(frame, (byte) 255);
		Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
		if (text != null) {
			// The code is a square as tall as the preview, so it fits the frame, and its dark
			// modules are written as black luminance in the top-left corner, indexed row by row
			// with stride width.
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
			for (int y = 0; y < qr.getHeight(); y++)
				for (int x = 0; x < qr.getWidth(); x++)
					if (qr.get(x, y))
						frame[y * size.width + x] = 0;
		}
		shadowOf(camera).invokePreviewCallback(frame);
	}

	private static Intent scanned(Activity scanner) throws Exception {
		// Finishing counts as done too, because the credit case returns a result and starts
		// nothing.
		waitFor(() -> shadowOf(scanner).peekNextStartedActivity() != null || scanner.isFinishing());
		return shadowOf(scanner).getNextStartedActivity();
	}

	@Test
	public void aScannedCodeOpensItsScreenOrGoesBackToTheCaller() throws Exception {
		QRcodeCaptureActivity topBar = launch(new Intent(host(), QRcodeCaptureActivity.class));
		show(topBar, null);
		// Waits until decoding of the blank frame has ended, so the check that the scanner is
		// still open is not made too early.
		waitFor(() -> !(Boolean) ReflectionHelpers.getField(topBar, "mDecoding"));
		assertFalse(topBar.isFinishing());
		show(topBar, "accessResource://gotopage?type=51&id=3");
		Intent gate = scanned(topBar);
		assertEquals(GateInfoActivity.class.getName(), gate.getComponent().getClassName());
		assertEquals("3", gate.getStringExtra("userId"));
		// After opening the gate screen, the scanner closes itself.
		assertTrue(topBar.isFinishing());

		QRcodeCaptureActivity url = launch(new Intent(host(), QRcodeCaptureActivity.class));
		show(url, "https://news.example/a");
		Intent web = scanned(url);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("https://news.example/a", web.getStringExtra("url"));

		// With isFromQualityCredit set, the same kind of code is returned unchanged as the result
		// extra, and no screen is started.
		QRcodeCaptureActivity credit = launch(new Intent(host(), QRcodeCaptureActivity.class).putExtra("isFromQualityCredit", true));
		show(credit, "accessResource://gotopage?type=50&id=8866&hdid=HD2026001");
		assertNull(scanned(credit));
		assertEquals(Activity.RESULT_OK, shadowOf(credit).getResultCode());
		assertEquals("accessResource://gotopage?type=50&id=8866&hdid=HD2026001", shadowOf(credit).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void aCreditCodeScannedFromTheTopBarFillsTheCreditForm() throws Exception {
		QRcodeCaptureActivity topBar = launch(new Intent(host(), QRcodeCaptureActivity.class));
		show(topBar, "accessResource://gotopage?type=50&id=8866&hdid=HD2026001");
		Intent apply = scanned(topBar);
		// The credit form is matched by class name, and the code's id and hdid arrive as its code
		// and hdid extras.
		assertEquals("com.zc.hsxy.qualitycredit.QualityCreditApplyActivity", apply.getComponent().getClassName());
		assertEquals("HD2026001", apply.getStringExtra("hdid"));
		assertEquals("8866", apply.getStringExtra("code"));
	}
}
