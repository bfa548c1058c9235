// Stand-in for the campus app's back end (a server that can't be had here): part of the small HTTP server that tests and the start run.
package stubserver;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Addresses, store orders (priced from the stored shops and goods), cancel, hurry (once), refund, overdue compensation,
 * group-buy orders and the payment status. Payment is a billing service: an order stays unpaid ("payStatus" 0);
 * only a test sets it paid on the state.
 */
public class OrdersApi {
	static final int UNPAID = 1, WAITING = 2, DONE = 6, CANCELLED = 7, REFUND = 8;

	public static void register(Map<String, Api> routes, State state) {
		routes.put("UserAddressListUserAddress", call -> {
			JSONObject me = call.requireUser();
			return Api.obj("items", mine(state.list("addresses"), me));
		});
		routes.put("UserAddressGetBuildingList", call -> {
			JSONArray list = new JSONArray(), all = state.list("buildings");
			for (int i = 0; i < all.length(); i++)
				if (!call.has("campusCode") || call.str("campusCode").equals(all.getJSONObject(i).optString("campusCode")))
					list.put(all.getJSONObject(i).getString("name"));
			return Api.obj("list", list);
		});
		routes.put("UserAddressSaveUserAddress", call -> {
			JSONObject me = call.requireUser();
			JSONObject a = Api.obj("userId", me.getLong("id"), "name", call.need("name"), "phone", call.need("phone"),
					"address", call.str("address", ""), "building", call.need("building"), "mark", call.integer("mark", 0));
			JSONArray list = mine(state.list("addresses"), me);
			if (a.getInt("mark") == 1)
				for (int i = 0; i < list.length(); i++)
					list.getJSONObject(i).put("mark", 0);
			return Api.obj("item", state.add("addresses", a));
		});
		routes.put("OrdersSaveNewOrders", call -> saveOrders(state, call.requireUser(), call.json("data")));
		routes.put("OrdersGetOrders", call -> {
			JSONObject me = call.requireUser();
			JSONArray orders = mine(state.list("orders"), me), items = new JSONArray();
			String deal = call.has("dealNumber") ? call.str("dealNumber") : null;
			if (deal == null && !call.has("orderNum") && orders.length() > 0)
				deal = orders.getJSONObject(orders.length() - 1).getString("dealNumber");
			for (int i = 0; i < orders.length(); i++) {
				JSONObject o = orders.getJSONObject(i);
				if (o.getString("dealNumber").equals(deal) || o.getString("orderNum").equals(call.str("orderNum")))
					items.put(o);
			}
			JSONObject gb = state.find("groupBuyOrders", "orderNum", call.str("orderNum"));
			if (gb != null && gb.getLong("userId") == me.getLong("id"))
				items.put(gb);
			JSONObject repair = state.find("repairOrders", "orderNum", call.str("orderNum"));
			if (repair != null && repair.getLong("userId") == me.getLong("id")) // a repair cost is paid once the order is past 3
				items.put(new JSONObject(repair.toString()).put("payStatus", repair.optInt("repairStatus") >= 4 && repair.optInt("repairStatus") <= 6 ? 1 : 0));
			int paid = items.length() == 0 ? 0 : 1;
			for (int i = 0; i < items.length(); i++)
				paid &= items.getJSONObject(i).optInt("payStatus");
			return Api.obj("items", items, "payStatus", paid, "cancelReasons", state.list("cancelReasons"));
		});
		routes.put("GetWay", call -> {
			JSONObject status = routes.get("OrdersGetOrders").handle(call);
			String number = call.str("dealNumber", call.str("orderNum", ""));
			double money = 0;
			for (int i = 0; i < status.getJSONArray("items").length(); i++)
				money += status.getJSONArray("items").getJSONObject(i).getDouble("money");
			return Api.obj("html", "<html><body><h3>收银台</h3><p>订单 " + number + "</p><p>应付 ¥" + round(money)
					+ "</p><p>" + (status.getInt("payStatus") == 1 ? "<a href=\"localaccesshsej://paymentresult?dealNumber=" + number + "\">已支付</a>"
					: "未支付：支付服务不可用") + "</p></body></html>");
		});
		routes.put("CancelOrders", call -> {
			JSONObject o = order(state, call);
			if (o.getInt("state") != UNPAID && o.getInt("state") != WAITING)
				throw new ApiError(1, "订单已接单，不能取消");
			o.put("state", CANCELLED).put("stateName", "已取消").put("cancelReason", call.str("reason", ""));
			track(o, "订单已取消");
			return Api.obj("item", o);
		});
		routes.put("OrdersGetOrdersIndemnifList", call -> Api.obj("result", "1", "ordersIndemnify", indemnify(state, call)));
		routes.put("OrdersSetOrdersIndemnif", call -> {
			JSONObject claim = indemnify(state, call);
			order(state, call).put("indemnify", claim.put("date", now()));
			return Api.obj("result", "1", "ordersIndemnify", claim);
		});
		routes.put("OrdersRemindOrders", call -> {
			JSONObject o = order(state, call);
			if (o.has("remindDate"))
				throw new ApiError(1, "已催过单了，商家正在加急处理");
			o.put("remindDate", now());
			return Api.obj("item", o);
		});
		routes.put("OrdersNewUpdateOrderGoods", call -> {
			JSONObject o = order(state, call);
			if (o.getInt("state") == UNPAID || o.getInt("state") == CANCELLED || o.has("refund"))
				throw new ApiError(1, "该订单不能申请退款");
			JSONArray rows = call.jsonArray("data"), goods = o.getJSONArray("orderGoods");
			double kept = 0;
			for (int i = 0; i < goods.length(); i++) {
				JSONObject g = goods.getJSONObject(i);
				int num = 0;
				for (int k = 0; k < rows.length(); k++)
					if (rows.getJSONObject(k).optString("id").equals(g.optString("id")))
						num = rows.getJSONObject(k).getInt("num");
				if (num < 0 || num > g.getInt("number"))
					throw new ApiError(1, "退款数量错误");
				g.put("refundNum", num);
				kept += g.getDouble("price") * (g.getInt("number") - num);
			}
			double money = o.getDouble("money"), refund;
			if (call.integer("isRefundDeliverFee", 0) == 1 && kept == 0)
				refund = money;
			else {
				if (o.optDouble("discountMoney", 0) > 0)
					kept = o.getDouble("discount") / 10d * kept;
				refund = money - kept;
				if (o.optDouble("firstDiscountMoney", 0) > 0 && kept >= o.optDouble("firstDiscountLimit", 0))
					refund += o.getDouble("firstDiscountMoney");
				refund = Math.max(0, refund - o.optDouble("deliverFee", 0));
			}
			o.put("refund", Api.obj("money", round(refund), "content", call.need("content"), "date", now()));
			o.put("state", REFUND).put("stateName", "退款中");
			track(o, "已申请退款");
			return Api.obj("refundMoney", round(refund));
		});
		routes.put("GroupBuyingSaveNewOrder", call -> {
			JSONObject me = call.requireUser(), gb = state.find("groupBuys", "id", call.need("goodsId"));
			if (gb == null)
				throw new ApiError(1, "团购不存在");
			JSONObject detail = null;
			JSONArray details = gb.optJSONArray("details");
			for (int i = 0; details != null && i < details.length(); i++)
				if (details.getJSONObject(i).optString("id").equals(call.str("detailId")))
					detail = details.getJSONObject(i);
			int count = call.integer("count", 0), bought = 0;
			if (detail == null || count < 1)
				throw new ApiError(1, "请选择团购套餐和数量");
			JSONArray orders = mine(state.list("groupBuyOrders"), me);
			for (int i = 0; i < orders.length(); i++)
				if (orders.getJSONObject(i).getLong("groupBuyId") == gb.getLong("id"))
					bought += orders.getJSONObject(i).getInt("count");
			if (bought + count > gb.optInt("maxBuyNumber", Integer.MAX_VALUE))
				throw new ApiError(1, "每人限购" + gb.optInt("maxBuyNumber") + "份，您已购买" + bought + "份");
			JSONObject o = state.add("groupBuyOrders", Api.obj("userId", me.getLong("id"), "groupBuyId", gb.getLong("id"),
					"detailId", detail.get("id"), "timeId", call.integer("timeId", 0), "count", count,
					"money", round(detail.getDouble("price") * count), "paymentType", gb.optInt("paymentType", 1),
					"payStatus", 0, "state", 1, "createDate", now()));
			o.put("orderNum", "T" + (100000 + o.getLong("id")));
			gb.put("buyingNumber", String.valueOf(gb.optInt("buyingNumber") + count));
			return Api.obj("item", o, "payTools", gb.optString("payTools", "6,7"));
		});
		routes.put("GroupBuyingGetGroupBuying", call -> {
			JSONObject gb = state.find("groupBuys", "id", call.need("id")), me = call.user();
			if (gb == null)
				throw new ApiError(1, "团购不存在");
			JSONArray orders = new JSONArray(), all = me == null ? new JSONArray() : mine(state.list("groupBuyOrders"), me);
			for (int i = 0; i < all.length(); i++)
				if (all.getJSONObject(i).getLong("groupBuyId") == gb.getLong("id"))
					orders.put(all.getJSONObject(i));
			return Api.obj("item", gb, "orders", orders);
		});
		routes.put("GroupBuyingConfirmOrder", call -> {
			JSONObject o = groupBuyOrder(state, call);
			if (o.getInt("paymentType") == 1 && o.getInt("payStatus") == 0)
				throw new ApiError(1, "订单未支付");
			o.put("state", 2).put("confirmDate", now());
			return Api.obj("item", o);
		});
		routes.put("GroupBuyingEvaluateOrders", call -> {
			JSONObject o = groupBuyOrder(state, call);
			int stars = call.integer("evaluate", 0);
			if (o.getInt("state") != 2 || o.has("evaluate"))
				throw new ApiError(1, o.has("evaluate") ? "已评价过" : "请先确认消费");
			if (stars < 1 || stars > 5)
				throw new ApiError(1, "请为本次消费评分");
			o.put("evaluate", Api.obj("evaluate", stars, "content", call.str("content", ""), "imgIds", call.str("imgIds", ""), "date", now()));
			return Api.obj("item", o);
		});
	}

	static JSONArray mine(JSONArray all, JSONObject me) throws Exception {
		JSONArray list = new JSONArray();
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).optLong("userId") == me.getLong("id"))
				list.put(all.getJSONObject(i));
		return list;
	}

	static JSONObject order(State state, Call call) throws Exception {
		JSONObject me = call.requireUser(), o = state.find("orders", "orderNum", call.need("orderNum"));
		if (o == null || o.getLong("userId") != me.getLong("id"))
			throw new ApiError(1, "订单不存在");
		return o;
	}

	static JSONObject groupBuyOrder(State state, Call call) throws Exception {
		JSONObject me = call.requireUser(), o = state.find("groupBuyOrders", "id", call.need("id"));
		if (o == null || o.getLong("userId") != me.getLong("id"))
			throw new ApiError(1, "订单不存在");
		return o;
	}

	/** The compensation of an order delivered late: 1 yuan per started 10 minutes, at most the order's money. */
	static JSONObject indemnify(State state, Call call) throws Exception {
		JSONObject o = order(state, call);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long late = o.has("arriveTime") ? (f.parse(o.getString("arriveTime")).getTime() - f.parse(o.getString("expectTime")).getTime()) / 60000 : 0;
		if (o.getInt("state") != DONE || late <= 0)
			throw new ApiError(1, "订单未超时，不能申请赔付");
		if (o.has("indemnify"))
			throw new ApiError(1, "已申请过赔付");
		return Api.obj("amount", round(Math.min(o.getDouble("money"), Math.ceil(late / 10d))), "exceed", "超时" + late + "分钟",
				"xm", call.requireUser().optString("xm"), "mode", "原路退回");
	}

	/** Prices each shop's part from the stored goods and the shop's offers; one order per shop, one deal number. */
	static JSONObject saveOrders(State state, JSONObject me, JSONObject req) throws Exception {
		JSONArray parts = req.getJSONArray("data"), made = new JSONArray();
		String deal = "D" + System.currentTimeMillis() % 100000000 + state.list("orders").length(), payTools = null;
		for (int i = 0; i < parts.length(); i++) {
			JSONObject p = parts.getJSONObject(i), shop = state.find("shops", "id", p.get("shopId"));
			if (shop == null)
				throw new ApiError(1, "店铺不存在");
			JSONArray goods = new JSONArray(), lines = p.getJSONArray("goods");
			double sum = 0;
			for (int k = 0; k < lines.length(); k++) {
				JSONObject line = lines.getJSONObject(k), g = state.find("goods", "id", line.get("goodsId"));
				if (g == null || !String.valueOf(g.opt("shopId")).equals(shop.optString("id")))
					throw new ApiError(1, "商品不存在");
				int n = line.getInt("number");
				JSONArray carts = state.list("shoppingCars");
				for (int c = carts.length() - 1; c >= 0; c--)
					if (carts.getJSONObject(c).optString("id").equals(line.optString("shoppingCarId")) && carts.getJSONObject(c).optLong("userId") == me.getLong("id"))
						carts.remove(c);
				sum += g.getDouble("price") * n;
				goods.put(Api.obj("id", String.valueOf(i + 1) + (k + 1), "goodsId", g.get("id"), "goodsName", g.optString("name"),
						"goodsImage", g.optString("image"), "price", g.getDouble("price"), "number", n));
			}
			sum = round(sum);
			if (sum < shop.optDouble("sendingFee", 0))
				throw new ApiError(1, shop.optString("name") + shop.optDouble("sendingFee") + "元起送");
			double full = 0, rate = 0, first = 0;
			String type = p.optString("discountType");
			if ("1".equals(type)) {
				JSONArray tiers = shop.optJSONArray("fullDiscount");
				for (int k = 0; tiers != null && k < tiers.length(); k++)
					if (sum >= tiers.getJSONObject(k).getDouble("amount"))
						full = Math.max(full, tiers.getJSONObject(k).getDouble("discountAamount"));
			} else if ("2".equals(type) && shop.optDouble("discount", 0) > 0 && shop.optDouble("discount", 0) < 10)
				rate = round(sum - round(sum * shop.getDouble("discount") * 0.1));
			else if ("3".equals(type) && isFirst(state, me, shop) && sum >= shop.optDouble("newCustomerLimit", 0))
				first = shop.optDouble("newCustomerDiscount", 0);
			int means = p.optInt("means");
			double fee = means == 0 && !(shop.optDouble("fullReduction", 0) > 0 && sum >= shop.optDouble("fullReduction", 0))
					? shop.optDouble("deliverFee", 0) : 0;
			int payType = "2".equals(req.optString("payType")) ? 2 : 1;
			JSONObject o = state.add("orders", Api.obj("userId", me.getLong("id"), "dealNumber", deal, "shopId", shop.get("id"),
					"shopName", shop.optString("name"), "shopPhone", shop.optString("phone"), "orderGoods", goods,
					"money", round(sum - full - rate - first + fee), "deliverFee", fee, "means", means, "payType", payType,
					"discountType", type, "fullDiscountMoney", full, "discountMoney", rate, "discount", shop.optDouble("discount", 0),
					"firstDiscountMoney", first, "firstDiscountLimit", shop.optDouble("newCustomerLimit", 0),
					"deliver", p.optJSONObject("deliver"), "userRemark", p.optString("userRemark"), "payStatus", 0,
					"state", payType == 2 ? WAITING : UNPAID, "stateName", payType == 2 ? "待接单" : "待付款",
					"createDate", now(), "expectTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 1800000)),
					"track", new JSONArray()));
			o.put("orderNum", "S" + (100000 + o.getLong("id")));
			track(o, "订单已提交");
			made.put(o);
			payTools = common(payTools, shop.optString("payTools", "6,7"));
		}
		return Api.obj("result", "1", "dealNumber", deal, "payTools", payTools, "items", made);
	}

	static boolean isFirst(State state, JSONObject me, JSONObject shop) throws Exception {
		JSONArray orders = mine(state.list("orders"), me);
		for (int i = 0; i < orders.length(); i++)
			if (orders.getJSONObject(i).optString("shopId").equals(shop.optString("id")))
				return false;
		return true;
	}

	/** The pay methods every shop of the deal accepts. */
	static String common(String a, String b) {
		if (a == null)
			return b;
		StringBuilder s = new StringBuilder();
		for (String m : a.split(","))
			if (("," + b + ",").contains("," + m + ","))
				s.append(s.length() > 0 ? "," : "").append(m);
		return s.toString();
	}

	static void track(JSONObject o, String name) throws Exception {
		JSONArray old = o.getJSONArray("track"), a = new JSONArray().put(Api.obj("trackName", name, "trackTime", now()));
		for (int i = 0; i < old.length(); i++)
			a.put(old.get(i));
		o.put("track", a);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static double round(double d) {
		return BigDecimal.valueOf(d).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
