// Stand-in for the campus app's back end (a server that can't be had here): part of the small HTTP server that tests and the start run.
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * account: image and SMS codes, registration, activation, passwords, third-party binding, identity, users,
 * uploads. Codes kept: verifyImages {deviceId: code}, phoneCodes {phone: {code, type, key}} (the SMS gateway's stand-in
 * is the log). A password set here arrives hashed (the app's Utils.encryptionPassword) and is kept in passwordMd5
 * {userId: hash}; the seed's users keep their plain "password".
 */
public class AccountApi {
	private static final Random RANDOM = new Random();

	public static void register(Map<String, Api> routes, State state) {
		// type "1" register, "5" activation (the number must be free), "6" / "3" reset (a user of loginType 1 / 2 owns it)
		routes.put("UserSendPhoneCode", call -> {
			String phone = call.need("phone"), type = call.need("type"), deviceId = call.str("deviceId", "");
			String image = state.obj("verifyImages").optString(deviceId, null);
			if (image == null)
				throw new ApiError(1, "图片验证码失效，请重新输入");
			if (!image.equalsIgnoreCase(call.str("imageCode", "")))
				throw new ApiError(1, "图片验证码错误");
			JSONObject owner = state.find("users", "phone", phone);
			if (("1".equals(type) || "5".equals(type)) && owner != null)
				throw new ApiError(1, "该手机号已被注册");
			if (("6".equals(type) || "3".equals(type)) && (owner == null || owner.optInt("loginType") != ("6".equals(type) ? 1 : 2)))
				throw new ApiError(1, "该手机号未绑定账号");
			state.obj("verifyImages").remove(deviceId);
			String code = String.format("%06d", RANDOM.nextInt(1000000)), key = UUID.randomUUID().toString();
			state.obj("phoneCodes").put(phone, Api.obj("code", code, "type", type, "key", key));
			System.out.println("stub server: SMS to " + phone + ": 验证码 " + code);
			return Api.obj("item", Api.obj("seconds", 60), "key", key);
		});
		routes.put("UserNewregister", call -> {
			String phone = call.need("phone");
			if (state.find("users", "phone", phone) != null)
				throw new ApiError(1, "该手机号已被注册");
			checkCode(state, phone, "1", call.str("code"), null);
			JSONObject user = state.add("users", Api.obj("xm", "", "nickName", call.need("nickName"), "xh", "", "phone", phone,
					"email", "", "userType", 0, "loginType", 2, "campusCode", "1001", "dept", "", "office", "",
					"headImage", state.url("files/head.png"), "thumbImage", state.url("files/head.png")));
			setPassword(state, user, call.need("password"));
			return Api.obj("userId", user.optString("id"));
		});
		// an in-school account (seeded without a phone) takes a phone and a password
		routes.put("UserActivation", call -> {
			JSONObject user = state.find("users", "xh", call.need("number"));
			if (user == null || !user.optString("xm").equals(call.need("name")))
				throw new ApiError(1, "姓名与学号/工号不符");
			if (!user.optString("phone").isEmpty())
				throw new ApiError(1, "该账号已激活");
			String phone = call.need("phone");
			if (state.find("users", "phone", phone) != null)
				throw new ApiError(1, "该手机号已被注册");
			checkCode(state, phone, "5", call.str("code"), null);
			user.put("phone", phone);
			setPassword(state, user, call.need("password"));
			return Api.obj("userId", user.optString("id"));
		});
		// the older two steps: sign 1 {name, number, type} finds (type 1) or opens (type 2) the account, sign 2 completes it
		routes.put("UserRegister", call -> {
			if (call.integer("sign", 1) == 1) {
				String name = call.need("name"), number = call.need("number");
				if (call.integer("type", 1) == 2) {
					if (state.find("users", "phone", number) != null)
						throw new ApiError(1, "该手机号已被注册");
					return Api.obj("id", state.add("users", Api.obj("xm", name, "nickName", name, "xh", "", "phone", "", "email", "",
							"userType", 0, "loginType", 2, "campusCode", "1001", "headImage", state.url("files/head.png"))).optString("id"));
				}
				JSONObject user = state.find("users", "xh", number);
				if (user == null || !user.optString("xm").equals(name))
					throw new ApiError(1, "姓名与学号/工号不符");
				if (!user.optString("phone").isEmpty())
					throw new ApiError(1, "该账号已激活");
				return Api.obj("id", user.optString("id"));
			}
			JSONObject user = state.user(call.lng("id", 0));
			String phone = call.need("phone");
			if (user == null || !user.optString("phone").isEmpty())
				throw new ApiError(1, "请先完成第一步");
			if (state.find("users", "phone", phone) != null)
				throw new ApiError(1, "该手机号已被注册");
			checkCode(state, phone, "1", call.str("code"), null);
			user.put("nickName", call.need("nickName")).put("phone", phone).put("email", call.str("email", ""));
			setPassword(state, user, call.need("password"));
			return Api.obj("userId", user.optString("id"));
		});
		routes.put("UserForgetPwd", call -> {
			String phone = call.need("mobile");
			int type = call.integer("type", 1);
			checkCode(state, phone, type == 1 ? "6" : "3", call.str("validCode"), call.str("key"));
			JSONObject user = state.find("users", "phone", phone);
			if (user == null || user.optInt("loginType") != type)
				throw new ApiError(1, "该手机号未绑定账号");
			setPassword(state, user, call.need("newPassword"));
			return null;
		});
		routes.put("UserModifyPwd", call -> {
			JSONObject user = call.requireUser();
			if (!password(state, user).equals(call.str("oldPassword")))
				throw new ApiError(1, "原密码错误");
			setPassword(state, user, call.need("newPassword"));
			return null;
		});
		// binds a QQ / WeChat id to a number's account (LoginApi's thirdIds) and logs in
		routes.put("BingThirdId", call -> {
			String account = call.need("account"), type = call.need("type"), openId = call.need("openId");
			JSONObject user = state.find("users", "xh", account);
			if (user == null)
				user = state.find("users", "phone", account);
			if (user == null || !password(state, user).equals(call.str("password")))
				throw new ApiError(1, "账号或密码错误");
			JSONArray bound = state.list("thirdIds");
			for (int i = 0; i < bound.length(); i++)
				if (type.equals(bound.getJSONObject(i).optString("type")) && openId.equals(bound.getJSONObject(i).optString("openId")))
					throw new ApiError(1, "该第三方账号已绑定其他账号");
			state.add("thirdIds", Api.obj("type", type, "openId", openId, "userId", user.optLong("id")));
			return LoginApi.session(state, user);
		});
		// data {userType 1 student / 2 staff / 3 parent / 4 company, name, ...}: the user's type and identity are stored
		routes.put("UserVerifyUserType", call -> {
			JSONObject user = call.requireUser(), data = call.json("data");
			int type = data.optInt("userType");
			String msg;
			if (type == 3) {
				JSONObject child = state.find("users", "xh", data.optString("xh"));
				if (child == null || child.optInt("userType") != 1 || !child.optString("xm").equals(data.optString("childName")))
					throw new ApiError(1, "未找到该学生，请核对学生姓名和学号");
				msg = "家长身份认证成功";
			} else if (type == 4) {
				if (data.optString("imageFront").isEmpty() || data.optString("imageReverse").isEmpty() || data.optString("imageLicense").isEmpty())
					throw new ApiError(1, "请上传证件照片");
				msg = "企业身份认证成功";
			} else if (type == 1 || type == 2)
				msg = (type == 1 ? "学生" : "教职工") + "身份认证成功";
			else
				throw new ApiError(1, "参数错误userType");
			data.remove("userId");
			user.put("userType", type).put("xm", data.optString("name")).put("identity", data);
			if (type == 2)
				user.put("dept", data.optString("organization")).put("office", data.optString("department"));
			return Api.obj("msg", msg);
		});
		routes.put("UserGetUser", call -> {
			JSONObject user = call.has("otherUserId") ? state.user(call.lng("otherUserId", 0)) : call.requireUser();
			if (user == null)
				throw new ApiError(1, "用户不存在");
			JSONObject item = new JSONObject(user.toString());
			item.remove("password");
			return Api.obj("item", item);
		});
		routes.put("UserGetOrganization", call -> Api.obj("items", state.list("organizations")));
		// the staff record of a staff user (userType 2) by name and phone; an empty item when there is none
		routes.put("UserGetStaff", call -> {
			JSONArray users = state.list("users");
			for (int i = 0; i < users.length(); i++) {
				JSONObject u = users.getJSONObject(i);
				if (u.optInt("userType") == 2 && u.optString("xm").equals(call.need("name")) && u.optString("phone").equals(call.need("phone"))) {
					JSONObject item = Api.obj("id", u.optString("id"), "ecardNo", u.optString("xh"),
							"organization", u.optString("dept"), "department", u.optString("office"));
					JSONArray orgs = state.list("organizations");
					for (int j = 0; j < orgs.length(); j++) {
						JSONObject org = orgs.getJSONObject(j);
						if (!org.optString("organization").equals(u.optString("dept")))
							continue;
						item.put("organizationCode", org.optString("organizationCode"));
						JSONArray departs = org.optJSONArray("departments");
						for (int k = 0; departs != null && k < departs.length(); k++)
							if (departs.getJSONObject(k).optString("department").equals(u.optString("office")))
								item.put("departmentCode", departs.getJSONObject(k).optString("departmentCode"));
					}
					return Api.obj("item", item);
				}
			}
			return Api.obj("item", new JSONObject());
		});
		// imgStr: the picture in Base64; stored, served, and listed in photos
		routes.put("UserUploadPhoto", call -> {
			byte[] bytes = Base64.getMimeDecoder().decode(call.need("imgStr"));
			String path = state.saveFile(bytes.length > 1 && bytes[0] == (byte) 0x89 && bytes[1] == 'P' ? "png" : "jpg", bytes);
			JSONObject user = call.user();
			JSONObject photo = state.add("photos", Api.obj("path", path, "resourceType", call.str("resourceType", ""),
					"userId", user == null ? 0 : user.optLong("id")));
			return Api.obj("item", Api.obj("id", photo.opt("id"), "path", path));
		});
	}

	/** The image code (GET UserVerifyImage?deviceId=): a new 4-digit code kept for the device, drawn as a PNG. */
	static byte[] verifyImage(State state, String deviceId) throws Exception {
		String code = String.format("%04d", RANDOM.nextInt(10000));
		state.obj("verifyImages").put(deviceId == null ? "" : deviceId, code);
		BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xEEF2F7));
		g.fillRect(0, 0, 100, 40);
		g.setColor(new Color(0x1F4E8C));
		// seven segments per digit (bits a..g), drawn without fonts
		int[] segments = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
		int[][] rects = {{2, 0, 12, 3}, {13, 2, 3, 13}, {13, 16, 3, 13}, {2, 28, 12, 3}, {0, 16, 3, 13}, {0, 2, 3, 13}, {2, 14, 12, 3}};
		for (int i = 0; i < 4; i++)
			for (int s = 0; s < 7; s++)
				if ((segments[code.charAt(i) - '0'] >> s & 1) != 0)
					g.fillRect(10 + i * 22 + rects[s][0], 5 + rects[s][1], rects[s][2], rects[s][3]);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** The form the app sends the user's password in. */
	public static String password(State state, JSONObject user) throws Exception {
		String md5 = state.obj("passwordMd5").optString(user.optString("id"), null);
		return md5 != null ? md5 : LoginApi.password(user.optString("password"));
	}

	static void setPassword(State state, JSONObject user, String md5) throws Exception {
		state.obj("passwordMd5").put(user.optString("id"), md5);
	}

	/** An SMS code sent to phone for type (and, for a reset, with its key): used up when it matches. */
	static void checkCode(State state, String phone, String type, String code, String key) throws Exception {
		JSONObject sent = state.obj("phoneCodes").optJSONObject(phone);
		if (sent == null || !type.equals(sent.optString("type")) || !sent.optString("code").equals(code)
				|| key != null && !key.equals(sent.optString("key")))
			throw new ApiError(1, "短信验证码错误");
		state.obj("phoneCodes").remove(phone);
	}
}
