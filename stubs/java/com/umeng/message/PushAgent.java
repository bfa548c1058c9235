// Stand-in for the UMeng push SDK (a push service that can't be had here): never receives a message, and answers register with a device token made from the package name.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushAgent {
	private static PushAgent sInstance;
	private final String mToken;

	private PushAgent(Context context) {
		mToken = UUID.nameUUIDFromBytes(context.getPackageName().getBytes()).toString().replace("-", "");
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (sInstance == null)
			sInstance = new PushAgent(context);
		return sInstance;
	}

	public void onAppStart() {
	}

	public void setResourcePackageName(String packageName) {
	}

	public void setNotificationPlaySound(int mode) {
	}

	private UmengMessageHandler mMessageHandler;
	private UmengNotificationClickHandler mClickHandler;

	public void setMessageHandler(UmengMessageHandler handler) {
		mMessageHandler = handler;
	}

	public UmengMessageHandler getMessageHandler() {
		return mMessageHandler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		mClickHandler = handler;
	}

	public UmengNotificationClickHandler getNotificationClickHandler() {
		return mClickHandler;
	}

	public void register(final IUmengRegisterCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(mToken);
			}
		});
	}
}
