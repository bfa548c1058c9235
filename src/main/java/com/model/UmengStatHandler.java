/*
 * Lazily creates one shared instance on the first getInstance call; the method is synchronized, so
 * concurrent first calls get the same object.
 */
package com.model;

import android.content.Context;

/**
 * 友盟统计事件（统计服务用的是 stubs 里的友盟替身，事件不上报）
 */
public class UmengStatHandler {
	private static UmengStatHandler instance;

	public static synchronized UmengStatHandler getInstance() {
		if (instance == null)
			instance = new UmengStatHandler();
		return instance;
	}

	public void statEventVisit(Context context, String prefix, String id) {
	}
}
