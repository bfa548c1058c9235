/*
 * Static app settings: the bottom tab definitions, client and campus codes, and how the server
 * base URL is resolved.
 */
package com.model;

import android.content.Context;

import com.zc.hsxy.BuildConfig;
import com.zc.hsxy.R;

public class Configs {
	/**
	 * Parallel arrays indexed by tab position; all four hold five entries.
	 */
	public static String[] mTabCode = {"channel_1", "channel_2", "channel_3", "channel_4", "channel_5"};
	public static String[] mTabNames = {"首页", "服务大厅", "生活", "同学", "我的"};
	public static String[] mTabImgs = {"", "", "", "", ""};
	public static String[] mTabImgsSeleted = {"", "", "", "", ""};

	public static boolean IsShowStoreChannel = false;
	public static String ClientCode = BuildConfig.XPS_ClientCode;
	/** 不为空时随每个请求发送 */
	public static String campusCode = "";

	/** 服务器地址：系统属性 server.url，否则字符串资源 server_url；以 / 结尾 */
	public static String getServerUrl(Context context) {
		String url = System.getProperty("server.url");
		if (url == null || url.length() == 0)
			url = context.getString(R.string.server_url);
		return url.endsWith("/") ? url : url + "/";
	}
}
