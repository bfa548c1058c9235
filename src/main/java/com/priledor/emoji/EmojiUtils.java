/*
 * Converts emoji between raw surrogate pairs and escaped text, and lays image spans over the known
 * codes. convertToUnicode escapes outgoing text, replaceEmoji turns a JSON "content" back into raw
 * characters, and getEmojiCharSequence adds pictures for display. Pictures need setContext to have
 * been called once.
 */
package com.priledor.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.zc.gdlg.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：文字里是 unicode 表情字符；发送前转成 "\\uD83D\\uDE00" 形式，收到后转回；显示时换成表情图片
 */
public class EmojiUtils {
	public static final String[] EMOJI_CODES = { "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0D", "\uD83D\uDE2D", "\uD83D\uDE21", "\uD83D\uDC4D", "\uD83D\uDC4F", "\uD83C\uDF39" };
	public static final int[] EMOJI_RES = { R.drawable.emoji_1, R.drawable.emoji_2, R.drawable.emoji_3, R.drawable.emoji_4, R.drawable.emoji_5, R.drawable.emoji_6, R.drawable.emoji_7, R.drawable.emoji_8 };
	/**
	 * Matches one escaped high surrogate (d800-dbff) followed by one escaped low surrogate
	 * (dc00-dfff), in either letter case. A lone escape stays as text.
	 */
	private static final Pattern ESCAPED = Pattern.compile("\\\\u(d[89ab][0-9a-f]{2})\\\\u(d[c-f][0-9a-f]{2})", Pattern.CASE_INSENSITIVE);
	private static Context sContext;

	public static void setContext(Context context) {
		sContext = context.getApplicationContext();
	}

	/** 表情(代理对)转成 \\uXXXX\\uXXXX 文本 */
	public static String convertToUnicode(String text) {
		if (text == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Each surrogate char becomes a backslash, a u and four lowercase hex digits, so one
			// emoji grows from 2 to 12 characters. All other chars pass through unchanged.
			if (Character.isSurrogate(c))
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.toString();
	}

	private static String convertToEmoji(String text) {
		if (text == null)
			return null;
		Matcher m = ESCAPED.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			char[] pair = { (char) Integer.parseInt(m.group(1), 16), (char) Integer.parseInt(m.group(2), 16) };
			// The replacement holds only two surrogate chars, never a dollar sign or backslash, so
			// appendReplacement inserts it literally.
			m.appendReplacement(sb, new String(pair));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** 把已知表情换成图片，文字长度和位置不变 */
	public static CharSequence getEmojiCharSequence(String text) {
		SpannableString span = new SpannableString(text == null ? "" : text);
		if (sContext == null || text == null)
			return span;
		// Pictures are 20dp square, scaled by screen density.
		int size = (int) (20 * sContext.getResources().getDisplayMetrics().density);
		for (int i = 0; i < EMOJI_CODES.length; i++) {
			// Each match gets its own drawable and a span over the code's characters, so text
			// length and positions are unchanged. Searching again from start+1 finds every
			// occurrence.
			for (int start = text.indexOf(EMOJI_CODES[i]); start >= 0; start = text.indexOf(EMOJI_CODES[i], start + 1)) {
				Drawable d = sContext.getResources().getDrawable(EMOJI_RES[i]);
				d.setBounds(0, 0, size, size);
				span.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), start, start + EMOJI_CODES[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return span;
	}

	/** 列表中每项的 content 转回表情 */
	public static void replaceEmoji(JSONArray arr) {
		if (arr == null)
			return;
		for (int i = 0; i < arr.length(); i++)
			replaceEmoji(arr.optJSONObject(i));
	}

	public static void replaceEmoji(JSONObject obj) {
		// Objects without "content" are left alone. A JSONException from put is only printed.
		if (obj == null || !obj.has("content"))
			return;
		try {
			obj.put("content", convertToEmoji(obj.optString("content")));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
