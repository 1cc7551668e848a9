package com.beltalin.kppw.server;

import static com.beltalin.kppw.server.StubServer.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The mall, works, shops, hiring and my shop (part of the server's stand-in).
 * Tables: shops (status "1" open, "2" closed; tags = skill category ids "11,12"), goods (type "1" a shop's work,
 * "2" a service), goods_comments (type 1 good, 2 middle, 3 bad), shop_collects, shop_cases, enterprise_auths
 * (status "0" waiting, "1" passed), cities; a purchase or a hiring adds a row to orders (status "0" new, "1" paid).
 */
class MallApi {

	static void register() {
		// services or works of open shops; name, cate_id (a category or its parent) filter; new: newest first;
		// sales_order / cash_order: 1 high first, 2 low first
		route("commodityList", r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject g : table("goods")) {
				JSONObject shop = find("shops", "id", g.getString("shop_id"));
				if (shop.getString("status").equals("1") && (r.get("type").isEmpty() || g.getString("type").equals(r.get("type")))
						&& g.getString("title").contains(r.get("name")) && inCate(g.getString("cate_id"), r.get("cate_id"))) {
					rows.add(goods(g));
				}
			}
			sort(rows, r.get("new"), "created_at", r.get("sales_order"), "sales_num", r.get("cash_order"), "cash");
			return ok(page(rows, r, 10));
		});
		// open shops; name, cate_id (one of its skills) filter; new: newest first; good_order: 1 most good comments first
		route("shopList", r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject s : table("shops")) {
				boolean cate = r.get("cate_id").isEmpty();
				for (String tag : s.getString("tags").split(",")) {
					cate |= inCate(tag, r.get("cate_id"));
				}
				if (s.getString("status").equals("1") && s.getString("shop_name").contains(r.get("name")) && cate) {
					rows.add(shop(s));
				}
			}
			sort(rows, r.get("new"), "created_at", r.get("good_order"), "good_comment", "", "");
			return ok(page(rows, r, 10));
		});
		route("shop/myCollect", r -> {
			JSONObject user = r.user();
			if (user == null) {
				return fail("1001", "请先登录");
			}
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject c : table("shop_collects")) {
				if (c.getString("uid").equals(user.getString("id"))) {
					rows.add(shop(find("shops", "id", c.getString("shop_id"))));
				}
			}
			return ok(page(rows, r, 10));
		});
		// the five open shops with the most good comments, their skills as tags
		route("user/hotShop", r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject s : table("shops")) {
				if (s.getString("status").equals("1")) {
					JSONObject row = shop(s);
					rows.add(row.put("tags", row.getString("cate_name")));
				}
			}
			sort(rows, "", "", "1", "good_comment", "", "");
			return ok(new JSONArray(rows.subList(0, Math.min(5, rows.size()))));
		});
		route("shop/detail", r -> {
			JSONObject s = find("shops", "id", r.get("shop_id"));
			if (s == null) {
				return fail("1002", "店铺不存在");
			}
			if (!s.getString("status").equals("1")) {
				return fail("1003", "店铺已关闭");
			}
			return ok(new JSONObject(s.toString()).put("username", find("users", "id", s.getString("uid")).getString("name"))
					.put("cate_name", cateNames(s).toString()));
		});
		route("shop/workList", r -> ok(page(shopGoods(r.get("shop_id"), "1"), r, 10)));
		route("shop/serviceList", r -> ok(page(shopGoods(r.get("shop_id"), "2"), r, 10)));
		route("shop/successList", r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject c : table("shop_cases")) {
				if (c.getString("shop_id").equals(r.get("shop_id"))) {
					rows.add(c);
				}
			}
			return ok(page(rows, r, 10));
		});
		// status 1: the user has collected the shop
		route("shop/collectStatus", r -> ok(new JSONObject().put("status", collect(r.user(), r.get("shop_id")) == null ? "0" : "1")));
		route("shop/collect", r -> {
			JSONObject user = r.user();
			if (user == null) {
				return fail("1001", "请先登录");
			}
			if (find("shops", "id", r.get("shop_id")) == null) {
				return fail("1002", "店铺不存在");
			}
			if (collect(user, r.get("shop_id")) != null) {
				return fail("1003", "已收藏");
			}
			insert("shop_collects", new JSONObject().put("uid", user.getString("id")).put("shop_id", r.get("shop_id")));
			return ok(null);
		});
		route("shop/cancelCollect", r -> {
			JSONObject c = collect(r.user(), r.get("shop_id"));
			if (c == null) {
				return fail("1002", "未收藏");
			}
			table("shop_collects").remove(c);
			return ok(null);
		});
		// a work or a service with its seller, city and the averages of its comments
		route("shop/goodContent", r -> {
			JSONObject g = good(r);
			if (g == null) {
				return fail("1002", "商品不存在");
			}
			List<JSONObject> comments = comments(g.getString("id"), "");
			int good = comments(g.getString("id"), "1").size();
			JSONObject row = goods(g).put("comments_num", comments.size()).put("good_comment", good)
					.put("percent", comments.isEmpty() ? 0 : good * 100 / comments.size())
					.put("username", find("users", "id", g.getString("uid")).getString("name"));
			for (String score : new String[] { "speed_score", "quality_score", "attitude_score" }) {
				double sum = 0;
				for (JSONObject c : comments) {
					sum += c.getDouble(score);
				}
				row.put(score, String.format("%.1f", comments.isEmpty() ? 0 : sum / comments.size()));
			}
			return ok(row);
		});
		route("shop/goodDetail", r -> {
			JSONObject g = good(r);
			return g == null ? fail("1002", "商品不存在") : ok(g);
		});
		// sorts 1/2/3: only the good, middle or bad comments; commentInfo is "[]" when there are none
		route("shop/goodComment", r -> {
			JSONObject g = good(r);
			if (g == null) {
				return fail("1002", "商品不存在");
			}
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject c : comments(g.getString("id"), r.get("sorts"))) {
				JSONObject user = find("users", "id", c.getString("uid"));
				rows.add(new JSONObject(c.toString()).put("name", user.getString("name")).put("avatar", user.optString("avatar"))
						.put("total_score", (c.getInt("speed_score") + c.getInt("quality_score") + c.getInt("attitude_score")) / 3)
						.put("cash", g.getString("cash")).put("unit", g.getString("unit")));
			}
			String id = g.getString("id");
			return ok(new JSONObject().put("good_num", comments(id, "1").size()).put("middle_num", comments(id, "2").size())
					.put("bad_num", comments(id, "3").size()).put("commentInfo", rows.isEmpty() ? new JSONArray() : page(rows, r, 10)));
		});
		// buying a work or a service: a new order of the buyer (employ_type 1), paid afterwards
		route("user/buyGoods", r -> {
			JSONObject user = r.user();
			JSONObject g = find("goods", "id", r.get("goods_id"));
			String refusal = user == null ? "请先登录" : g == null ? "商品不存在"
					: g.getString("uid").equals(user.getString("id")) ? "不能购买自己的商品" : null;
			if (refusal != null) {
				return fail("1001", refusal).put("data", new JSONObject());
			}
			JSONObject order = insert("orders", new JSONObject().put("uid", user.getString("id")).put("shop_uid", g.getString("uid"))
					.put("shop_id", g.getString("shop_id")).put("goods_id", g.getString("id")).put("title", g.getString("title"))
					.put("desc", g.getString("desc")).put("status", "0").put("cash", g.getString("cash")).put("unit", g.getString("unit"))
					.put("cate_name", goods(g).getString("cate_name")).put("employ_type", "1").put("img", g.getString("cover"))
					.put("type", "2"));
			return ok(new JSONObject().put("order_id", order.getString("id")));
		});
		// paying an order from the balance, with the pay password: the order becomes paid, the work one sale more
		route("user/cashPayGoods", r -> {
			JSONObject user = r.user();
			JSONObject order = order(user, r.get("order_id"));
			if (order == null) {
				return fail("1001", user == null ? "请先登录" : "订单不存在或已支付");
			}
			if (!user.getString("pay_password").equals(r.get("password"))) {
				return fail("1003", "支付密码错误");
			}
			double balance = user.getDouble("balance") - order.getDouble("cash");
			if (balance < 0) {
				return fail("1004", "余额不足");
			}
			user.put("balance", String.format("%.2f", balance));
			order.put("status", "1");
			JSONObject g = find("goods", "id", order.optString("goods_id"));
			if (g != null) {
				g.put("sales_num", String.valueOf(g.getInt("sales_num") + 1));
			}
			return ok(null);
		});
		// a third party's pay order (Alipay: payParam, WeChat: params); the order stays unpaid until it pays
		route("user/ThirdCashGoodsPay", r -> {
			JSONObject user = r.user();
			JSONObject order = order(user, r.get("order_id"));
			if (order == null) {
				return fail("1001", user == null ? "请先登录" : "订单不存在或已支付");
			}
			String tradeNo = "goods" + order.getString("id");
			if (r.get("pay_type").equals("alipay")) {
				// The order string carries only out_trade_no and total_fee, with no sign or
				// sign_type; a real Alipay app payment order string is signed, so only the fields
				// the app reads back are imitated here.
				return ok(new JSONObject().put("payParam", "out_trade_no=\"" + tradeNo + "\"&total_fee=\"" + order.getString("cash") + "\""));
			}
			// appid and partnerid are fixed words, and sign is only the hex of Java's hashCode of
			// the trade number plus the amount, unlike WeChat Pay, whose sign is an MD5 or
			// HMAC-SHA256 digest of the sorted parameters made with the merchant key; prepayid is
			// the local trade number rather than one WeChat issues, noncestr is the nanosecond
			// clock and timestamp is in seconds.
			return ok(new JSONObject().put("params", new JSONObject().put("appid", "wx_app").put("partnerid", "kppw")
					.put("prepayid", tradeNo).put("noncestr", String.valueOf(System.nanoTime())).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
					.put("package", "Sign=WXPay").put("sign", Integer.toHexString((tradeNo + order.getString("cash")).hashCode())).toString()));
		});
		// hiring a shop's owner: a new order of the buyer (employ_type 0) at the offered bounty
		route("employ/create", r -> {
			JSONObject user = r.user();
			if (user == null) {
				return fail("1001", "请先登录");
			}
			if (find("users", "id", r.get("uid")) == null || r.get("uid").equals(user.getString("id"))) {
				return fail("1002", "不能雇佣自己");
			}
			JSONObject shop = find("shops", "uid", r.get("uid"));
			JSONObject service = find("goods", "id", r.get("service_id"));
			insert("orders", new JSONObject().put("uid", user.getString("id")).put("shop_uid", r.get("uid"))
					.put("shop_id", shop == null ? "" : shop.getString("id")).put("service_id", r.get("service_id"))
					.put("title", r.get("title")).put("desc", r.get("desc")).put("status", "0").put("cash", r.get("bounty"))
					.put("phone", r.get("phone")).put("delivery_deadline", r.get("delivery_deadline"))
					.put("cate_name", service == null ? "" : goods(service).getString("cate_name")).put("employ_type", "0")
					.put("img", shop == null ? "" : shop.getString("shop_pic")).put("type", "2").put("employ_att", "[]"));
			return ok(null);
		});
		// my shop with its counts, or 1003 when the user has none yet
		route("user/myShop", r -> {
			JSONObject user = r.user();
			if (user == null) {
				return fail("1001", "请先登录");
			}
			JSONObject s = find("shops", "uid", user.getString("id"));
			if (s == null) {
				return fail("1003", "您还没有开通店铺");
			}
			JSONObject row = shop(s);
			int goods = 0, works = 0, services = 0, employs = 0;
			for (JSONObject g : table("goods")) {
				if (g.getString("shop_id").equals(s.getString("id"))) {
					goods++;
					works += g.getString("type").equals("1") ? g.getInt("sales_num") : 0;
					services += g.getString("type").equals("2") ? g.getInt("sales_num") : 0;
				}
			}
			for (JSONObject o : table("orders")) {
				employs += o.optString("shop_uid").equals(user.getString("id")) && o.optString("employ_type").equals("0") ? 1 : 0;
			}
			return ok(new JSONObject(s.toString()).put("cate_name", cateNames(s).toString()).put("goods_num", goods)
					.put("employ_num", employs).put("sale_goods_num", works).put("service_num", services)
					.put("good_comment_rate", row.getInt("total_comment") == 0 ? 0 : row.getInt("good_comment") * 100 / row.getInt("total_comment")));
		});
		route("user/changeShopStatus", r -> {
			JSONObject s = myShop(r);
			if (s == null) {
				return fail("1001", "店铺不存在");
			}
			s.put("status", s.getString("status").equals("1") ? "2" : "1");
			return ok(new JSONObject().put("msg", s.getString("status").equals("1") ? "店铺已开启" : "店铺已关闭"));
		});
		route("user/saveShopBg", r -> {
			JSONObject s = myShop(r);
			if (s == null || !r.files.containsKey("shop_bg")) {
				return fail("1001", s == null ? "店铺不存在" : "没有图片");
			}
			s.put("shop_bg", url(keep(r.files.get("shop_bg"), r.get("shop_bg"))));
			return ok(null);
		});
		route("user/getShop", r -> {
			JSONObject s = myShop(r);
			if (s == null) {
				return fail("1001", "店铺不存在");
			}
			String names = String.join(" ", cateNamesList(s));
			return ok(new JSONObject().put("shop_info", new JSONObject(s.toString()).put("cate_name", names)
					.put("type", auth(s.getString("uid"), "1") ? "2" : "1")).put("is_company_auth", auth(s.getString("uid"), "1") ? "1" : "0"));
		});
		// opens the user's shop, or changes it; the city's name comes from its code, the picture is kept under uploads/
		route("user/postShopInfo", r -> {
			JSONObject user = r.user();
			if (user == null) {
				return fail("1001", "请先登录");
			}
			if (r.get("shop_name").trim().isEmpty()) {
				return fail("1002", "请填写店铺名称");
			}
			JSONObject s = find("shops", "uid", user.getString("id"));
			if (s == null) {
				s = insert("shops", new JSONObject().put("uid", user.getString("id")).put("shop_pic", "").put("shop_bg", "")
						.put("province", "").put("city", "").put("city_name", "").put("tags", "").put("status", "1"));
			}
			s.put("shop_name", r.get("shop_name")).put("shop_desc", r.get("shop_desc"));
			if (r.files.containsKey("shop_pic")) {
				s.put("shop_pic", url(keep(r.files.get("shop_pic"), r.get("shop_pic"))));
			}
			if (r.params.containsKey("tags")) {
				s.put("tags", r.get("tags"));
			}
			JSONObject city = find("cities", "id", r.get("city"));
			if (city != null) {
				s.put("province", r.get("province")).put("city", r.get("city")).put("city_name", city.getString("name"));
			}
			return ok(null).put("message", "店铺信息已保存");
		});
		// the skills a shop may choose: the second-level categories
		route("user/getShopSkill", r -> {
			if (r.user() == null) {
				return fail("1001", "请先登录");
			}
			JSONArray tags = new JSONArray();
			for (JSONObject c : table("cates")) {
				if (!c.getString("pid").equals("0")) {
					tags.put(new JSONObject().put("id", c.getString("id")).put("tag_name", c.getString("name")).put("cate_id", c.getString("pid")));
				}
			}
			return ok(new JSONObject().put("all_tag", tags));
		});
		route("user/enterpriseAuth", r -> {
			JSONObject user = r.user();
			if (user == null) {
				return fail("1001", "请先登录");
			}
			if (auth(user.getString("id"), "0") || auth(user.getString("id"), "1")) {
				return fail("1002", "已提交过企业认证");
			}
			for (String field : new String[] { "company_name", "cate_id", "employee_num", "business_license", "begin_at", "city", "address", "file_id" }) {
				if (r.get(field).isEmpty() || r.get(field).equals("null")) {
					return fail("1003", "请完善企业信息");
				}
			}
			JSONObject auth = new JSONObject().put("uid", user.getString("id")).put("status", "0");
			for (String field : new String[] { "company_name", "cate_id", "employee_num", "business_license", "begin_at", "province", "city", "address", "file_id", "website" }) {
				auth.put(field, r.get(field));
			}
			insert("enterprise_auths", auth);
			return ok(null);
		});
	}

	/** Whether a goods' category is the asked one or lies under it; an empty ask takes all. */
	static boolean inCate(String cateId, String asked) throws Exception {
		JSONObject cate = find("cates", "id", cateId);
		return asked.isEmpty() || cateId.equals(asked) || (cate != null && cate.getString("pid").equals(asked));
	}

	/** Sorts by the first order asked: newest, then two numeric fields (1 high first, 2 low first); else by id. */
	static void sort(List<JSONObject> rows, String newest, String dateField, String order1, String field1, String order2, String field2) {
		Comparator<JSONObject> byId = Comparator.comparing((JSONObject o) -> o.optInt("id"));
		if (newest.equals("1")) {
			rows.sort(Comparator.comparing((JSONObject o) -> o.optString(dateField)).thenComparing(byId).reversed());
		} else if (!order1.isEmpty() || !order2.isEmpty()) {
			String field = order1.isEmpty() ? field2 : field1;
			Comparator<JSONObject> c = Comparator.comparing((JSONObject o) -> o.optDouble(field));
			rows.sort((order1.isEmpty() ? order2 : order1).equals("1") ? c.reversed().thenComparing(byId) : c.thenComparing(byId));
		} else {
			rows.sort(byId);
		}
	}

	/** A goods row as the lists show it: with its shop's city and its category's name. */
	static JSONObject goods(JSONObject g) throws Exception {
		JSONObject cate = find("cates", "id", g.getString("cate_id"));
		return new JSONObject(g.toString()).put("city_name", find("shops", "id", g.getString("shop_id")).getString("city_name"))
				.put("cate_name", cate == null ? "" : cate.getString("name"));
	}

	/** A shop row as the lists show it: its comments' counts, skills and whether it is an enterprise. */
	static JSONObject shop(JSONObject s) throws Exception {
		int total = 0, good = 0;
		for (JSONObject g : table("goods")) {
			if (g.getString("shop_id").equals(s.getString("id"))) {
				total += comments(g.getString("id"), "").size();
				good += comments(g.getString("id"), "1").size();
			}
		}
		return new JSONObject(s.toString()).put("total_comment", total).put("good_comment", good)
				.put("cate_name", String.join("/", cateNamesList(s))).put("isEnterprise", auth(s.getString("uid"), "1") ? "1" : "0");
	}

	static List<String> cateNamesList(JSONObject s) throws Exception {
		List<String> names = new ArrayList<>();
		for (String tag : s.getString("tags").split(",")) {
			JSONObject cate = find("cates", "id", tag);
			if (cate != null) {
				names.add(cate.getString("name"));
			}
		}
		return names;
	}

	static JSONArray cateNames(JSONObject s) throws Exception {
		return new JSONArray(cateNamesList(s));
	}

	static List<JSONObject> shopGoods(String shopId, String type) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject g : table("goods")) {
			if (g.getString("shop_id").equals(shopId) && g.getString("type").equals(type)) {
				rows.add(goods(g));
			}
		}
		return rows;
	}

	/** The goods of the request's id, when it is of the request's type. */
	static JSONObject good(StubServer.Req r) throws Exception {
		JSONObject g = find("goods", "id", r.get("id"));
		return g != null && g.getString("type").equals(r.get("type")) ? g : null;
	}

	/** A goods' comments; type "" for all of them. */
	static List<JSONObject> comments(String goodsId, String type) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject c : table("goods_comments")) {
			if (c.getString("goods_id").equals(goodsId) && (type.isEmpty() || c.getString("type").equals(type))) {
				rows.add(c);
			}
		}
		return rows;
	}

	static JSONObject collect(JSONObject user, String shopId) throws Exception {
		for (JSONObject c : table("shop_collects")) {
			if (user != null && c.getString("uid").equals(user.getString("id")) && c.getString("shop_id").equals(shopId)) {
				return c;
			}
		}
		return null;
	}

	/** The user's unpaid purchase of that id. */
	static JSONObject order(JSONObject user, String id) throws Exception {
		JSONObject o = find("orders", "id", id);
		return user != null && o != null && o.optString("uid").equals(user.getString("id")) && o.optString("status").equals("0") ? o : null;
	}

	static JSONObject myShop(StubServer.Req r) throws Exception {
		JSONObject user = r.user();
		return user == null ? null : find("shops", "uid", user.getString("id"));
	}

	static boolean auth(String uid, String status) throws Exception {
		for (JSONObject a : table("enterprise_auths")) {
			if (a.getString("uid").equals(uid) && a.getString("status").equals(status)) {
				return true;
			}
		}
		return false;
	}
}
