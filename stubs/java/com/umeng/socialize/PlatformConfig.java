// Stand-in for the UMeng share SDK (a sign-in/share service that can't be had here): platform keys are not needed.
package com.umeng.socialize;

public class PlatformConfig {
	public static void setWeixin(String appId, String appSecret) {
	}

	public static void setQQZone(String appId, String appKey) {
	}
}
