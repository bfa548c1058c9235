// Stand-in for Tencent Bugly (a crash-report service that can't be had here): does nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
	public static void initCrashReport(Context context, String appId, boolean debug) {
	}
}
