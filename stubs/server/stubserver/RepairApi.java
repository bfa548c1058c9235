// Stand-in for the campus app's back end (a server that can't be had here): part of the small HTTP server that tests and the start run.
package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * repair orders. An order's repairStatus: 0 submitted, 1 assigned, 2 delayed, 3 cost entered (unpaid),
 * 4 paid, 5 finished awaiting evaluation, 6 closed, 8 withdrawn, 9 passed to another department. Users with
 * repairRole 2 are workers, 3 managers; the student owns the orders he submitted. When a list is asked for, an
 * overdue order (see overdue) gets reminder 1, which shows the manager's urge button; urging sets it back to 0.
 * The repair home's FAQ items (repairQa) are also served one by one, with their html content.
 */
public class RepairApi {
	public static void register(Map<String, Api> routes, State state) {
		routes.put("Repair_Home", call -> {
			JSONObject me = call.requireUser(), last = null, room = state.find("repairRooms", "userId", me.optLong("id"));
			for (JSONObject o : orders(state))
				if (o.optLong("userId") == me.optLong("id") && (last == null || o.optLong("id") > last.optLong("id")))
					last = o;
			JSONObject records = last == null ? null : Api.obj("id", last.optString("id"), "faultTitle", last.optString("faultTitle"),
					"room", last.optString("room"), "faultRemark", last.optString("faultRemark"), "repairStatus", last.optString("repairStatus"));
			return Api.obj("records", records == null ? JSONObject.NULL : records, "qa", state.list("repairQa"),
					"timeInfo", state.obj("repairInfo").optString("timeInfo"),
					"room", room == null ? "" : room.optString("room"), "roomId", room == null ? "" : room.optString("roomId"));
		});
		routes.put("InformationGetInformation", call -> {
			JSONObject qa = state.find("repairQa", "id", call.need("id"));
			if (qa == null)
				throw new ApiError(1, "该资讯不存在");
			return Api.obj("item", Api.obj("id", qa.optString("id"), "name", qa.optString("name"), "content", qa.optString("content")));
		});
		routes.put("Fault_Type_Info", call -> {
			call.requireUser();
			boolean classes = call.integer("type", 1) == 1;
			JSONArray items = new JSONArray();
			for (JSONObject t : each(state.list("repairFaultTypes")))
				if (classes ? t.optInt("sort") == call.integer("sort", 1) : t.optString("parentId").equals(call.str("id")))
					items.put(Api.obj("id", t.optString("id"), "name", t.optString("name"), "exigency", t.optString("exigency", "1")));
			return Api.obj("items", items);
		});
		routes.put("Get_Time", call -> {
			call.requireUser();
			JSONArray items = new JSONArray(), slots = state.obj("repairInfo").optJSONArray("timeSlots");
			for (int i = 0; slots != null && i < slots.length(); i++)
				items.put(Api.obj("time", slots.getString(i)));
			return Api.obj("handlerTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L)), "items", items);
		});
		routes.put("DormitoryInfo", call -> {
			int level = call.integer("type", 1);
			JSONArray items = new JSONArray();
			for (JSONObject p : each(state.list("repairPlaces")))
				if (p.optInt("level") == level && (level == 1 || p.optString("parentId").equals(call.str("id"))))
					items.put(Api.obj("id", p.optString("id"), "name", p.optString("name")));
			return Api.obj("items", items);
		});
		routes.put("Submit_Online_Repair", call -> {
			JSONObject me = call.requireUser(), d = call.json("data");
			if (d.optString("faultRemark").isEmpty() || d.optString("phone").isEmpty())
				throw new ApiError(1, "请填写故障描述和联系电话");
			int type = d.optInt("type", 1);
			if (type != 1 && type != 2)
				throw new ApiError(1, "报修类型错误");
			String dormitoryId = d.optString("dormitoryId"), address = d.optString("address");
			JSONObject place = state.find("repairPlaces", "id", dormitoryId), own = state.find("repairRooms", "roomId", dormitoryId);
			String room = d.has("address") || own == null ? placeName(state, place) + address : own.optString("room");
			if (room.isEmpty())
				throw new ApiError(1, "请选择报修地址");
			JSONArray imgs = d.optJSONArray("imgs");
			JSONObject o = state.add("repairOrders", Api.obj("userId", me.optLong("id"), "type", type, "faultTitle", d.optString("faultTitle"),
					"faultRemark", d.optString("faultRemark"), "dormitoryId", dormitoryId, "room", room, "phone", d.optString("phone"),
					"faultTypeId", d.optString("faultTypeId"), "exigency", d.optString("exigency", "1"), "timeInterval", d.optString("timeInterval"),
					"handlerTime", d.optString("handlerTime"), "imgs", imgs == null ? "" : join(imgs), "isFree", String.valueOf(d.optBoolean("isFree")),
					"create_date", now(), "repairStatus", 0, "money", "0", "reminder", 0));
			return Api.obj("result", "1", "id", o.optLong("id"));
		});
		routes.put("GetRepairOrder", call -> {
			JSONObject me = call.requireUser(), o = order(state, call.need("id"));
			if (o.optLong("userId") != me.optLong("id") && me.optInt("repairRole") < 2)
				throw new ApiError(10, "无权查看该报修单");
			JSONObject ro = new JSONObject(o.toString()), worker = state.user(o.optLong("repairUserId"));
			ro.remove("items");
			ro.put("repairStatus", o.optString("repairStatus"));
			ro.put("xm", state.user(o.optLong("userId")).optString("xm"));
			ro.put("name", worker == null ? "" : worker.optString("xm"));
			ro.put("repairPhone", worker == null ? "" : worker.optString("phone"));
			ro.put("evaluate", o.optString("evaluate"));
			if (o.optString("maintainImgs").isEmpty())
				ro.remove("maintainImgs");
			return Api.obj("repairOrder", ro, "items", o.has("items") ? o.getJSONArray("items") : new JSONArray());
		});
		routes.put("RepairRepairOrdersList", call -> {
			JSONObject me = call.requireUser();
			boolean student = "1".equals(call.str("userType"));
			if (!student && me.optInt("repairRole") != 2)
				throw new ApiError(10, "您不是维修人员");
			return page(state, call, o -> (student ? o.optLong("userId") : o.optLong("repairUserId")) == me.optLong("id")
					&& (!call.has("address") || o.optString("room").contains(call.str("address")))
					&& (!call.has("date") || o.optString("create_date").startsWith(call.str("date"))));
		});
		routes.put("RepairOnlineGovernor", call -> {
			manager(call);
			return page(state, call, o -> (call.integer("type", 0) != 1 || o.has("repairUserId"))
					&& (!call.has("repairUserId") || o.optLong("repairUserId") == call.lng("repairUserId", 0)));
		});
		routes.put("GetOnlineRepairPeople", call -> {
			call.requireUser();
			JSONArray items = new JSONArray();
			for (JSONObject u : each(state.list("users")))
				if (u.optInt("repairRole") == 2)
					items.put(Api.obj("id", u.optLong("id"), "xm", u.optString("xm")));
			return Api.obj("items", items);
		});
		routes.put("SendOrders", call -> {
			manager(call);
			JSONObject worker = state.user(call.lng("userId", 0));
			if (worker == null || worker.optInt("repairRole") != 2)
				throw new ApiError(1, "请选择维修人员");
			if (!call.has("ids"))
				throw new ApiError(1, "请选择报修单");
			JSONArray sent = new JSONArray();
			for (String id : call.str("ids").split(",")) {
				JSONObject o = order(state, id.trim());
				if (o.optInt("repairStatus") > 1)
					throw new ApiError(1, "报修单" + id + "已在处理，不能派单");
				sent.put(o);
			}
			for (JSONObject o : each(sent)) {
				o.put("repairUserId", worker.optLong("id"));
				o.put("repairStatus", 1);
				o.put("reminder", 0);
			}
			return Api.obj("count", sent.length());
		});
		routes.put("RepairReminder", call -> {
			manager(call);
			JSONObject o = order(state, call.need("orderId"));
			if (!o.has("repairUserId") || o.optLong("repairUserId") != call.lng("userId", -1))
				throw new ApiError(1, "该报修单未派给此维修人员");
			o.put("reminder", 0);
			o.put("urgeCount", o.optInt("urgeCount") + 1);
			return Api.obj("urgeCount", o.optInt("urgeCount"));
		});
		routes.put("SubmitRepairStatus", call -> {
			JSONObject me = call.requireUser(), d = call.json("data"), o = order(state, d.optString("orderId"));
			int from = o.optInt("repairStatus"), to = d.optInt("repairStatus", -1);
			boolean free = "true".equals(o.optString("isFree"));
			if (o.optLong("userId") == me.optLong("id") && me.optInt("repairRole") < 2) {
				int evaluate = d.optInt("evaluate");
				if (from != 5 || to != 6 || evaluate < 1 || evaluate > 5)
					throw new ApiError(1, "只能评价已完成的报修单");
				o.put("evaluate", String.valueOf(evaluate));
				o.put("evaluateContext", d.optString("evaluateContext"));
			} else if (me.optInt("repairRole") == 2 && o.optLong("repairUserId") == me.optLong("id")) {
				boolean done = from == 5 || from == 6 || from == 9;
				if (done ? to != from || !d.has("maintainImgs") : !(to == 2 && from != 4 || to == (free ? 5 : 6) && from != 3 || to == 9))
					throw new ApiError(1, "不能改为该状态");
				if (d.has("maintainImgs"))
					o.put("maintainImgs", join(d.getJSONArray("maintainImgs")));
				if (d.has("repairRemark"))
					o.put("repairRemark", d.optString("repairRemark"));
			} else
				throw new ApiError(10, "无权操作该报修单");
			o.put("repairStatus", to);
			return Api.obj("repairStatus", to);
		});
		routes.put("GetItems", call -> {
			call.requireUser();
			JSONArray items = new JSONArray();
			for (JSONObject i : each(state.list("repairItems")))
				if (i.optString("name").contains(call.str("name", "")))
					items.put(Api.obj("name", i.optString("name"), "money", i.optDouble("money")));
			return Api.obj("items", items);
		});
		routes.put("SubmitMoney", call -> {
			JSONObject me = call.requireUser(), o = order(state, call.need("id"));
			int from = o.optInt("repairStatus");
			if (o.optLong("repairUserId") != me.optLong("id") || from < 1 || from > 3)
				throw new ApiError(10, "不能修改该报修单的费用");
			JSONArray records = new JSONObject(call.need("itemsRecord")).getJSONArray("itemsRecord"), items = new JSONArray();
			BigDecimal total = BigDecimal.ZERO;
			for (JSONObject r : each(records)) {
				boolean charged = r.optBoolean("isFree");
				if (charged)
					total = total.add(BigDecimal.valueOf(r.optDouble("money")).multiply(BigDecimal.valueOf(r.optInt("num"))));
				items.put(Api.obj("name", r.optString("name"), "num", r.optInt("num"), "money", r.optDouble("money"), "free", String.valueOf(charged)));
			}
			String money = total.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
			o.put("items", items);
			o.put("money", total.signum() == 0 ? "0" : money);
			o.put("moneyRemark", call.str("moneyRemark", ""));
			o.put("repairStatus", total.signum() > 0 ? 3 : from == 3 ? 1 : from);
			return Api.obj("money", o.getString("money"));
		});
		routes.put("RepairSaveOrders", call -> {
			JSONObject me = call.requireUser(), o = order(state, call.need("id"));
			if (o.optLong("userId") != me.optLong("id") || o.optInt("repairStatus") != 3)
				throw new ApiError(1, "该报修单无需支付");
			if (!o.has("orderNum"))
				o.put("orderNum", "WX" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + o.optLong("id"));
			return Api.obj("payTools", state.obj("repairInfo").optString("payTools"), "money", Double.parseDouble(o.optString("money")),
					"remark", o.optString("faultTitle") + " 维修费用", "orderNum", o.getString("orderNum"));
		});
	}

	interface Filter {
		boolean test(JSONObject order) throws Exception;
	}

	/** One page of list rows, newest first, after the filters every list shares (status, campus, building, isFree). */
	private static JSONObject page(State state, Call call, Filter filter) throws Exception {
		JSONArray rows = new JSONArray();
		String status = call.str("status");
		for (JSONObject o : orders(state)) {
			if (overdue(o))
				o.put("reminder", 1);
			JSONObject place = state.find("repairPlaces", "id", o.optString("dormitoryId"));
			if ((status == null || Arrays.asList(status.split(",")).contains(o.optString("repairStatus")))
					&& (!call.has("campusId") || place != null && place.optString("parentId").equals(call.str("campusId")))
					&& (!call.has("dormitoryId") || o.optString("dormitoryId").equals(call.str("dormitoryId")))
					&& (!call.has("isFree") || o.optInt("type") == (call.bool("isFree", false) ? 1 : 2)) && filter.test(o))
				rows.put(o);
		}
		int size = call.integer("pageSize", 20), from = (call.integer("pageNumber", 1) - 1) * size;
		JSONArray items = new JSONArray();
		for (int i = rows.length() - 1 - from; i >= 0 && items.length() < size; i--) {
			JSONObject o = rows.getJSONObject(i), worker = state.user(o.optLong("repairUserId"));
			items.put(Api.obj("id", o.optString("id"), "type", o.optInt("type"), "room", o.optString("room"), "create_date", o.optString("create_date"),
					"appointmentTime", (o.optString("handlerTime") + " " + o.optString("timeInterval")).trim(),
					"name", worker == null ? "" : worker.optString("xm"), "userId", worker == null ? "" : worker.optString("id"),
					"faultRemark", o.optString("faultRemark"), "repairStatus", o.optInt("repairStatus"), "reminder", o.optInt("reminder"),
					"exigency", o.optInt("exigency", 1), "evaluate", o.optString("evaluate")));
		}
		return Api.obj("items", items);
	}

	/**
	 * An assigned order the worker has not taken up (status 1) whose appointment (handlerTime, to the end of
	 * timeInterval) is past, and that the manager has not urged yet.
	 */
	private static boolean overdue(JSONObject o) throws Exception {
		String day = o.optString("handlerTime"), slot = o.optString("timeInterval");
		return o.optInt("repairStatus") == 1 && o.optInt("urgeCount") == 0 && !day.isEmpty() && !slot.isEmpty()
				&& new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(day + " " + slot.substring(slot.indexOf('-') + 1)).getTime() < System.currentTimeMillis();
	}

	private static JSONObject manager(Call call) throws Exception {
		JSONObject me = call.requireUser();
		if (me.optInt("repairRole") != 3)
			throw new ApiError(10, "您不是报修管理员");
		return me;
	}

	private static JSONObject order(State state, String id) throws Exception {
		JSONObject o = state.find("repairOrders", "id", id);
		if (o == null)
			throw new ApiError(1, "报修单不存在");
		return o;
	}

	private static Iterable<JSONObject> orders(State state) throws Exception {
		return each(state.list("repairOrders"));
	}

	private static Iterable<JSONObject> each(JSONArray a) {
		java.util.List<JSONObject> list = new java.util.ArrayList<>();
		for (int i = 0; i < a.length(); i++)
			list.add(a.optJSONObject(i));
		return list;
	}

	/** A place's name after its parent's (campus + building). */
	private static String placeName(State state, JSONObject place) throws Exception {
		if (place == null)
			return "";
		JSONObject parent = state.find("repairPlaces", "id", place.optString("parentId"));
		return (parent == null ? "" : parent.optString("name")) + place.optString("name");
	}

	private static String join(JSONArray a) throws Exception {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < a.length(); i++)
			s.append(i > 0 ? "," : "").append(a.getString(i));
		return s.toString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
