// Stand-in for the campus app's back end (a server that can't be had here): part of the small HTTP server that tests and the start run.
package stubserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.util.Des3Utils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/** campus services: service lookup, web-page data, enrolment, gate, quality credits, scores. */
public class ServicesApi {
	public static void register(Map<String, Api> routes, State state) {
		routes.put("CampusGetServer", call -> {
			String id = call.need("serverId");
			JSONObject settings = state.obj("settings");
			JSONArray all = new JSONArray();
			for (Object list : new Object[]{settings.opt("homeServices"), settings.opt("hallServices"), state.list("services")})
				append(all, list);
			JSONObject appMenu = settings.optJSONObject("appMenu");
			JSONArray columns = appMenu == null ? null : appMenu.optJSONArray("columns");
			for (int i = 0; columns != null && i < columns.length(); i++)
				append(all, columns.getJSONObject(i).opt("items"));
			for (int i = 0; i < all.length(); i++) {
				JSONObject item = all.optJSONObject(i);
				if (item != null && id.equals(item.optString("id")))
					return Api.obj("item", item);
			}
			throw new ApiError(1, "服务不存在");
		});
		routes.put("OpenBox", call -> {
			call.requireUser();
			String phone = call.need("phone");
			JSONArray boxes = state.list("parcelBoxes");
			JSONObject box = null;
			for (int i = 0; i < boxes.length() && box == null; i++)
				if (phone.equals(boxes.getJSONObject(i).optString("phone")) && !boxes.getJSONObject(i).optBoolean("opened"))
					box = boxes.getJSONObject(i);
			if (box == null)
				throw new ApiError(1, "没有待取的快递");
			box.put("opened", true);
			String page = "<html><meta charset=\"utf-8\"><body><h3>快递柜已开箱</h3><p>柜号：" + box.optString("boxNo")
					+ "</p><p>请尽快取走您的快递</p></body></html>";
			return Api.obj("url", state.saveFile("html", page.getBytes(StandardCharsets.UTF_8)));
		});
		routes.put("GetNewcomersInform", call -> {
			JSONObject inform = state.find("newcomersInform", "type", call.str("type", "1"));
			if (inform == null)
				throw new ApiError(1, "暂无新生须知");
			return Api.obj("itme", inform);
		});
		routes.put("LeaveSchoolGetLeaveSchoolServiceInfo", call -> {
			JSONObject service = state.find("leaveSchoolServices", "id", call.need("id"));
			if (service == null)
				throw new ApiError(1, "离校服务不存在");
			return Api.obj("items", service.optString("info"));
		});
		routes.put("SaveNewOrders", call -> {
			JSONObject me = call.requireUser();
			JSONObject order = new JSONObject(des3Decode(call.need("data")));
			String sign = md5(order.optString("description") + order.optString("feetype") + order.optString("money")
					+ order.optString("uniqueid") + order.optString("thirdordernum") + order.optString("clienturl"));
			if (!sign.equalsIgnoreCase(order.optString("sign")))
				throw new ApiError(1, "签名错误");
			order.put("userId", me.optLong("id"));
			order.put("resourceType", call.integer("resourceType", 0));
			order.put("orderNum", "T" + System.currentTimeMillis() + state.list("thirdOrders").length());
			order.put("status", 0);
			state.add("thirdOrders", order);
			return Api.obj("item", Api.obj("description", order.optString("description"), "orderNum", order.getString("orderNum"),
					"money", Double.parseDouble(order.optString("money"))), "payTools", state.obj("thirdPay").optString("payTools"));
		});
		routes.put("EnrolProgress", call -> {
			JSONObject me = call.requireUser();
			JSONArray steps = state.list("enrolSteps"), items = new JSONArray();
			for (int i = 0; i < steps.length(); i++) {
				JSONObject step = steps.getJSONObject(i);
				boolean done = false;
				JSONArray marks = state.list("enrolDone");
				for (int j = 0; j < marks.length() && !done; j++)
					done = marks.getJSONObject(j).optLong("userId") == me.optLong("id")
							&& marks.getJSONObject(j).optLong("stepId") == step.optLong("id");
				items.put(Api.obj("name", step.optString("name"), "intro", step.optString("intro"), "isComplete", done));
			}
			return Api.obj("items", items);
		});
		routes.put("GateGetQRCode", call -> {
			String id = gateUser(call.requireUser()).optString("id");
			JSONObject codes = state.obj("gateQrCodes");
			if (!codes.has(id))
				codes.put(id, state.saveFile("png", qrPng("accessResource://gotopage?type=51&id=" + id, 300)));
			return Api.obj("data", codes.getString(id));
		});
		routes.put("GateRecords", call -> {
			JSONObject me = gateUser(call.requireUser());
			int size = call.integer("pageSize", 20), from = (call.integer("pageNumber", 1) - 1) * size;
			JSONArray records = state.list("gateRecords"), mine = new JSONArray(), page = new JSONArray();
			for (int i = records.length() - 1; i >= 0; i--)
				if (records.getJSONObject(i).optLong("userId") == me.optLong("id"))
					mine.put(records.getJSONObject(i));
			for (int i = Math.max(from, 0); i < mine.length() && page.length() < size; i++)
				page.put(mine.get(i));
			return Api.obj("data", page);
		});
		routes.put("GateInfo", call -> gateInfo(gateUser(call.requireUser())));
		routes.put("GateScanQrCode", call -> {
			call.requireUser();
			JSONObject user = state.user(call.lng("userId", 0));
			if (user == null || user.optString("xh").isEmpty())
				throw new ApiError(10, "无效的通行码");
			return gateInfo(user);
		});
		routes.put("QualityCountCredits", call -> {
			JSONObject me = call.requireUser();
			double credits = 0;
			JSONArray records = state.list("qualityRecords");
			for (int i = 0; i < records.length(); i++)
				if (records.getJSONObject(i).optLong("userId") == me.optLong("id"))
					credits += records.getJSONObject(i).optDouble("credits");
			return Api.obj("item", Api.obj("totalCredits", state.obj("qualityCredit").optInt("totalCredits"), "credits", credits));
		});
		routes.put("QualityGetActivity", call -> {
			call.requireUser();
			JSONObject activity = state.find("qualityActivities", "hdid", call.need("hdid"));
			return Api.obj("item", activity == null ? new JSONObject()
					: Api.obj("name", activity.optString("name"), "credits", activity.optDouble("credits")));
		});
		routes.put("QualityCheckActivity", call -> {
			JSONObject me = call.requireUser();
			JSONObject activity = state.find("qualityActivities", "hdid", call.need("hdid"));
			if (activity == null)
				throw new ApiError(1, "活动编码错误");
			if (!activity.optString("code").equals(call.need("code")))
				throw new ApiError(1, "验证码错误");
			JSONArray records = state.list("qualityRecords");
			for (int i = 0; i < records.length(); i++)
				if (records.getJSONObject(i).optLong("userId") == me.optLong("id")
						&& records.getJSONObject(i).optLong("activityId") == activity.optLong("id"))
					throw new ApiError(1, "您已签到过该活动");
			state.add("qualityRecords", Api.obj("userId", me.optLong("id"), "activityId", activity.optLong("id"),
					"credits", activity.optDouble("credits"), "time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
			return Api.obj("credits", activity.optDouble("credits"));
		});
		routes.put("QualityListCredits", call -> {
			JSONObject me = call.requireUser();
			JSONArray records = state.list("qualityRecords"), items = new JSONArray();
			for (int i = records.length() - 1; i >= 0; i--) {
				JSONObject record = records.getJSONObject(i);
				JSONObject activity = state.find("qualityActivities", "id", record.optLong("activityId"));
				if (record.optLong("userId") == me.optLong("id"))
					items.put(Api.obj("name", activity == null ? "" : activity.optString("name"), "credits", record.optDouble("credits"),
							"time", record.optString("time")));
			}
			return Api.obj("items", items);
		});
		routes.put("QualityListActivities", call -> {
			call.requireUser();
			JSONArray activities = state.list("qualityActivities"), items = new JSONArray();
			for (int i = 0; i < activities.length(); i++) {
				JSONObject activity = activities.getJSONObject(i);
				items.put(Api.obj("name", activity.optString("name"), "hdid", activity.optString("hdid"),
						"credits", activity.optDouble("credits"), "time", activity.optString("time")));
			}
			return Api.obj("items", items);
		});
		routes.put("AchievementGetFinalExam", call -> {
			JSONObject me = call.requireUser();
			long examId = call.lng("finalEId", 0);
			JSONObject exam = state.find("finalExams", "id", examId), mine = null;
			JSONArray scores = state.list("examScores");
			for (int i = 0; i < scores.length(); i++) {
				JSONObject s = scores.getJSONObject(i);
				if (s.optLong("examId") == examId && s.optLong("userId") == me.optLong("id"))
					mine = s;
			}
			if (exam == null || mine == null)
				throw new ApiError(1, "暂无该课程成绩");
			int score = mine.optInt("score");
			JSONObject items = Api.obj("finalExamName", exam.optString("name"), "isPass", score >= 60 ? 1 : 0,
					"credit", exam.optDouble("credit"), "totalScore", score, "gradePoint", score >= 60 ? (score - 50) / 10.0 : 0.0);
			stats(items, "bj", scores, examId, "className", mine.optString("className"), score);
			stats(items, "zy", scores, examId, "major", mine.optString("major"), score);
			return Api.obj("items", items);
		});
	}

	private static void append(JSONArray into, Object list) {
		for (int i = 0; list instanceof JSONArray && i < ((JSONArray) list).length(); i++)
			into.put(((JSONArray) list).opt(i));
	}

	/** 在校人员（有学号/工号）才有门禁通行证 */
	private static JSONObject gateUser(JSONObject user) throws ApiError {
		if (user.optString("xh").isEmpty())
			throw new ApiError(10, "您没有门禁通行权限");
		return user;
	}

	private static JSONObject gateInfo(JSONObject user) throws Exception {
		return Api.obj("result", 1, "data", Api.obj("name", user.optString("xm"), "xh", user.optString("xh"),
				"userType", user.optInt("userType"), "dept", user.optString("dept"), "office", user.optString("office")));
	}

	/** 同一考试、同一班级（或专业）的人数、挂科率（百分数）、最高、最低、平均分和名次 */
	private static void stats(JSONObject into, String prefix, JSONArray scores, long examId, String key, String value, int score)
			throws Exception {
		int n = 0, fail = 0, max = Integer.MIN_VALUE, min = Integer.MAX_VALUE, sum = 0, rank = 1;
		for (int i = 0; i < scores.length(); i++) {
			JSONObject s = scores.getJSONObject(i);
			if (s.optLong("examId") != examId || !value.equals(s.optString(key)))
				continue;
			int v = s.optInt("score");
			n++;
			sum += v;
			fail += v < 60 ? 1 : 0;
			rank += v > score ? 1 : 0;
			max = Math.max(max, v);
			min = Math.min(min, v);
		}
		into.put(prefix + "PeopleNumber", n).put(prefix + "FailRate", fail * 100.0 / n).put(prefix + "HighestScore", max)
				.put(prefix + "MinimumScore", min).put(prefix + "Average", sum / n).put(prefix + "Ranking", rank);
	}

	static byte[] qrPng(String text, int size) throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < matrix.getHeight(); y++)
			for (int x = 0; x < matrix.getWidth(); x++)
				image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static String des3Decode(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("desede").generateSecret(
				new DESedeKeySpec(Des3Utils.SECRET_KEY.getBytes("UTF-8"))), new IvParameterSpec(Des3Utils.IV.getBytes("UTF-8")));
		return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
	}

	private static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
			sb.append(String.format("%02X", b & 0xff));
		return sb.toString();
	}
}
