package com.priledor.qrcode;

import android.content.Intent;
import android.os.Bundle;

import com.model.DataLoader;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.gdlg.R;

import java.util.HashMap;

/**
 * 扫一扫：相机预览区；扫到的内容交给 handleDecode
 */
public class QRcodeCaptureActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_capture);
		setTitleText(R.string.qrcode_title);
	}

	/**
	 * 素质学分页打开时把内容以 "result" 交回；否则 gotopage 链接按类型打开
	 */
	public void handleDecode(String result) {
		if (getIntent().getBooleanExtra("isFromQualityCredit", false)) {
			setResult(RESULT_OK, new Intent().putExtra("result", result));
		} else if (result.contains("accessResource://gotopage") || result.contains("accessresource://gotopage")) {
			HashMap<String, String> map = Utils.getUrlParamsMap(result);
			DataLoader.getInstance().openQrcodeSources(this, map, map.get("type"), map.get("id"), false);
		}
		finish();
	}
}
