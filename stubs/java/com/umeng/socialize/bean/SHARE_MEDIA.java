// Stand-in for the UMeng share SDK (a sign-in/share service that can't be had here): the platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
