// Stand-in for the campus app's back end (a server that can't be had here): part of the small HTTP server that tests and the start run.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The life tab and the campus mall, from seed-mall.json: "mall" (sortList, customTypeName), "mallBanners"
 * (by place), "shopTypes", "shops" (status "7"/"8" open, "9" closed; categories; campusCode), "goods" (sales, custom = single
 * recommendation, art = good selection), "groupBuys"; "shoppingCars" holds {userId, goodsId, number}. The home, shop and
 * goods lists keep to the shops of the request's campus.
 */
public class MallApi {
	public static void register(Map<String, Api> routes, State state) {
		routes.put("MallHomeNewHome", call -> {
			JSONObject mall = state.obj("mall");
			JSONArray hot = new JSONArray(), shopList = new JSONArray(), custom = new JSONArray(), art = new JSONArray(), groupBuying = new JSONArray();
			for (JSONObject s : campus(state, call, "shops")) {
				if (s.optBoolean("hot"))
					hot.put(shopOut(state, s));
				shopList.put(Api.obj("shop", Api.obj("id", s.optString("id"), "name", s.optString("name"), "logo", s.optString("logo"), "isBusiness", s.optInt("status"))));
			}
			for (JSONObject g : campus(state, call, "goods")) {
				if (g.optBoolean("custom"))
					custom.put(goodsOut(state, g));
				if (g.optBoolean("art"))
					art.put(goodsOut(state, g));
			}
			for (JSONObject b : campus(state, call, "groupBuys"))
				groupBuying.put(Api.obj("id", b.optLong("id"), "name", b.optString("name"), "minPrice", b.optDouble("minPrice"),
						"image", b.optString("image"), "buyingNumber", b.optString("buyingNumber"), "shopStatus", status(state, b.opt("shopId"))));
			return Api.obj("count", cartCount(state, call.user()), "campusList", state.list("campuses"), "sortList", mall.optJSONArray("sortList"),
					"banner", banners(state, "life"), "banner1", banners(state, "life1"), "banner2", banners(state, "life2"),
					"goodsType", categories(state, call), "groupBuying", groupBuying, "HotShopList", hot, "shopSellRankList", page(shopRank(state, call), 1, 6),
					"CustomGoodsList", custom, "goodsSellRankList", page(goodsRank(state, call), 1, 6), "artGoodsList", art, "shopList", shopList);
		});
		routes.put("MallHomeFoodArea", call -> {
			JSONArray hot = new JSONArray(), custom = new JSONArray();
			for (JSONObject s : campus(state, call, "shops"))
				if (s.optBoolean("hot"))
					hot.put(shopOut(state, s));
			for (JSONObject g : campus(state, call, "goods"))
				if (g.optBoolean("custom"))
					custom.put(goodsOut(state, g));
			return Api.obj("banner", banners(state, "focus"), "advertisement", banners(state, "takeaway"), "hotShopType", state.list("shopTypes"),
					"HotShopList", hot, "CustomGoodsList", custom, "CustomTypeName", state.obj("mall").optString("customTypeName"), "goodType", categories(state, call));
		});
		routes.put("GetHotShopTypeList", call -> {
			JSONArray types = new JSONArray();
			for (JSONObject t : items(state, "shopTypes")) {
				JSONArray shops = new JSONArray();
				for (JSONObject s : campus(state, call, "shops"))
					if (s.optLong("typeId") == t.optLong("id"))
						shops.put(Api.obj("id", s.optString("id"), "name", s.optString("name"), "image", s.optString("image"), "isBusiness", s.optInt("status")));
				if (shops.length() > 0)
					types.put(Api.obj("id", t.optInt("id"), "name", t.optString("name"), "shop", shops));
			}
			return Api.obj("items", types);
		});
		routes.put("ShopGetShopListByType", call -> {
			String type = call.need("goodTypeId");
			JSONArray out = new JSONArray();
			for (JSONObject s : campus(state, call, "shops"))
				if (s.optJSONArray("sortTypes") != null && s.optJSONArray("sortTypes").toString().contains("\"" + type + "\""))
					out.put(Api.obj("shopId", s.optString("id"), "shopName", s.optString("name"), "shopLogo", s.optString("logo"), "shopStatus", s.optInt("status")));
			return Api.obj("item", out);
		});
		routes.put("MoreHotShopRank", call -> Api.obj("data", page(shopRank(state, call), call.integer("pageNo", 1), call.integer("pageSize", 21))));
		routes.put("CustomgoodsMoreGoodsSellRank", call -> Api.obj("data", page(goodsRank(state, call), call.integer("pageNo", 1), call.integer("pageSize", 10))));
		routes.put("CustomgoodsGoodsList", call -> {
			boolean art = call.integer("showType", 1) == 2;
			JSONArray out = new JSONArray();
			for (JSONObject g : campus(state, call, "goods"))
				if (g.optBoolean(art ? "art" : "custom"))
					out.put(goodsOut(state, g));
			JSONObject reply = Api.obj("item", out);
			if (art) {
				JSONArray fine = new JSONArray();
				for (JSONObject s : campus(state, call, "shops"))
					if (s.optBoolean("fair"))
						fine.put(Api.obj("shopId", Api.obj("id", s.optString("id"), "name", s.optString("name"), "logo", s.optString("logo"), "isBusiness", s.optInt("status"))));
				reply.put("advert", banners(state, "fair")).put("moduleList", banners(state, "fairModule")).put("shopList", fine).put("goodType", categories(state, call));
			}
			return reply;
		});
		routes.put("GoodsListShopGoods", call -> {
			String shopId = call.str("shopId", ""), subType = call.str("subType", "");
			JSONArray out = new JSONArray();
			for (JSONObject g : campus(state, call, "goods"))
				if ((shopId.isEmpty() || shopId.equals(g.optString("shopId"))) && (subType.isEmpty() || subType.equals(g.optString("categoryId"))))
					out.put(Api.obj("id", g.optLong("id"), "name", g.optString("name"), "goodName", g.optString("name"), "createDate", g.optLong("createDate"),
							"image", g.optString("image"), "sales", g.optString("sales"),
							"price", g.optDouble("price"), "money", g.optDouble("money"), "shopId", g.optString("shopId"), "shopStatus", status(state, g.opt("shopId"))));
			return Api.obj("items", out);
		});
		routes.put("ShopShopData", call -> {
			JSONObject s = state.find("shops", "id", call.need("shopId"));
			if (s == null)
				throw new ApiError(1, "店铺不存在");
			JSONObject out = shopEntry(state, s, call.user());
			return out.put("id", s.optString("id")).put("name", s.optString("name")).put("image", s.optString("image")).put("logo", s.optString("logo"))
					.put("isBusiness", s.optInt("status")).put("shopGoodsType", s.optJSONArray("categories")).put("sales", shopSales(state, s));
		});
		routes.put("GoodsGoodsData", call -> {
			JSONObject g = state.find("goods", "id", call.need("goodsId")), user = call.user();
			if (g == null)
				throw new ApiError(1, "商品不存在");
			JSONObject s = state.find("shops", "id", g.opt("shopId"));
			JSONObject item = goodsOut(state, g).put("id", g.optLong("id")).put("money", g.optDouble("money")).put("content", g.optString("content"))
					.put("shopId", s.optString("id")).put("shopName", s.optString("name")).put("shopLogo", s.optString("logo"));
			JSONObject buy = shopEntry(state, s, user);
			buy.put("goods", new JSONArray().put(cartGoods(g, 1, ""))).put("totality", "1").put("money", g.optDouble("price") + s.optDouble("deliverFee"));
			JSONObject line = user == null ? null : cartLine(state, user, g.opt("id"));
			return Api.obj("item", item, "buy", buy, "count", cartCount(state, user), "number", line == null ? 0 : line.optInt("number"));
		});
		routes.put("ShoppingCarListShoppingCar", call -> {
			JSONObject user = call.requireUser();
			List<JSONObject> shops = new ArrayList<>();
			for (JSONObject line : items(state, "shoppingCars")) {
				if (line.optLong("userId") != user.optLong("id"))
					continue;
				JSONObject g = state.find("goods", "id", line.opt("goodsId")), s = state.find("shops", "id", g.opt("shopId")), entry = null;
				for (JSONObject e : shops)
					if (e.optString("shopId").equals(s.optString("id")))
						entry = e;
				if (entry == null) {
					shops.add(entry = shopEntry(state, s, user).put("goods", new JSONArray()).put("money", s.optDouble("deliverFee")).put("totality", "0"));
					entry.put("isBusiness", s.optInt("status"));
				}
				entry.getJSONArray("goods").put(cartGoods(g, line.optInt("number"), line.optString("id")));
				entry.put("money", entry.optDouble("money") + g.optDouble("price") * line.optInt("number"));
				entry.put("totality", String.valueOf(Integer.parseInt(entry.optString("totality")) + line.optInt("number")));
			}
			return Api.obj("items", new JSONArray(shops), "count", cartCount(state, user));
		});
		routes.put("ShoppingCarSaveShoppingCar", call -> {
			JSONObject user = call.requireUser(), g = state.find("goods", "id", call.need("goodsId"));
			if (g == null)
				throw new ApiError(1, "商品不存在");
			if ("9".equals(String.valueOf(status(state, g.opt("shopId")))))
				throw new ApiError(1, "店铺已打烊，暂不能购买");
			JSONObject line = cartLine(state, user, g.opt("id"));
			if (line == null)
				line = state.add("shoppingCars", Api.obj("userId", user.optLong("id"), "goodsId", g.optLong("id"), "number", 0));
			line.put("number", line.optInt("number") + call.integer("number", 1));
			if (line.optInt("number") <= 0) {
				JSONArray carts = state.list("shoppingCars");
				for (int i = carts.length() - 1; i >= 0; i--)
					if (carts.optJSONObject(i) == line)
						carts.remove(i);
			}
			return Api.obj("count", cartCount(state, user), "number", Math.max(0, line.optInt("number")), "shoppingCarId", line.optString("id"));
		});
	}

	static List<JSONObject> items(State state, String list) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		JSONArray a = state.list(list);
		for (int i = 0; i < a.length(); i++)
			out.add(a.getJSONObject(i));
		return out;
	}

	/**
	 * The shops of the request's campus (the first campus when it names none, as the life tab then takes that one), or the
	 * items of a list whose "shopId" is one of those shops.
	 */
	static List<JSONObject> campus(State state, Call call, String list) throws Exception {
		String code = call.str("campusCode", state.list("campuses").getJSONObject(0).optString("code"));
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : items(state, list)) {
			JSONObject s = "shops".equals(list) ? o : state.find("shops", "id", o.opt("shopId"));
			if (s != null && code.equals(s.optString("campusCode")))
				out.add(o);
		}
		return out;
	}

	/** The shop's status as the goods lists show it (int 7/8 open, 9 closed). */
	static int status(State state, Object shopId) throws Exception {
		JSONObject s = state.find("shops", "id", shopId);
		return s == null ? 9 : Integer.parseInt(s.optString("status", "9"));
	}

	static JSONArray banners(State state, String place) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject b : items(state, "mallBanners"))
			if (place.equals(b.optString("place")))
				out.put(b);
		return out;
	}

	static JSONArray categories(State state, Call call) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject s : campus(state, call, "shops"))
			for (int i = 0; s.optJSONArray("categories") != null && i < s.optJSONArray("categories").length(); i++)
				out.put(s.optJSONArray("categories").get(i));
		return out;
	}

	static JSONObject goodsOut(State state, JSONObject g) throws Exception {
		return Api.obj("goodId", g.optString("id"), "goodName", g.optString("name"), "image", g.optString("image"), "price", g.optDouble("price"),
				"money", g.optDouble("money"), "sales", g.optInt("sales"), "shopStatus", status(state, g.opt("shopId")), "advertId", 0);
	}

	static int shopSales(State state, JSONObject s) throws Exception {
		int sales = 0;
		for (JSONObject g : items(state, "goods"))
			if (g.optString("shopId").equals(s.optString("id")))
				sales += g.optInt("sales");
		return sales;
	}

	static JSONObject shopOut(State state, JSONObject s) throws Exception {
		return Api.obj("id", s.optString("id"), "name", s.optString("name"), "image", s.optString("image"), "sales", shopSales(state, s), "status", s.optInt("status"));
	}

	/** Shops by monthly sales, best first. */
	static JSONArray shopRank(State state, Call call) throws Exception {
		List<JSONObject> shops = new ArrayList<>();
		for (JSONObject s : campus(state, call, "shops"))
			shops.add(shopOut(state, s));
		shops.sort((a, b) -> b.optInt("sales") - a.optInt("sales"));
		return new JSONArray(shops);
	}

	static JSONArray goodsRank(State state, Call call) throws Exception {
		List<JSONObject> goods = new ArrayList<>();
		for (JSONObject g : campus(state, call, "goods"))
			goods.add(goodsOut(state, g));
		goods.sort((a, b) -> b.optInt("sales") - a.optInt("sales"));
		return new JSONArray(goods);
	}

	static JSONArray page(JSONArray all, int pageNo, int pageSize) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = (Math.max(pageNo, 1) - 1) * pageSize; i < all.length() && out.length() < pageSize; i++)
			out.put(all.get(i));
		return out;
	}

	/** A shop of a cart as StoreCheckOrderActivity reads it ("ShoppingCar"), without goods, money and totality. */
	static JSONObject shopEntry(State state, JSONObject s, JSONObject user) throws Exception {
		boolean first = user != null && OrdersApi.isFirst(state, user, s);
		return Api.obj("shopId", s.optString("id"), "shopName", s.optString("name"), "payType", s.optString("payType"), "deliver", s.optString("deliver"),
				"deliverFee", s.optDouble("deliverFee"), "fullReduction", s.optDouble("fullReduction"), "fullDiscount", s.optJSONArray("fullDiscount"),
				"discount", s.optDouble("discount"), "isFirst", first ? "1" : "0", "newCustomerDiscount", s.optDouble("newCustomerDiscount"),
				"newCustomerLimit", s.optDouble("newCustomerLimit"), "address", s.optString("address"), "sendingFee", s.optDouble("sendingFee"));
	}

	static JSONObject cartGoods(JSONObject g, int number, String cartId) throws Exception {
		return Api.obj("goodsId", g.optString("id"), "goodsName", g.optString("name"), "price", g.optDouble("price"), "number", number,
				"image", g.optString("image"), "newClasses", "", "shoppingCarId", cartId);
	}

	static JSONObject cartLine(State state, JSONObject user, Object goodsId) throws Exception {
		for (JSONObject line : items(state, "shoppingCars"))
			if (line.optLong("userId") == user.optLong("id") && line.optString("goodsId").equals(String.valueOf(goodsId)))
				return line;
		return null;
	}

	/** The number of goods in the user's cart (0 without a login). */
	static int cartCount(State state, JSONObject user) throws Exception {
		int count = 0;
		for (JSONObject line : user == null ? new ArrayList<JSONObject>() : items(state, "shoppingCars"))
			if (line.optLong("userId") == user.optLong("id"))
				count += line.optInt("number");
		return count;
	}
}
