package com.beltalin.kppw.server;

import static com.beltalin.kppw.server.StubServer.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Service orders, their details and evaluations (part of the server's stand-in).
 * Table "orders": uid the buyer, shop_uid the seller, status 0 new, 1 accepted, 2 working, 3 delivered,
 * 4 confirmed by the buyer, 5 evaluated, 6 in rights (7-9 closed); desc and employ_att describe the need,
 * work_desc and work_att the delivered work. Attachments live in "order_att" (order_id, kind employ|work,
 * type, name), evaluations in "order_comments", rights in "order_rights".
 */
class OrderApi {

	static void register() {
		route("user/myBuyGoods", r -> list(r, "uid"));
		route("user/mySaleGoods", r -> list(r, "shop_uid"));
		route("employ/serviceDetail", r -> {
			JSONObject order = order(r, "uid", "shop_uid");
			if (order == null) {
				return fail("1002", "订单不存在");
			}
			return ok(new JSONObject().put("title", order.getString("title")).put("desc", order.optString("desc"))
					.put("employ_att", atts(order, "employ")));
		});
		route("employ/workDetail", r -> {
			JSONObject order = order(r, "uid", "shop_uid");
			if (order == null) {
				return fail("1002", "订单不存在");
			}
			return ok(new JSONObject().put("desc", order.optString("work_desc")).put("work_att", atts(order, "work")));
		});
		route("user/buyGoodsDetail", r -> {
			JSONObject order = order(r, "uid");
			if (order == null) {
				return fail("1002", "订单不存在");
			}
			String status = order.getString("status");
			// 1: the buyer may confirm the delivered work, 2: the buyer may evaluate
			return ok(detail(order).put("username", user(order.getString("shop_uid")).getString("name"))
					.put("button_status", status.equals("3") ? "1" : status.equals("4") ? "2" : "0")
					.put("attachment", atts(order, "work").toString()));
		});
		route("user/saleGoodsDetail", r -> {
			JSONObject order = order(r, "shop_uid");
			if (order == null) {
				return fail("1002", "订单不存在");
			}
			JSONObject buyer = user(order.getString("uid"));
			JSONObject comment = find("order_comments", "order_id", order.getString("id"));
			return ok(detail(order).put("username", buyer.getString("name")).put("avatar", buyer.optString("avatar"))
					.put("comment", comment == null ? "" : comment.getString("comment_desc")));
		});
		route("user/confirmGoods", r -> {
			JSONObject order = order(r, "uid");
			if (order == null) {
				return fail("1002", "订单不存在");
			}
			if (!order.getString("status").equals("3")) {
				return fail("1003", "订单当前状态不能确认");
			}
			order.put("status", "4");
			return ok(null);
		});
		route("user/rightGoods", r -> {
			JSONObject order = order(r, "uid", "shop_uid");
			if (order == null) {
				return fail("1002", "订单不存在");
			}
			if (!Arrays.asList("1", "2", "3", "4").contains(order.getString("status"))) {
				return fail("1003", "订单当前状态不能维权");
			}
			insert("order_rights", new JSONObject().put("order_id", order.getString("id")).put("uid", r.user().getString("id"))
					.put("type", r.get("type")).put("desc", r.get("desc")));
			order.put("status", "6");
			return ok(null);
		});
		route("user/commentGoods", r -> {
			JSONObject order = order(r, "uid");
			if (order == null) {
				return fail("1002", "订单不存在");
			}
			if (!order.getString("status").equals("4")) {
				return fail("1003", "确认作品后才能评价");
			}
			insert("order_comments", new JSONObject().put("order_id", order.getString("id")).put("goods_id", order.optString("goods_id"))
					.put("uid", order.getString("shop_uid")).put("comment_by", order.getString("uid")).put("type", r.get("type"))
					.put("comment_desc", r.get("desc")).put("speed_score", r.get("speed_score"))
					.put("quality_score", r.get("quality_score")).put("attitude_score", r.get("attitude_score")));
			order.put("status", "5");
			return ok(null);
		});
		route("user/getComment", r -> {
			JSONObject order = order(r, "uid", "shop_uid");
			JSONObject comment = order == null ? null : find("order_comments", "order_id", order.getString("id"));
			if (comment == null) {
				return fail("1002", "还没有评价");
			}
			JSONObject by = user(comment.getString("comment_by"));
			return ok(new JSONObject(comment.toString()).put("name", by.getString("name")).put("avatar", by.optString("avatar")));
		});
	}

	/** The caller's orders as buyer (uid) or seller (shop_uid), newest first, of a type and the statuses asked for. */
	static Object list(Req r, String role) throws Exception {
		JSONObject user = r.user();
		if (user == null) {
			return fail("1001", "请先登录");
		}
		List<String> statuses = Arrays.asList(r.get("service_status").split(","));
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject o : table("orders")) {
			if (o.getString(role).equals(user.getString("id")) && o.optString("type").equals(r.get("type"))
					&& (r.get("service_status").isEmpty() || statuses.contains(o.getString("status")))) {
				JSONObject buyer = user(o.getString("uid"));
				rows.add(new JSONObject(o.toString()).put("user_name", buyer.getString("name")).put("avatar", buyer.optString("avatar")));
			}
		}
		rows.sort(Comparator.comparing((JSONObject o) -> o.optString("created_at")).thenComparing(o -> o.optInt("id")).reversed());
		return ok(page(rows, r, 5));
	}

	/** The order of the order_id (or id) asked for, when the caller is one of its parties. */
	static JSONObject order(Req r, String... roles) throws Exception {
		JSONObject user = r.user();
		JSONObject order = find("orders", "id", r.params.containsKey("order_id") ? r.get("order_id") : r.get("id"));
		if (user == null || order == null) {
			return null;
		}
		for (String role : roles) {
			if (order.getString(role).equals(user.getString("id"))) {
				return order;
			}
		}
		return null;
	}

	static JSONObject user(String id) {
		return find("users", "id", id);
	}

	/** The fields both parties' details show; sales_num counts the orders of the same goods. */
	static JSONObject detail(JSONObject order) throws Exception {
		int sales = 0;
		for (JSONObject o : table("orders")) {
			if (!order.optString("goods_id").isEmpty() && o.optString("goods_id").equals(order.optString("goods_id"))) {
				sales++;
			}
		}
		return new JSONObject().put("id", order.getString("id")).put("buy_uid", order.getString("uid"))
				.put("cash", order.getString("cash")).put("unit", order.optString("unit")).put("status", order.getString("status"))
				.put("goods_id", order.optString("goods_id")).put("title", order.getString("title")).put("sales_num", sales)
				.put("uid", order.getString("shop_uid")).put("shop_id", order.optString("shop_id"))
				.put("address", order.optString("address")).put("cover", order.optString("img"));
	}

	/** The order's attachments of a kind, as [{type, url}] served under uploads/. */
	static JSONArray atts(JSONObject order, String kind) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject a : table("order_att")) {
			if (a.getString("order_id").equals(order.getString("id")) && a.getString("kind").equals(kind)) {
				list.put(new JSONObject().put("type", a.getString("type")).put("url", url(a.getString("name"))));
			}
		}
		return list;
	}
}
