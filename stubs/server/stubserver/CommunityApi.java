// Stand-in for the campus app's back end (a server that can't be had here): part of the small HTTP server that tests and the start run.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** communities, activities, applications, favourites, discussions; surveys and votes. */
public class CommunityApi {
	public static void register(Map<String, Api> routes, State state) {
		// 活动、问卷、投票一起按创建时间倒序分页
		routes.put("ActivityListActivities", call -> {
			String communityId = call.need("communityId"), name = call.str("name", "");
			JSONObject me = call.user();
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject a : items(state.list("activities")))
				if (a.optString("communityId").equals(communityId) && a.optString("name").contains(name))
					rows.add(activity(state, a, me));
			for (String kind : new String[]{"surveys", "votes"})
				for (JSONObject t : items(state.list(kind)))
					if (t.optString("communityId").equals(communityId) && t.optString("description").contains(name)) {
						JSONObject row = new JSONObject(t.toString()).put(kind.equals("surveys") ? "isSurveyTopic" : "isVoteTopic", true);
						if (me != null && mark(state, "topicsDone", me, t.opt("id"), null) != null)
							row.put("favoriteStatus", "6");
						rows.add(row);
					}
			rows.sort((x, y) -> Long.compare(y.optLong("createDate"), x.optLong("createDate")));
			return page(call, rows);
		});
		routes.put("ActivityGetActivity", call -> {
			JSONObject a = state.find("activities", "id", call.need("activityId"));
			if (a == null)
				throw new ApiError(1, "活动不存在");
			return Api.obj("item", activity(state, a, call.user()));
		});
		// statuses: 0 收藏，2 报名（待审核），3 取消报名
		routes.put("FavoriteApply", call -> {
			JSONObject me = call.requireUser();
			String status = call.need("statuses"), type = call.need("resourceType");
			for (String id : call.need("resourceIds").split(",")) {
				if (status.equals("0")) {
					if (mark(state, "favorites", me, id, type) == null)
						state.add("favorites", Api.obj("userId", me.opt("id"), "resourceType", type, "resourceId", id));
					continue;
				}
				JSONObject a = state.find("activities", "id", id);
				if (a == null)
					throw new ApiError(1, "活动不存在");
				JSONObject apply = mark(state, "applications", me, id, null);
				if (status.equals("2")) {
					if (apply != null)
						throw new ApiError(1, "您已报名该活动");
					if (a.optInt("startStatus") != 0)
						throw new ApiError(1, "活动已不能报名");
					if (a.optInt("applicants") >= a.optInt("maxNumber", 1000))
						throw new ApiError(1, "报名人数已满");
					state.add("applications", Api.obj("userId", me.opt("id"), "resourceId", id, "status", 2, "isInform", call.bool("isInform", false)));
					a.put("applicants", a.optInt("applicants") + 1);
				} else if (status.equals("3")) {
					if (apply == null || apply.optInt("status") != 2)
						throw new ApiError(1, "没有待审核的报名");
					remove(state.list("applications"), apply);
					a.put("applicants", a.optInt("applicants") - 1);
				} else
					throw new ApiError(1, "参数错误statuses");
			}
			return new JSONObject();
		});
		// 问卷或投票（id 在 surveys、votes 里不重复），每个选项带 count
		routes.put("TopicGetTopic", call -> Api.obj("item", topic(state, call.need("topicId"))));
		// optionIds：每题选一个选项（投票为一题），存进 topicsDone，列表据此给 favoriteStatus "6"
		routes.put("TopicSubmitAnswers", call -> {
			JSONObject me = call.requireUser();
			String id = call.need("topicId");
			JSONObject t = topic(state, id);
			if (mark(state, "topicsDone", me, id, null) != null)
				throw new ApiError(1, "您已经提交过了");
			List<String> picked = new ArrayList<>();
			for (String o : call.need("optionIds").split(","))
				picked.add(o.trim());
			JSONArray questions = t.has("questions") ? t.getJSONArray("questions") : new JSONArray().put(t);
			JSONArray optionIds = new JSONArray();
			for (JSONObject q : items(questions)) {
				int before = optionIds.length();
				for (JSONObject o : items(q.getJSONArray("options")))
					if (picked.remove(o.optString("id")))
						optionIds.put(o.opt("id"));
				if (optionIds.length() != before + 1)
					throw new ApiError(1, "请每题选择一项");
			}
			if (!picked.isEmpty())
				throw new ApiError(1, "选项不存在");
			state.add("topicsDone", Api.obj("userId", me.opt("id"), "resourceId", t.opt("id"), "optionIds", optionIds));
			return Api.obj("item", topic(state, id));
		});
		routes.put("DiscussListDiscussions", call -> {
			String type = call.need("resourceType"), id = call.need("resourceId");
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject d : items(state.list("discussions")))
				if (d.optString("resourceType").equals(type) && d.optString("resourceId").equals(id))
					rows.add(discussion(state, d));
			rows.sort((x, y) -> x.optLong("createDate") != y.optLong("createDate") ? Long.compare(y.optLong("createDate"), x.optLong("createDate"))
					: Long.compare(y.optLong("id"), x.optLong("id")));
			return page(call, rows).put("resourceType", type).put("resourceId", id);
		});
		// 回复评论：resourceType 6、resourceId 为被回复的评论，存到该评论所属的资源下
		routes.put("DiscussSendDiscussion", call -> {
			JSONObject me = call.requireUser();
			String type = call.need("resourceType"), id = call.need("resourceId");
			JSONObject d = Api.obj("content", call.need("content"), "createDate", System.currentTimeMillis(), "fromUserId", me.opt("id"));
			if (type.equals("6")) {
				JSONObject parent = state.find("discussions", "id", id);
				if (parent == null)
					throw new ApiError(1, "评论不存在");
				JSONObject to = state.user(call.lng("toUserId", parent.optLong("fromUserId")));
				if (to == null)
					throw new ApiError(1, "用户不存在");
				type = parent.optString("resourceType");
				id = parent.optString("resourceId");
				d.put("toUserId", to.opt("id")).put("replyId", parent.opt("id"));
			}
			d.put("resourceType", type).put("resourceId", id);
			return Api.obj("item", discussion(state, state.add("discussions", d)));
		});
		routes.put("DiscussDeleteDiscussion", call -> {
			JSONObject me = call.requireUser();
			JSONObject d = state.find("discussions", "id", call.need("discussionId"));
			if (d == null)
				throw new ApiError(1, "评论不存在");
			if (d.optLong("fromUserId") != me.optLong("id"))
				throw new ApiError(10, "只能删除自己的评论");
			remove(state.list("discussions"), d);
			return new JSONObject();
		});
	}

	/** 活动详情：当前用户的报名状态、收藏状态，评论数 */
	static JSONObject activity(State state, JSONObject a, JSONObject me) throws Exception {
		JSONObject item = new JSONObject(a.toString());
		int count = 0;
		for (JSONObject d : items(state.list("discussions")))
			if (d.optString("resourceType").equals("3") && d.optString("resourceId").equals(a.optString("id")))
				count++;
		item.put("discussionNum", count);
		if (me != null) {
			JSONObject apply = mark(state, "applications", me, a.opt("id"), null);
			if (apply != null)
				item.put("applyStatus", apply.optInt("status"));
			if (mark(state, "favorites", me, a.opt("id"), "3") != null)
				item.put("favoriteStatus", "0");
		}
		return item;
	}

	/** 问卷或投票的副本，每个选项的 count 为选了它的 topicsDone 记录数 */
	static JSONObject topic(State state, String id) throws Exception {
		JSONObject t = state.find("surveys", "id", id);
		if (t == null)
			t = state.find("votes", "id", id);
		if (t == null)
			throw new ApiError(1, "问卷或投票不存在");
		JSONObject item = new JSONObject(t.toString());
		for (JSONObject q : items(item.has("questions") ? item.getJSONArray("questions") : new JSONArray().put(item)))
			for (JSONObject o : items(q.getJSONArray("options"))) {
				int count = 0;
				for (JSONObject done : items(state.list("topicsDone")))
					for (int i = 0; done.optString("resourceId").equals(id) && i < done.optJSONArray("optionIds").length(); i++)
						if (done.getJSONArray("optionIds").optString(i).equals(o.optString("id")))
							count++;
				o.put("count", count);
			}
		return item;
	}

	static JSONObject discussion(State state, JSONObject d) throws Exception {
		JSONObject item = Api.obj("id", d.opt("id"), "content", d.opt("content"), "createDate", d.opt("createDate"),
				"resourceType", d.opt("resourceType"), "resourceId", d.opt("resourceId"), "fromUser", user(state, d.optLong("fromUserId")));
		if (d.has("toUserId"))
			item.put("toUser", user(state, d.optLong("toUserId")));
		return item;
	}

	static JSONObject user(State state, long id) throws Exception {
		JSONObject u = state.user(id);
		return u == null ? Api.obj("id", id) : Api.obj("id", id, "nickName", u.opt("nickName"), "xm", u.opt("xm"),
				"headImage", u.opt("headImage"), "thumbImage", u.opt("thumbImage"));
	}

	/** 用户在某资源上的记录（报名、收藏、已完成的问卷投票），没有则 null */
	static JSONObject mark(State state, String list, JSONObject me, Object resourceId, String type) throws Exception {
		for (JSONObject o : items(state.list(list)))
			if (o.optLong("userId") == me.optLong("id") && o.optString("resourceId").equals(String.valueOf(resourceId))
					&& (type == null || o.optString("resourceType").equals(type)))
				return o;
		return null;
	}

	static JSONObject page(Call call, List<JSONObject> rows) throws Exception {
		int pageNo = Math.max(1, call.integer("pageNo", 1)), pageSize = Math.max(1, call.integer("pageSize", 20));
		JSONArray items = new JSONArray();
		for (int i = (pageNo - 1) * pageSize; i < rows.size() && i < pageNo * pageSize; i++)
			items.put(rows.get(i));
		return Api.obj("items", items, "pageNo", pageNo, "pageSize", pageSize);
	}

	static List<JSONObject> items(JSONArray a) {
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; i < a.length(); i++)
			if (a.optJSONObject(i) != null)
				out.add(a.optJSONObject(i));
		return out;
	}

	static void remove(JSONArray a, JSONObject o) {
		for (int i = 0; i < a.length(); i++)
			if (a.opt(i) == o)
				a.remove(i--);
	}
}
