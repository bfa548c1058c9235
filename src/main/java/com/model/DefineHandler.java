/*
 * Sums the stored unread counts: every numeric value in the notification JSON plus the mall count.
 */
package com.model;

import android.content.Context;

import org.json.JSONObject;

import java.util.Iterator;

public class DefineHandler {
	/** 咨询类型：多媒体报修 */
	public static final String QAType_DMTBX = "8";
	/** 咨询类型：在线报修 */
	public static final String QAType_ZXBX = "9";

	/** 保存的未读数之和：消息通知（各类未读数的 JSON 对象）加商城未读数 */
	public static int getAllUnreadCount(Context context) {
		int count = 0;
		try {
			String msgNotify = SharedPreferenceHandler.getMsgNotify(context);
			if (msgNotify != null) {
				JSONObject obj = new JSONObject(msgNotify);
				// Each key's value is added with optInt, so non-numeric values count as 0.
				for (Iterator<String> keys = obj.keys(); keys.hasNext(); )
					count += obj.optInt(keys.next());
			}
			String mallUnread = SharedPreferenceHandler.getMallUnread(context);
			if (mallUnread != null)
				count += Integer.parseInt(mallUnread.trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
}
