/*
 * Singleton that runs the app's form-POST requests and keeps login and settings state.
 * startTaskForResult copies the params and adds the campus code. It reports the start on the main
 * thread and runs post then handleReply on one background thread, posting the result object back
 * to the listener on the main thread. handleReply turns the server's code into either the data
 * object or an error object, and caches settings, login and user info. That cache is what the
 * getters read back. setApplicationContext has to be called before any method that uses mContext.
 */
package com.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.elmevia.FrameActivity;
import com.util.Utils;
import com.zc.hsxy.CommunityActivitiesListActivity;
import com.zc.hsxy.ConsultationResponseActivity;
import com.zc.hsxy.EnterSchoolActivity;
import com.zc.hsxy.FeedbackActivity;
import com.zc.hsxy.GoodsReleaseActivity;
import com.zc.hsxy.PlatformApp;
import com.zc.hsxy.WebViewActivity;
import com.zc.hsxy.base.TaskError;
import com.zc.hsxy.gate.GateInfoActivity;
import com.zc.hsxy.gate.GateQRActivity;
import com.zc.hsxy.mall.FairHomeActivity;
import com.zc.hsxy.mall.TakeawayHomeActivity;
import com.zc.hsxy.phaset.deals.GroupBuyListActivity;
import com.zc.hsxy.phaset.enrollment.activity.NewEnrolActivity;
import com.zc.hsxy.qualitycredit.QualityCreditApplyActivity;
import com.zc.hsxy.qualitycredit.QualityCreditHomepageActivity;
import com.zc.hsxy.repair_moudel.RepairListStudentActivity;
import com.zc.hsxy.repair_moudel.RepairServiceActivity;
import com.zc.hsxy.score_query.FinalScoreDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 网络请求与登录状态 */
public class DataLoader {
	private static DataLoader instance;
	/**
	 * Static application context set by setApplicationContext; null until that call.
	 */
	private static Context mContext;

	/**
	 * A single-thread executor runs requests one at a time, in the order they were submitted.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	public static void setApplicationContext(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized DataLoader getInstance() {
		if (instance == null)
			instance = new DataLoader();
		return instance;
	}

	/**
	 * Runs the task inline when already on the main thread, otherwise posts it to the main looper.
	 */
	private static void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			new Handler(Looper.getMainLooper()).post(r);
	}

	public void startTaskForResult(final TaskType task, HashMap<String, Object> params, final TaskListener listener) {
		// The copy keeps the caller's map unchanged when campusCode is added; a null map becomes
		// an empty one.
		final HashMap<String, Object> map = params == null ? new HashMap<String, Object>() : new HashMap<>(params);
		// Configs.campusCode takes priority over the stored code, and a campusCode the caller
		// already put in the map is never replaced.
		String campusCode = TextUtils.isEmpty(Configs.campusCode) ? SharedPreferenceHandler.getCampusCode(mContext) : Configs.campusCode;
		if (!TextUtils.isEmpty(campusCode) && !map.containsKey("campusCode"))
			map.put("campusCode", campusCode);
		// When called on the main thread, taskStarted runs before this method returns.
		if (listener != null)
			runOnMain(new Runnable() {
				@Override
				public void run() {
					listener.taskStarted(task);
				}
			});
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Object result;
				try {
					// A reply that isn't a JSON object throws here and takes the same failure path
					// as a network error.
					result = handleReply(task, map, new JSONObject(post(task.getPath(), map)));
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure becomes an Error object carrying a generic network message; it
					// is passed as the result, never thrown.
					result = new Error("网络连接失败，请稍后重试");
				}
				final Object r = result;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// A code-24 reply is also broadcast through EventManager with what 24 and
						// its message, and then still goes to the listener.
						if (r instanceof SinglePointMessage)
							EventManager.getInstance().sendMessage(24, ((Error) r).getMessage());
						if (listener != null)
							listener.taskFinished(task, r, false);
					}
				});
			}
		});
	}

	private String post(String path, HashMap<String, Object> params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			if (body.length() > 0)
				body.append('&');
			// Pairs are form-encoded in HashMap order, for example {"a":"x y"} gives "a=x+y"; a
			// null value is sent as the text "null".
			body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
		}
		// The base URL ends with "/", so paths are expected without a leading slash.
		HttpURLConnection conn = (HttpURLConnection) new URL(Configs.getServerUrl(mContext) + path).openConnection();
		try {
			conn.setRequestMethod("POST");
			// Connect timeout is 15 s and read timeout 30 s; either one surfaces as an exception
			// handled in startTaskForResult.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Token and user id headers are read from preferences on every request.
			conn.setRequestProperty("XPS-Token", SharedPreferenceHandler.getXPSToken(mContext));
			conn.setRequestProperty("XPS-UserId", SharedPreferenceHandler.getXPSUserId(mContext));
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// For status 400 and above the error stream is read, so a JSON error body still
			// reaches handleReply.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0)
				bytes.write(buffer, 0, n);
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			// Disconnect runs in finally, whether the read succeeded or threw.
			conn.disconnect();
		}
	}

	/**
	 * Subclass of Error so it counts as an ordinary error result while letting the main-thread
	 * code single out code 24.
	 */
	private static class SinglePointMessage extends Error {
		SinglePointMessage(String msg) {
			super(msg);
		}
	}

	/**
	 * Code 0 goes on to the data handling; every other code returns an error object. A missing
	 * code reads as -1 and falls to the default. For example {"code":10,"msg":"x"} returns
	 * TaskError(10, "x").
	 */
	private Object handleReply(TaskType task, HashMap<String, Object> params, JSONObject reply) throws Exception {
		int code = reply.optInt("code", -1);
		String msg = reply.optString("msg");
		switch (code) {
			case 0:
				break;
			case 101:
				// HttpError is a plain object, so a listener checking for Error won't match it.
				return new HttpError(code, msg);
			case 10:
			case 11:
				return new TaskError(code, msg);
			case 24:
				return new SinglePointMessage(msg);
			default:
				return new Error(msg);
		}
		// A missing data field becomes an empty object, so a success always returns a non-null
		// JSONObject.
		JSONObject data = reply.optJSONObject("data");
		if (data == null)
			data = new JSONObject();
		switch (task) {
			case TaskOrMethod_SettingsGet:
				JSONObject settings = data.optJSONObject("settings");
				// Cached as text for getSettings and the config getters.
				if (settings != null)
					SharedPreferenceHandler.saveSetting(mContext, settings.toString());
				break;
			case TaskOrMethod_UserLogin:
			case TaskOrMethod_CheckThirdId:
			case TaskOrMethod_BingThirdId:
				saveLogin(task, params, data);
				break;
			case TaskOrMethod_UserGetUser:
				// Cached only when fetching one's own profile; a request carrying otherUserId
				// leaves the stored user untouched.
				if (data.optJSONObject("item") != null && !params.containsKey("otherUserId"))
					SharedPreferenceHandler.saveUserInfo(mContext, data.optJSONObject("item").toString());
				break;
			default:
				break;
		}
		return data;
	}

	/** 登录成功：保存 token、用户 id、用户信息和登录参数（StartupActivity 用来自动登录） */
	private void saveLogin(TaskType task, HashMap<String, Object> params, JSONObject data) throws Exception {
		// With no item, an empty object is stored and the saved user id becomes "".
		JSONObject user = data.optJSONObject("item");
		if (user == null)
			user = new JSONObject();
		SharedPreferenceHandler.saveXPSToken(mContext, data.optString("token"));
		SharedPreferenceHandler.saveXPSUserId(mContext, user.optString("id"));
		SharedPreferenceHandler.saveUserInfo(mContext, user.toString());

		LoginParamsItem item = new LoginParamsItem();
		// These defaults of 1 stay only for the two third-party tasks, which also record the type
		// and openId.
		item.userType = 1;
		item.loginType = 1;
		if (task == TaskType.TaskOrMethod_UserLogin) {
			// A missing sign or type parses the text "null" and throws NumberFormatException,
			// which startTaskForResult turns into its generic Error result.
			item.userType = Integer.parseInt(String.valueOf(params.get("sign")));
			item.loginType = Integer.parseInt(String.valueOf(params.get("type")));
		} else {
			item.thirdType = (String) params.get("type");
			item.unionid = (String) params.get("openId");
		}
		item.userAccount = (String) params.get("account");
		item.userPassword = (String) params.get("password");
		SharedPreferenceHandler.saveLoginParams(mContext, item);
	}

	/**
	 * Logged in means a non-empty stored token; there is no other check.
	 */
	public boolean isLogin() {
		return !TextUtils.isEmpty(SharedPreferenceHandler.getXPSToken(mContext));
	}

	/**
	 * Returns "" when logged out, even if a user id is still stored.
	 */
	public String getHeaderUsetId() {
		return isLogin() ? SharedPreferenceHandler.getXPSUserId(mContext) : "";
	}

	/**
	 * Returns an empty object when the stored text can't be parsed.
	 */
	public JSONObject getUserInfoObj() {
		try {
			return new JSONObject(SharedPreferenceHandler.getUserInfo(mContext));
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	/** SettingsGet 返回的 settings 对象（无则为空对象） */
	public JSONObject getSettings() {
		try {
			return new JSONObject(SharedPreferenceHandler.getSetting(mContext));
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	/**
	 * optString gives "" for a missing key.
	 */
	public String getSettingKey(String key) {
		return getSettings().optString(key);
	}

	/** settings 里 "config" 对象中的配置项 */
	public String getSettingConfigKey(String key) {
		JSONObject config = getSettings().optJSONObject("config");
		return config == null ? "" : config.optString(key);
	}

	/** 是否开启超时赔付 */
	public boolean getOrdersTimeOutConfigKey() {
		JSONObject config = getSettings().optJSONObject("config");
		// False when there is no config object or no ordersTimeOut key.
		return config != null && config.optBoolean("ordersTimeOut");
	}

	/**
	 * A random UUID is created once and stored as the session id, then reused on later calls; a
	 * storage failure gives "".
	 */
	private String getDeviceId() {
		try {
			String id = SharedPreferenceHandler.getSessionId(mContext);
			if (id == null) {
				id = UUID.randomUUID().toString();
				SharedPreferenceHandler.saveSessionId(mContext, id);
			}
			return id;
		} catch (Exception e) {
			return "";
		}
	}

	/** 图片验证码地址，每次不同；与发送短信验证码的 deviceId 对应 */
	public String getUserVerifyimageUrl() {
		// The t timestamp makes every URL unique, so the image isn't served from a cache; deviceId
		// links the image to the SMS request built at getUserSendPhoneCodeParams.
		return Configs.getServerUrl(mContext) + "UserVerifyImage?deviceId=" + getDeviceId() + "&t="
				+ System.currentTimeMillis();
	}

	/**
	 * Reads alternating key/value arguments, for example params("id", "7") gives {id=7}; keys must
	 * be Strings, and a repeated key keeps its last value.
	 */
	private static HashMap<String, Object> params(Object... keyValues) {
		HashMap<String, Object> map = new HashMap<>();
		for (int i = 0; i < keyValues.length; i += 2)
			map.put((String) keyValues[i], keyValues[i + 1]);
		return map;
	}

	public HashMap<String, Object> getUserSendPhoneCodeParams(String imageCode, String phone, String type) {
		// Uses the same deviceId as getUserVerifyimageUrl so the image code can be checked against
		// it.
		return params("imageCode", imageCode, "phone", phone, "type", type, "deviceId", getDeviceId());
	}

	public HashMap<String, Object> getNewRegisterParams(String phone, String nickName, String password, String phoneCode) {
		// The password goes through Utils.encryptionPassword before being put in the map; the
		// other fields go as given.
		return params("phone", phone, "nickName", nickName, "password", Utils.encryptionPassword(password), "code", phoneCode);
	}

	public HashMap<String, Object> getUserActivationParams(String number, String name, String phone, String password,
			String phoneCode) {
		// As in registration, only the password is transformed.
		return params("number", number, "name", name, "phone", phone, "password", Utils.encryptionPassword(password),
				"code", phoneCode);
	}

	public HashMap<String, Object> getInformBook(int type) {
		return params("type", type);
	}

	public HashMap<String, Object> getRepairOrderParams(String id) {
		return params("id", id);
	}

	public HashMap<String, Object> repairSubmitOnlineRepair(String json) {
		return params("data", json);
	}

	public HashMap<String, Object> shopAndOrdersCancelOrders(String orderNum, String reason) {
		return params("orderNum", orderNum, "reason", reason);
	}

	public HashMap<String, Object> getOrdersIndemnifList(String orderNum) {
		return params("orderNum", orderNum);
	}

	public HashMap<String, Object> setsaveOrders(String json) {
		return params("data", json);
	}

	public HashMap<String, Object> setSaveUserAddressTypeParams(String name, String phone, String address, String mark,
			String building) {
		return params("name", name, "phone", phone, "address", address, "mark", mark, "building", building);
	}

	public HashMap<String, Object> getShopShopDataTypeParams(String shopId) {
		return params("shopId", shopId);
	}

	public HashMap<String, Object> getMoreGoodsListParams(int showType) {
		return params("showType", showType);
	}

	public HashMap<String, Object> getActivithdid(String coding) {
		return params("hdid", coding);
	}

	public HashMap<String, Object> getActivitCode(String coding, String code) {
		return params("hdid", coding, "code", code);
	}

	/** 返回新数组：first 在前，second 在后 */
	public JSONArray joinJSONArray(JSONArray first, JSONArray second) {
		// Null inputs are skipped, for example [a, b] joined with [c] gives [a, b, c]; neither
		// input is modified.
		JSONArray array = new JSONArray();
		for (JSONArray a : new JSONArray[]{first, second})
			for (int i = 0; a != null && i < a.length(); i++)
				array.put(a.opt(i));
		return array;
	}

	public JSONArray insertStacktop(JSONArray array, JSONObject obj) {
		// Returns a new array with obj at index 0 and the original elements after it.
		return joinJSONArray(new JSONArray().put(obj), array);
	}

	/**
	 * 打开服务项：有 url 的用 WebViewActivity 打开，有 nativeCode 的打开对应界面（带上界面要读的 extra）
	 */
	public void openNativeOrThirdWeb(Context context, JSONObject item, boolean isFromPush) {
		if (item == null)
			return;
		String name = item.optString("name");
		Intent intent;
		// A non-empty url takes precedence over nativeCode.
		if (!Utils.isTextEmptyNull(item.optString("url"))) {
			intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("url", item.optString("url"));
			intent.putExtra("title", name);
			startActivity(context, intent);
			return;
		}
		// A missing nativeCode reads as "" and ends at the default toast.
		switch (item.optString("nativeCode")) {
			case "gate":
				intent = new Intent(context, GateQRActivity.class).putExtra("title", name);
				break;
			case "qualityCredit":
				intent = new Intent(context, QualityCreditHomepageActivity.class);
				break;
			case "finalScore":
				intent = new Intent(context, FinalScoreDetailActivity.class).putExtra("finalEId", item.optLong("finalEId"))
						.putExtra("courseName", item.optString("courseName"));
				break;
			case "repair":
				intent = new Intent(context, RepairServiceActivity.class);
				break;
			case "repairWorker":
				intent = new Intent(context, RepairListStudentActivity.class).putExtra("userType", 2);
				break;
			case "repairManager":
				intent = new Intent(context, RepairListStudentActivity.class).putExtra("userType", 3).putExtra("type", item.optString("type"));
				break;
			case "enrol":
				intent = new Intent(context, NewEnrolActivity.class).putExtra("title", name);
				break;
			case "enterSchool":
				intent = new Intent(context, EnterSchoolActivity.class);
				break;
			case "community":
				intent = new Intent(context, CommunityActivitiesListActivity.class).putExtra("id",
						item.optString("communityId", item.optString("id")));
				break;
			case "feedback":
				intent = new Intent(context, FeedbackActivity.class).putExtra("isFeedback", true);
				break;
			case "consultation":
				intent = new Intent(context, ConsultationResponseActivity.class);
				break;
			case "secondHand":
				intent = new Intent(context, GoodsReleaseActivity.class).putExtra("type", 1);
				break;
			case "lostFound":
				intent = new Intent(context, GoodsReleaseActivity.class).putExtra("type", 2);
				break;
			case "openBox":
				intent = new Intent(context, WebViewActivity.class).putExtra("isOpenBox", true).putExtra("title", name)
						.putExtra("phone", getUserInfoObj().optString("phone"));
				break;
			case "newcomers":
				intent = new Intent(context, WebViewActivity.class).putExtra("isInformBook", true);
				break;
			case "leaveSchool":
				intent = new Intent(context, WebViewActivity.class).putExtra("title", name)
						.putExtra("leaveSchoolId", item.optLong("leaveSchoolId"));
				break;
			case "takeaway":
				intent = new Intent(context, TakeawayHomeActivity.class);
				break;
			case "fairHome":
				intent = new Intent(context, FairHomeActivity.class);
				break;
			case "groupBuy":
				intent = new Intent(context, GroupBuyListActivity.class);
				break;
			default:
				// Unknown codes show a toast and start nothing.
				Toast.makeText(context, "暂不支持该服务", Toast.LENGTH_SHORT).show();
				return;
		}
		startActivity(context, intent);
	}

	private static void startActivity(Context context, Intent intent) {
		// A non-Activity context, such as the one pushApplication may receive, needs
		// FLAG_ACTIVITY_NEW_TASK to start an activity.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 扫码或网页里 accessResource://gotopage?type=&id= 的链接、推送的 {type, id}：
	 * 1 服务（按 id 取服务项），2 用户的会话，50 素质学分签到码（hdid 活动编码），51 门禁通行码（id 为用户）
	 */
	public void openQrcodeSources(Activity activity, HashMap<String, String> params, String type, String id,
			boolean isFromPush) {
		// Delegates to openSources with the same type, id and params.
		openSources(activity, params, type, id);
	}

	private void openSources(Context context, HashMap<String, String> params, String type, String id) {
		// String.valueOf turns a null type into "null", which falls to the default toast.
		switch (String.valueOf(type)) {
			case "1":
				ServicesDetailsDefinds.getInstance().startGetServices(context, id);
				return;
			case "2":
				startActivity(context, new Intent(context, FeedbackActivity.class).putExtra("isPush", true).putExtra("id", id));
				return;
			case "50":
				// hdid comes from the params map, while the scanned id goes into the "code" extra.
				startActivity(context, new Intent(context, QualityCreditApplyActivity.class).putExtra("hdid", params.get("hdid"))
						.putExtra("code", id));
				return;
			case "51":
				startActivity(context, new Intent(context, GateInfoActivity.class).putExtra("userId", id));
				return;
			default:
				Toast.makeText(context, "暂不支持该服务", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 处理保存的推送消息（读取后清除）：extra 是服务项，或 {type, id}。
	 * 通知刚把应用启动起来时（主界面还没有），留给主界面栏目的 onResume 再打开
	 */
	public void pushApplication(Context context) {
		// With a non-Activity context it goes on only if
		// PlatformApp.isActivityStartAndExit(FrameActivity.class) is true; otherwise the saved
		// message stays for a later call.
		if (!(context instanceof Activity) && !PlatformApp.isActivityStartAndExit(FrameActivity.class))
			return;
		try {
			String msg = SharedPreferenceHandler.getPushMsg(context);
			if (msg == null)
				return;
			// Cleared before parsing, so a message that fails to parse is dropped and not retried.
			SharedPreferenceHandler.savePushMsg(context, null);
			JSONObject extra = new JSONObject(msg).optJSONObject("extra");
			if (extra == null)
				return;
			if (extra.has("url") || extra.has("nativeCode")) {
				openNativeOrThirdWeb(context, extra, true);
			} else {
				// Otherwise every extra field is flattened to a string map, and its type and id
				// choose the target.
				HashMap<String, String> params = new HashMap<>();
				for (Iterator<String> it = extra.keys(); it.hasNext(); ) {
					String key = it.next();
					params.put(key, extra.optString(key));
				}
				openSources(context, params, params.get("type"), params.get("id"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
