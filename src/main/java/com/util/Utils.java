/*
 * Static helpers shared across the app: string checks, URL query building and parsing, Chinese
 * relative-time labels, Base64 image and file conversion, density and decimal math, and small view
 * and dialog chores. The application context saved by init is held in mContext.
 * isInternetAvaiable, call, createUri and ToastUtils all use it, so init must run before any of
 * them.
 */
package com.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.model.DataLoader;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Utils {
	/**
	 * Package-private so ToastUtils can read it; holding the application context rather than an
	 * Activity keeps no screen alive.
	 */
	static Context mContext;

	public interface OnTipsClickListener {
		void onClick();
	}

	public static void init(Context context) {
		mContext = context.getApplicationContext();
	}

	public static int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static boolean isInternetAvaiable() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null ConnectivityManager and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int getVersionNumber(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			// Any lookup failure, such as an unknown package name, yields 0.
			return 0;
		}
	}

	/** true：可用的非空字符串 */
	public static boolean checkStringRealNUll(String s) {
		return !isTextEmptyNull(s);
	}

	public static boolean isTextEmpty(String s) {
		return TextUtils.isEmpty(s);
	}

	public static boolean isTextEmptyNull(String s) {
		// Whitespace-only text and the literal word null in any letter case count as empty, so "
		// NULL " returns true.
		return s == null || s.trim().length() == 0 || s.trim().equalsIgnoreCase("null");
	}

	public static String noNullString(String s) {
		return isTextEmptyNull(s) ? "" : s;
	}

	public static boolean isMobileNO(String s) {
		// Requires exactly eleven digits, the first 1 and the second 3 to 9; a number starting 12
		// fails.
		return s != null && s.matches("^1[3-9]\\d{9}$");
	}

	/** 密码加密：MD5 大写十六进制 */
	public static String encryptionPassword(String password) {
		return MD5.getStringMD5String(password).toUpperCase(Locale.US);
	}

	public static String getPrivacyPath() {
		return DataLoader.getInstance().getSettingConfigKey("privacy");
	}

	public static String appendUrlParams(HashMap<String, String> params, String url) {
		StringBuilder sb = new StringBuilder(url);
		for (Map.Entry<String, String> e : params.entrySet()) {
			// The first parameter opens the query with ? unless the url already has one, and order
			// follows HashMap iteration. Example: url a/b with k set to "x y" gives a/b?k=x+y.
			sb.append(sb.indexOf("?") < 0 ? "?" : "&").append(e.getKey()).append("=");
			try {
				sb.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			} catch (Exception ex) {
				// On an encoding failure the raw value is appended.
				sb.append(e.getValue());
			}
		}
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	public static <V> HashMap<String, V> getUrlParamsMap(String url) {
		HashMap<String, V> map = new HashMap<>();
		int index = url == null ? -1 : url.indexOf('?');
		if (index < 0)
			return map;
		// Only text after the first ? is parsed. Empty pairs are skipped, a pair without = maps to
		// an empty value, keys are not decoded, and a repeated key keeps its last value.
		for (String pair : url.substring(index + 1).split("&")) {
			if (pair.length() == 0)
				continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				value = URLDecoder.decode(value, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Every value is a String, so V must be String or a supertype, or callers hit a
			// ClassCastException when reading it.
			map.put(key, (V) value);
		}
		return map;
	}

	public static void call(String phone) {
		// ACTION_DIAL only opens the dialer with the number filled in. NEW_TASK is needed because
		// the application context is not an Activity.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phone.startsWith("tel:") ? phone : "tel:" + phone));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	private static int daysBefore(long time) {
		Calendar today = Calendar.getInstance();
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(time);
		// Within one year the result is the day-of-year difference; for example, today at day 45
		// and time at day 43 gives 2. Otherwise it is the elapsed whole days plus one. A future
		// time gives a negative count.
		if (today.get(Calendar.YEAR) == day.get(Calendar.YEAR))
			return today.get(Calendar.DAY_OF_YEAR) - day.get(Calendar.DAY_OF_YEAR);
		return (int) ((today.getTimeInMillis() - time) / 86400000L) + 1;
	}

	private static boolean sameYear(long time) {
		return format("yyyy", time).equals(format("yyyy", System.currentTimeMillis()));
	}

	public static CharSequence getAlmostTimeDay(Context context, long time) {
		int days = daysBefore(time);
		// Labels today and yesterday by day count, and older times by date, with the year shown
		// only when it differs from now.
		if (days == 0)
			return "今天 " + format("HH:mm", time);
		if (days == 1)
			return "昨天 " + format("HH:mm", time);
		return format(sameYear(time) ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm", time);
	}

	public static String getAlmostTime(long time) {
		return format("yyyy-MM-dd HH:mm", time);
	}

	/** 两条消息相隔 5 分钟以上才显示时间 */
	public static boolean isShowTimeDay(long time, long lastTime) {
		// Times exactly five minutes apart (300000 ms) still return false.
		return Math.abs(time - lastTime) > 5 * 60 * 1000L;
	}

	public static CharSequence friendlyTime(Context context, long time) {
		// Checks run from finest to coarsest; for example, 150000 ms ago gives 2 minutes. A future
		// time has a negative diff and reads as just now.
		long diff = System.currentTimeMillis() - time;
		if (diff < 60 * 1000L)
			return "刚刚";
		if (diff < 3600 * 1000L)
			return diff / 60000L + "分钟前";
		int days = daysBefore(time);
		// Same calendar day but over an hour old: whole hours, truncated.
		if (days == 0)
			return diff / 3600000L + "小时前";
		if (days == 1)
			return "昨天 " + format("HH:mm", time);
		if (days < 7)
			return days + "天前";
		return format(sameYear(time) ? "MM-dd" : "yyyy-MM-dd", time);
	}

	public static CharSequence getTimeQuantum(Context context, long start, long end) {
		// When both times fall on the same calendar day, the end shows only its time.
		if (format("yyyyMMdd", start).equals(format("yyyyMMdd", end)))
			return format("yyyy-MM-dd HH:mm", start) + " 至 " + format("HH:mm", end);
		return format("yyyy-MM-dd HH:mm", start) + " 至 " + format("yyyy-MM-dd HH:mm", end);
	}

	/** 报名人数高亮显示 */
	public static CharSequence getActivityNum(String text, String applicants) {
		SpannableString span = new SpannableString(text);
		// Only the first occurrence is colored; a null or absent substring leaves the text plain.
		int index = applicants == null ? -1 : text.indexOf(applicants);
		if (index >= 0)
			span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6600")), index, index + applicants.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	public static Bitmap getBitMapByBase64(String base64) {
		try {
			byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
			// Bad Base64 throws and yields null; bytes that are not an image make decodeByteArray
			// return null too.
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			return null;
		}
	}

	public static String encodeBase64File(String path) throws Exception {
		InputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			// The whole file is held in memory. NO_WRAP keeps the result on one line, and the
			// stream is closed even when reading throws.
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} finally {
			in.close();
		}
	}

	/** From Android 7 a file:// uri given to another app throws: the manifest's FileProvider serves the file. */
	public static Uri createUri(File file) {
		// The authority must match the FileProvider declared in the manifest.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(file)
				: android.support.v4.content.FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".root_file_provider", file);
	}

	public static int dipToPixels(Context context, float dip) {
		// Adding 0.5 before truncating rounds to nearest for positive values; for example, 3 dip
		// at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dipPx(Context context, int dip) {
		return dipToPixels(context, dip);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static double aSubtract(double v1, double v2) {
		// valueOf goes through the shortest decimal string, so 0.3 - 0.1 gives 0.2 instead of
		// 0.19999999999999998.
		return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
	}

	public static double round(double v, int scale) {
		return round(v, scale, BigDecimal.ROUND_HALF_UP);
	}

	public static double round(double v, int scale, int roundingMode) {
		// Example: round(2.345, 2) with half-up gives 2.35. An unknown mode integer makes
		// RoundingMode.valueOf throw.
		return BigDecimal.valueOf(v).setScale(scale, RoundingMode.valueOf(roundingMode)).doubleValue();
	}

	public static void removeIndex(JSONArray array, int index) {
		// A null array and out-of-range indexes are ignored.
		if (array != null && index >= 0 && index < array.length())
			array.remove(index);
	}

	public static void removeSoftKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		// With nothing focused, the decor view still supplies a window token.
		if (view == null)
			view = activity.getWindow().getDecorView();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void setViewStatus(View view, int visibility) {
		if (view != null && view.getVisibility() != visibility)
			view.setVisibility(visibility);
	}

	public static void showTipsDialog(Context context, String title, String message, String cancelText, String okText,
			final OnTipsClickListener cancelListener, final OnTipsClickListener okListener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Either listener may be null; the button then only closes the dialog.
						if (cancelListener != null)
							cancelListener.onClick();
					}
				}).setPositiveButton(okText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (okListener != null)
							okListener.onClick();
					}
				}).show();
	}
}
