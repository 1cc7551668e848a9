package com.beltalin.kppw.server;

import static com.beltalin.kppw.server.StubServer.*;

import org.json.JSONObject;

import java.util.Locale;
import java.util.UUID;

/** Releasing a task and paying its bounty (part of the server's stand-in). */
class ReleaseApi {

	// task status (TestData.strStatus): 2 待托管 until the bounty is paid, then 4 报名中
	static final String UNPAID = "2", PAID = "4";

	static void register() {
		// the task of the token's user; answers its id
		route("myTask/createTask", r -> {
			JSONObject user = r.user();
			if (user == null) {
				return fail("1001", "请先登录");
			}
			JSONObject task = new JSONObject().put("uid", user.getString("id")).put("title", r.get("title"))
					.put("desc", r.get("desc")).put("bounty", r.get("bounty")).put("worker_num", r.get("worker_num"))
					.put("district", r.get("district")).put("type_id", r.get("type_id")).put("cate_id", "")
					.put("picture", r.get("picture")).put("status", UNPAID).put("begin_at", now())
					.put("view_count", "0").put("delivery_count", "0");
			return ok(new JSONObject().put("id", insert("tasks", task).getString("id")));
		});
		// the whole bounty (bounty x workers) leaves the balance when the pay password is right
		route("pay/bountyByBalance", r -> {
			JSONObject user = r.user();
			if (user == null) {
				return fail("1001", "请先登录");
			}
			JSONObject task = find("tasks", "id", r.get("task_id"));
			if (task == null) {
				return fail("1002", "任务不存在");
			}
			if (!user.getString("pay_password").equals(r.get("password"))) {
				return fail("2013", "支付密码不正确");
			}
			double total = task.getDouble("bounty") * task.getInt("worker_num");
			double balance = user.getDouble("balance");
			if (balance < total) {
				return fail("2015", "余额不足");
			}
			user.put("balance", String.format(Locale.ROOT, "%.2f", balance - total));
			task.put("status", PAID);
			return ok(null);
		});
		// an unpaid order for Alipay (payParam, the order text) or WeChat (params, the request's fields)
		route("user/postCash", r -> {
			JSONObject user = r.user();
			if (user == null) {
				return fail("1001", "请先登录");
			}
			JSONObject order = insert("pay_orders", new JSONObject().put("uid", user.getString("id"))
					.put("title", r.get("title")).put("cash", r.get("cash")).put("pay_type", r.get("pay_type"))
					.put("note", r.get("note")).put("task_id", r.get("task_id")).put("status", "0"));
			String id = order.getString("id");
			if (r.get("pay_type").equals("alipay")) {
				return ok(new JSONObject().put("payParam", "out_trade_no=\"" + id + "\"&subject=\"" + r.get("title")
						+ "\"&body=\"" + r.get("note") + "\"&total_fee=\"" + r.get("cash") + "\""));
			}
			JSONObject params = new JSONObject().put("appid", "YOUR_WECHAT_APP_ID").put("partnerid", "kppw")
					.put("prepayid", "prepay" + id).put("noncestr", UUID.randomUUID().toString().replace("-", ""))
					.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("package", "Sign=WXPay");
			// The sign here is the hex hashCode of the params' JSON text, not the keyed MD5 or
			// HMAC-SHA256 signature WeChat Pay checks, so WeChat would reject these params.
			params.put("sign", Integer.toHexString(params.toString().hashCode()));
			return ok(new JSONObject().put("params", params.toString()));
		});
	}
}
