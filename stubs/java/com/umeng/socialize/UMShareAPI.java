// Stand-in for the UMeng share SDK (a sign-in/share service that can't be had here): sign-in answers on the main thread with a stable user id made from the platform name.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
	private static final UMShareAPI sInstance = new UMShareAPI();

	public static UMShareAPI get(Context context) {
		return sInstance;
	}

	public void setShareConfig(UMShareConfig config) {
	}

	public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		String id = UUID.nameUUIDFromBytes(platform.name().getBytes()).toString().replace("-", "");
		final Map<String, String> data = new HashMap<>();
		data.put("uid", id);
		data.put("openid", id);
		data.put("unionid", id);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(platform);
				listener.onComplete(platform, 2, data);
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void release() {
	}
}
