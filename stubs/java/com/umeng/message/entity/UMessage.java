// Stand-in for the UMeng push SDK (a push service that can't be had here): a push message read from its JSON.
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
	public String custom;
	public String title;
	public String text;
	public String ticker;
	public int builder_id;
	private final JSONObject mRaw;

	public UMessage(JSONObject raw) {
		mRaw = raw;
		JSONObject body = raw.optJSONObject("body");
		if (body == null)
			body = new JSONObject();
		custom = body.optString("custom");
		title = body.optString("title");
		text = body.optString("text");
		ticker = body.optString("ticker");
		builder_id = raw.optInt("builder_id");
	}

	public JSONObject getRaw() {
		return mRaw;
	}
}
