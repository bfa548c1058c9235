// Stand-in for the Tencent X5 renderer (can't be had here; the app's pages use android.webkit): init reports the X5 core as not loaded.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {
	public interface PreInitCallback {
		void onCoreInitFinished();

		void onViewInitFinished(boolean success);
	}

	public static void setDownloadWithoutWifi(boolean allow) {
	}

	public static void initX5Environment(Context context, PreInitCallback callback) {
		if (callback == null)
			return;
		callback.onCoreInitFinished();
		callback.onViewInitFinished(false);
	}
}
