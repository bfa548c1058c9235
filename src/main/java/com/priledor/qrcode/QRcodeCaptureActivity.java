/*
 * Scans QR codes from the camera preview. The camera opens once permission is granted, from the
 * permission callback or from onResume, and onPause releases it. Whichever comes later, openCamera
 * or surfaceCreated, attaches the preview surface. Each frame is decoded on a new thread while
 * mDecoding keeps it to one at a time. The main thread then hands any text to handleDecode, which
 * closes the screen.
 */
package com.priledor.qrcode;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.common.helper.PermissionsHelper;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.model.DataLoader;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.WebViewActivity;
import com.zc.gdlg.R;

import java.util.HashMap;

/**
 * 扫一扫：相机预览，预览帧在后台线程用 zxing 解码；扫到的内容交给 handleDecode
 */
public class QRcodeCaptureActivity extends BaseActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {
	private Camera mCamera;
	private SurfaceHolder mHolder;
	/**
	 * True while a frame is being decoded. Frames that arrive meanwhile are dropped, and only the
	 * main thread clears it.
	 */
	private volatile boolean mDecoding;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_capture);
		setTitleText(R.string.qrcode_title);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
		PermissionsHelper.verifyCameraPermissions(this, new PermissionsHelper.PermissionsListener() {
			@Override
			public void verifyResult(boolean granted, boolean alwaysDenied) {
				if (granted)
					openCamera();
				else
					PermissionsHelper.alertCameraSetting(QRcodeCaptureActivity.this);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
			openCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCamera != null) {
			// The callback is removed before stopping, so no frame reaches a released camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	private void openCamera() {
		// Skips a second open and any open while the screen is closing.
		if (mCamera != null || isFinishing())
			return;
		try {
			mCamera = Camera.open();
			// Without a surface yet, surfaceCreated attaches it later.
			if (mHolder != null)
				mCamera.setPreviewDisplay(mHolder);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		try {
			if (mCamera != null)
				mCamera.setPreviewDisplay(holder);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so a camera reopened later waits for the next surfaceCreated.
		mHolder = null;
	}

	/** 一次只解一帧（NV21，前 width*height 字节是亮度） */
	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		if (mDecoding || data == null)
			return;
		mDecoding = true;
		Camera.Size size = camera.getParameters().getPreviewSize();
		final int width = size.width, height = size.height;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String text = null;
				try {
					// Only the luminance plane is used, across the full preview size, without
					// mirroring.
					PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
					// Frames without a readable code throw and leave text null.
					Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
					text = result.getText();
				} catch (Exception e) {
					// 这一帧没有可识别的二维码
				}
				final String decoded = text;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (decoded != null && !isFinishing())
							handleDecode(decoded);
						// The flag is cleared only after any result is handled, so no second
						// decode starts in between.
						mDecoding = false;
					}
				});
			}
		}).start();
	}

	/**
	 * 素质学分页打开时把内容以 "result" 交回；否则 gotopage 链接按类型打开，网址用 WebViewActivity 打开
	 */
	public void handleDecode(String result) {
		if (getIntent().getBooleanExtra("isFromQualityCredit", false)) {
			setResult(RESULT_OK, new Intent().putExtra("result", result));
		} else if (result.contains("accessResource://gotopage") || result.contains("accessresource://gotopage")) {
			HashMap<String, String> map = Utils.getUrlParamsMap(result);
			DataLoader.getInstance().openQrcodeSources(this, map, map.get("type"), map.get("id"), false);
		} else if (result.startsWith("http://") || result.startsWith("https://")) {
			startActivity(new Intent(this, WebViewActivity.class).putExtra("url", result));
		}
		// Any other text is ignored, but the screen still closes.
		finish();
	}
}
