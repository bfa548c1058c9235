// Stand-in for the campus app's back end (a server that can't be had here): part of the small HTTP server that tests and the start run.
package stubserver;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** messages, feedback, consultation, second-hand and lost-and-found posts; in-app friends. */
public class ChatApi {
	public static void register(Map<String, Api> routes, State state) {
		routes.put("MessageSendMsg", call -> {
			JSONObject me = call.requireUser();
			String type = call.need("type"), content = call.need("content"), typeNum = call.str("typeNum", "");
			String toResource = call.str("toResource", "14");
			long toId = call.lng("toId", 0);
			if ("8".equals(typeNum)) {
				if (toId == 0)
					toId = consultant(call, me);
			} else if ("1".equals(toResource)) {
				if (state.user(toId) == null)
					throw new ApiError(1, "用户不存在");
			} else
				toId = 0;
			if (("2".equals(type) || "3".equals(type)) && !content.startsWith("http")) {
				try {
					content = state.saveFile("2".equals(type) ? "jpg" : "mp3", Base64.getMimeDecoder().decode(content));
				} catch (IllegalArgumentException e) {
					throw new ApiError(1, "文件格式错误");
				}
			}
			JSONObject m = state.add("messages", Api.obj("fromId", me.optLong("id"), "toId", toId, "toResource", toResource,
					"typeNum", typeNum, "campusCode", call.str("campusCode", ""), "type", type, "content", content,
					"sendTime", call.str("sendTime", ""), "createDate", System.currentTimeMillis(), "read", false));
			return Api.obj("item", show(state, m));
		});
		routes.put("MessageListChat", call -> {
			JSONObject me = call.requireUser();
			long other = call.lng("fromId", 0);
			return page(call, state, me, m -> "1".equals(m.optString("toResource")) && !"8".equals(m.optString("typeNum"))
					&& between(m, me.optLong("id"), other));
		});
		// 站内好友：与我有私信往来的用户，最近聊过的在前
		routes.put("MessageListFriends", call -> {
			long myId = call.requireUser().optLong("id");
			Map<Long, JSONObject> friends = new LinkedHashMap<>();
			JSONArray all = state.list("messages");
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject m = all.getJSONObject(i);
				long other = m.optLong("fromId") == myId ? m.optLong("toId") : m.optLong("fromId");
				if ("1".equals(m.optString("toResource")) && !"8".equals(m.optString("typeNum")) && between(m, myId, other)
						&& !friends.containsKey(other) && state.user(other) != null)
					friends.put(other, brief(state, other));
			}
			return Api.obj("items", new JSONArray(friends.values()));
		});
		routes.put("MessageListAdminMsgs", call -> {
			JSONObject me = call.requireUser();
			long myId = me.optLong("id");
			if ("13".equals(call.str("resourceType"))) {
				long other = call.lng("fromId", 0) > 0 ? call.lng("fromId", 0) : consultant(call, me);
				String typeNum = call.str("typeNum", "8");
				return page(call, state, me, m -> typeNum.equals(m.optString("typeNum")) && between(m, myId, other));
			}
			return page(call, state, me, m -> "14".equals(m.optString("toResource"))
					&& (m.optLong("fromId") == myId || m.optLong("toId") == myId));
		});
		routes.put("MessageGetMessageList", call -> {
			long myId = call.requireUser().optLong("id");
			String typeNum = call.str("typeNum", "8");
			Map<Long, JSONObject> rows = new LinkedHashMap<>();
			JSONArray all = state.list("messages");
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject m = all.getJSONObject(i);
				if (!typeNum.equals(m.optString("typeNum")) || (m.optLong("fromId") != myId && m.optLong("toId") != myId))
					continue;
				long other = m.optLong("fromId") == myId ? m.optLong("toId") : m.optLong("fromId");
				JSONObject row = rows.get(other);
				if (row == null) {
					JSONObject u = state.user(other);
					rows.put(other, row = Api.obj("fromId", other, "xm", u == null ? "" : u.optString("xm"),
							"campusCode", m.optString("campusCode"), "createDate", m.optLong("createDate"), "status", "10"));
				}
				if (m.optLong("toId") == myId && !m.optBoolean("read"))
					row.put("status", "1");
			}
			JSONArray list = new JSONArray(rows.values());
			int size = call.integer("pageSize", 20), from = (call.integer("pageNo", 1) - 1) * size;
			JSONArray out = new JSONArray();
			for (int i = from; i < Math.min(list.length(), from + size); i++)
				out.put(list.get(i));
			return Api.obj("list", out);
		});
		routes.put("ListCampus", call -> Api.obj("items", state.list("campuses")));
		routes.put("SecondHandandLostPublish", call -> {
			JSONObject me = call.requireUser();
			JSONArray images = new JSONArray();
			for (String id : call.str("imageIds", "").split(",")) {
				if (id.trim().isEmpty())
					continue;
				JSONObject photo = state.find("photos", "id", id.trim());
				if (photo == null)
					throw new ApiError(1, "图片不存在");
				images.put(Api.obj("id", photo.optLong("id"), "path", photo.optString("path")));
			}
			JSONObject post = new JSONObject();
			if (call.has("id")) {
				post = state.find("secondHand", "id", call.need("id"));
				if (post == null || post.optLong("userId") != me.optLong("id"))
					throw new ApiError(1, "信息不存在");
			}
			int type = call.integer("type", 1);
			post.put("userId", me.optLong("id")).put("type", type).put("name", call.need("name"))
					.put("price", call.str("price", "0.00")).put("content", call.need("content"))
					.put("linkMan", call.need("linkMan")).put("phone", call.need("phone"))
					.put("campus", call.str("campus", "")).put("images", images)
					.put("tradingType", type == 1 ? call.integer("tradingType", 1) : 0);
			if (!post.has("id"))
				state.add("secondHand", post.put("createDate", System.currentTimeMillis()));
			return Api.obj("item", post);
		});
		routes.put("SecondHandandLostListMyPublish", call -> {
			long me = call.requireUser().optLong("id");
			JSONArray all = state.list("secondHand"), items = new JSONArray();
			for (int i = all.length() - 1; i >= 0; i--)
				if (all.getJSONObject(i).optLong("userId") == me)
					items.put(all.getJSONObject(i));
			return Api.obj("items", items);
		});
	}

	interface Filter {
		boolean test(JSONObject m) throws Exception;
	}

	private static boolean between(JSONObject m, long a, long b) {
		return m.optLong("fromId") == a && m.optLong("toId") == b || m.optLong("fromId") == b && m.optLong("toId") == a;
	}

	/** The campus's consultation desk (seed-chat "consultants"): the campus of the request, else the user's. */
	private static long consultant(Call call, JSONObject me) throws Exception {
		JSONObject c = call.state.find("consultants", "campusCode", call.str("campusCode", me.optString("campusCode")));
		if (c == null)
			c = call.state.list("consultants").optJSONObject(0);
		if (c == null)
			throw new ApiError(1, "暂无咨询老师");
		return c.optLong("userId");
	}

	/** One page of the matching messages, oldest first; page 1 is the newest. Marks those sent to me read. */
	private static JSONObject page(Call call, State state, JSONObject me, Filter filter) throws Exception {
		JSONArray all = state.list("messages"), match = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject m = all.getJSONObject(i);
			if (filter.test(m)) {
				match.put(m);
				if (m.optLong("toId") == me.optLong("id"))
					m.put("read", true);
			}
		}
		int size = call.integer("pageSize", 20), end = match.length() - (call.integer("pageNo", 1) - 1) * size;
		JSONArray items = new JSONArray();
		for (int i = Math.max(0, end - size); i < end; i++)
			items.put(show(state, match.getJSONObject(i)));
		return Api.obj("items", items);
	}

	private static JSONObject show(State state, JSONObject m) throws Exception {
		return Api.obj("id", m.opt("id"), "createDate", m.optLong("createDate"), "type", m.optString("type"),
				"content", m.optString("content"), "sendTime", m.optString("sendTime"),
				"fromUser", brief(state, m.optLong("fromId")), "toUser", brief(state, m.optLong("toId")));
	}

	private static JSONObject brief(State state, long id) throws Exception {
		JSONObject u = state.user(id);
		if (u == null)
			return Api.obj("id", id, "nickName", "学校");
		return Api.obj("id", id, "nickName", u.optString("nickName"), "xm", u.optString("xm"),
				"headImage", u.optString("headImage"), "thumbImage", u.optString("thumbImage"));
	}
}
