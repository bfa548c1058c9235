// Stand-in for the campus app's back end (a server that can't be had here): part of the small HTTP server that tests and the start run.
package stubserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/** UserLogin, CheckThirdId, AppmenubarColumnOneClick (the start). */
public class LoginApi {
	public static void register(Map<String, Api> routes, State state) {
		// type 1 in-school / 2 out-of-school, sign 2 number (xh) / 3 mobile; password = upper-case MD5 hex of the plain one
		routes.put("UserLogin", call -> {
			String account = call.need("account");
			JSONObject user = state.find("users", call.integer("sign", 2) == 3 ? "phone" : "xh", account);
			if (user == null || (user.has("loginType") && user.optInt("loginType") != call.integer("type", 1)))
				throw new ApiError(1, "账号不存在");
			if (!AccountApi.password(state, user).equals(call.str("password", "")))
				throw new ApiError(1, "密码错误");
			return session(state, user);
		});
		// third-party ids bound to users: thirdIds [{id, type "wx"|"qq", openId, userId}]
		routes.put("CheckThirdId", call -> {
			String type = call.need("type"), openId = call.need("openId");
			for (int i = 0; i < state.list("thirdIds").length(); i++) {
				JSONObject bound = state.list("thirdIds").getJSONObject(i);
				if (type.equals(bound.optString("type")) && openId.equals(bound.optString("openId")) && state.user(bound.optLong("userId")) != null)
					return session(state, state.user(bound.optLong("userId")));
			}
			throw new ApiError(101, "该账号尚未绑定");
		});
		// data = {"<menuCode>": clicks, ...}: added to the stored counts columnClicks
		routes.put("AppmenubarColumnOneClick", call -> {
			JSONObject data = call.json("data"), clicks = state.obj("columnClicks");
			for (Iterator<String> it = data.keys(); it.hasNext(); ) {
				String code = it.next();
				clicks.put(code, clicks.optInt(code) + data.getInt(code));
			}
			return Api.obj("item", clicks);
		});
	}

	/** The form the app sends a password in (Utils.encryptionPassword): upper-case MD5 hex. */
	public static String password(String plain) throws Exception {
		byte[] md5 = MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8));
		return String.format("%032X", new BigInteger(1, md5));
	}

	/** Opens a session: {"token", "item": the user without its password}, as DataLoader keeps it. */
	static JSONObject session(State state, JSONObject user) throws Exception {
		JSONObject item = new JSONObject(user.toString());
		item.remove("password");
		return Api.obj("token", state.login(user), "item", item);
	}
}
