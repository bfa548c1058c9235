// Stand-in for the UMeng share SDK (a sign-in/share service that can't be had here): sign-in options, which the stand-in sign-in does not need.
package com.umeng.socialize;

public class UMShareConfig {
	public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
		return this;
	}
}
