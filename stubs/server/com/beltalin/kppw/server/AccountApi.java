package com.beltalin.kppw.server;

import static com.beltalin.kppw.server.StubServer.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

/** Registration, passwords, wallet, profile, skills and help (part of the server's stand-in). */
class AccountApi {

	/** A phone's code is good for ten minutes. */
	static final long CODE_LIFE = 10 * 60 * 1000;
	static final Random random = new Random();

	static void register() {
		// 验证码：每个手机号一条，带过期时间（短信本身不发出，码留在 sms_codes 表）
		route("smsSend", r -> {
			if (!r.get("phone").matches("1\\d{10}")) {
				return fail("1001", "手机号不正确");
			}
			table("sms_codes").remove(find("sms_codes", "phone", r.get("phone")));
			insert("sms_codes", new JSONObject().put("phone", r.get("phone")).put("code", String.format("%06d", random.nextInt(1000000)))
					.put("expires", System.currentTimeMillis() + CODE_LIFE).put("verified", false));
			return ok(null);
		});
		route("checkCode", r -> {
			JSONObject refused = wrongCode(r.get("phone"), r.get("smscode"), "1003", "1004", "1005");
			if (refused != null) {
				return refused;
			}
			find("sms_codes", "phone", r.get("phone")).put("verified", true);
			return ok(null);
		});
		// 注册：手机号须先经 checkCode 验证
		route("user/register", r -> {
			String phone = r.get("phone");
			if (r.get("username").isEmpty() || r.get("password").isEmpty()) {
				return fail("1001", "用户名和密码不能为空");
			}
			JSONObject sms = find("sms_codes", "phone", phone);
			JSONObject refused = wrongCode(phone, sms != null && sms.getBoolean("verified") ? sms.getString("code") : "", "1003", "1004", "1005");
			if (refused != null) {
				return refused;
			}
			if (find("users", "name", r.get("username")) != null || find("users", "phone", phone) != null) {
				return fail("1008", "用户名或手机号已注册");
			}
			table("sms_codes").remove(sms);
			insert("users", new JSONObject().put("name", r.get("username")).put("password", r.get("password")).put("email", "")
					.put("avatar", "").put("token", "").put("pay_password", "").put("balance", "0.00").put("phone", phone));
			return ok(null);
		});
		// 找回密码：验证码换一个重置 token
		route("user/vertify", r -> {
			if (r.get("phone").isEmpty() || r.get("code").isEmpty()) {
				return fail("1001", "手机号和验证码不能为空");
			}
			JSONObject user = find("users", "phone", r.get("phone"));
			if (user == null) {
				return fail("1008", "找不到对应的用户信息");
			}
			JSONObject refused = wrongCode(r.get("phone"), r.get("code"), "1009", "1009", "1009");
			if (refused != null) {
				return refused;
			}
			table("sms_codes").remove(find("sms_codes", "phone", r.get("phone")));
			user.put("reset_token", "reset" + user.getString("id") + "_" + System.nanoTime());
			return ok(new JSONObject().put("token", user.getString("reset_token")));
		});
		route("user/passwordReset", r -> {
			JSONObject user = r.get("token").isEmpty() ? null : find("users", "reset_token", r.get("token"));
			if (user == null) {
				return fail("1021", "传入的token不合法");
			}
			if (r.get("password").isEmpty() || !r.get("password").equals(r.get("repassword"))) {
				return fail("1001", "两次输入的密码不一致");
			}
			user.put("password", r.get("password")).put("reset_token", "");
			return ok(null);
		});
		// 改密码后旧的登录 token 作废
		route("user/updatePassword", r -> {
			JSONObject user = r.user();
			if (user == null || r.get("password").isEmpty() || !r.get("password").equals(r.get("repassword"))) {
				return fail("1001", "验证错误信息");
			}
			if (!user.getString("password").equals(r.get("oldPass"))) {
				return fail("1024", "原密码不正确");
			}
			user.put("password", r.get("password")).put("token", "");
			return ok(null);
		});
		route("user/payCodeReset", r -> {
			JSONObject user = r.user();
			if (user == null || r.get("password").isEmpty() || !r.get("password").equals(r.get("repassword"))) {
				return fail("1001", "验证错误信息");
			}
			if (!user.getString("phone").equals(r.get("phone"))) {
				return fail("1025", "找不到对应的用户信息");
			}
			JSONObject refused = wrongCode(r.get("phone"), r.get("code"), "1026", "1026", "1026");
			if (refused != null) {
				return refused;
			}
			table("sms_codes").remove(find("sms_codes", "phone", r.get("phone")));
			user.put("pay_password", r.get("password"));
			return ok(null);
		});
		// 第三方登录：第一次来时建用户
		route("oauth", r -> {
			String type = r.get("type");
			if (type.isEmpty() || r.get("uid").isEmpty() || r.get("nickname").isEmpty()) {
				return fail("1053", "传送数据不能为空");
			}
			if (!Arrays.asList("weibo", "qq", "weixinweb").contains(type)) {
				return fail("1054", "传送数据类型不符合要求");
			}
			JSONObject user = null;
			for (JSONObject row : table("users")) {
				if (type.equals(row.optString("oauth_type")) && r.get("uid").equals(row.optString("oauth_uid"))) {
					user = row;
				}
			}
			if (user == null) {
				user = insert("users", new JSONObject().put("name", r.get("nickname")).put("password", "").put("email", "")
						.put("avatar", "").put("pay_password", "").put("balance", "0.00").put("phone", "")
						.put("sex", r.get("sex")).put("oauth_type", type).put("oauth_uid", r.get("uid")));
			}
			user.put("token", "token" + user.getString("id") + "_" + System.nanoTime());
			return ok(new JSONObject().put("uid", user.getString("id")).put("token", user.getString("token")));
		});
		route("user/location", r -> {
			JSONObject user = find("users", "name", r.get("username"));
			if (user == null) {
				return fail("1006", "用户不存在");
			}
			user.put("lon", r.get("lon")).put("lat", r.get("lat")).put("area", r.get("area"));
			return ok(null);
		});

		// 个人资料
		route("user/getUserInfo", r -> {
			JSONObject user = r.user();
			if (user == null) {
				return fail("1001", "token无效");
			}
			return ok(new JSONObject().put("avatar", user.getString("avatar")).put("name", user.getString("name"))
					.put("qq", user.has("qq") ? user.get("qq") : JSONObject.NULL)
					.put("wechat", user.has("wechat") ? user.get("wechat") : JSONObject.NULL));
		});
		// 头像存为本服务器 uploads/ 下的地址
		route("user/updateUserInfo", r -> {
			JSONObject user = r.user();
			if (user == null) {
				return fail("1001", "token无效");
			}
			if (r.files.containsKey("avatar")) {
				user.put("avatar", url(keep(r.files.get("avatar"), r.get("avatar"))));
			}
			user.put("qq", r.get("qq")).put("wechat", r.get("wechat"));
			return ok(null);
		});
		// 作为雇主：发布的任务数和收到的评分
		route("user/buyerInfo", r -> {
			JSONObject user = r.user();
			if (user == null) {
				return fail("1001", "token无效");
			}
			JSONObject info = scores(user, "buyer");
			info.remove("count");
			return ok(info.put("taskNum", rows("tasks", "uid", user.getString("id")).size()));
		});
		// 作为威客：被评价过的（完成的）任务数和评分
		route("user/workerInfo", r -> {
			JSONObject user = r.user();
			if (user == null) {
				return fail("1001", "token无效");
			}
			JSONObject info = scores(user, "worker");
			return ok(info.put("taskNum", info.remove("count")));
		});

		// 钱包
		route("pay/balance", r -> {
			JSONObject user = r.user();
			return user == null ? fail("1001", "token无效") : ok(new JSONObject().put("balance", user.getString("balance")));
		});
		// 可提现 = 余额 - 待打款的提现申请
		route("user/moneyConfig", r -> {
			JSONObject user = r.user();
			if (user == null) {
				return fail("1001", "token无效");
			}
			return ok(new JSONObject().put("balance", user.getString("balance")).put("withdrawals", withdrawable(user).toPlainString()));
		});
		route("pay/bankAccount", r -> {
			JSONObject user = r.user();
			if (user == null) {
				return fail("1001", "token无效");
			}
			JSONArray data = new JSONArray();
			for (JSONObject row : rows("bank_accounts", "uid", user.getString("id"))) {
				data.put(new JSONObject(row.toString()).put("username", user.getString("name")));
			}
			return data.length() > 0 ? ok(data) : ok(data).put("message", "暂无绑定的银行卡");
		});
		route("pay/alipayAccount", r -> {
			JSONObject user = r.user();
			if (user == null) {
				return fail("1001", "token无效");
			}
			JSONArray data = new JSONArray();
			for (JSONObject row : rows("alipay_accounts", "uid", user.getString("id"))) {
				data.put(new JSONObject(row.toString()).put("username", user.getString("name")));
			}
			return data.length() > 0 ? ok(data) : fail("1002", "暂无支付宝账户");
		});
		// 提现申请：钱留在余额里等后台打款，这期间不再可提现
		route("pay/cashOut", r -> {
			JSONObject user = r.user();
			if (user == null) {
				return fail("1001", "token无效");
			}
			BigDecimal cash = money(r.get("cash"));
			if (cash == null || cash.signum() <= 0 || cash.scale() > 2) {
				return fail("1070", "提现金额不正确");
			}
			String table = r.get("cashout_type").equals("1") ? "alipay_accounts" : r.get("cashout_type").equals("2") ? "bank_accounts" : null;
			if (table == null) {
				return fail("1073", "提现方式不正确");
			}
			boolean bound = false;
			for (JSONObject row : rows(table, "uid", user.getString("id"))) {
				bound |= r.get("cashout_account").equals(row.optString(table.equals("bank_accounts") ? "bank_account" : "alipay_account"));
			}
			if (!bound) {
				return fail("1074", "提现账户未绑定");
			}
			if (user.getString("pay_password").isEmpty()) {
				return fail("1075", "请先设置支付密码");
			}
			if (!user.getString("pay_password").equals(r.get("alternate_password"))) {
				return fail("1072", "支付密码不正确");
			}
			if (cash.compareTo(withdrawable(user)) > 0) {
				return fail("1071", "可提现余额不足");
			}
			insert("cashouts", new JSONObject().put("uid", user.getString("id")).put("cash", cash.setScale(2).toPlainString())
					.put("cashout_type", r.get("cashout_type")).put("cashout_account", r.get("cashout_account")).put("status", "0"));
			return ok(null);
		});
		// 交易记录，新的在前；timeStatus 0 全部，1 近一周，2 近一月，3 近三月
		route("pay/financeList", r -> {
			JSONObject user = r.user();
			if (user == null) {
				return fail("1001", "token无效");
			}
			int days = new int[] {0, 7, 30, 90}[r.get("timeStatus").isEmpty() ? 0 : Integer.parseInt(r.get("timeStatus"))];
			String since = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - days * 86400000L));
			List<JSONObject> records = new ArrayList<>();
			for (JSONObject row : rows("finance", "uid", user.getString("id"))) {
				if (days == 0 || row.getString("created_at").compareTo(since) >= 0) {
					records.add(row);
				}
			}
			records.sort((a, b) -> b.optString("created_at").compareTo(a.optString("created_at")));
			JSONObject data = page(records, r, 10);
			return ok(data.put("finance", data.remove("data")));
		});

		// 技能
		route("user/skill", r -> {
			JSONArray data = new JSONArray();
			for (JSONObject row : rows("skills", "pid", "0")) {
				data.put(row);
			}
			return ok(data);
		});
		// 带 token 时标出用户已选的技能
		route("user/secondSkill", r -> {
			JSONObject user = r.user();
			JSONArray data = new JSONArray();
			for (JSONObject row : rows("skills", "pid", r.get("id"))) {
				if (r.params.containsKey("token")) {
					row = new JSONObject(row.toString()).put("isChecked", user != null && chosen(user, row.getString("id")) != null ? "1" : "0");
				}
				data.put(row);
			}
			return ok(data);
		});
		route("user/skillSave", r -> {
			JSONObject user = r.user();
			if (user == null) {
				return fail("1001", "token无效");
			}
			boolean cancel = r.params.containsKey("cancel_id");
			JSONObject skill = find("skills", "id", cancel ? r.get("cancel_id") : r.get("id"));
			if (skill == null) {
				return fail("1002", "技能不存在");
			}
			JSONObject choice = chosen(user, skill.getString("id"));
			if (cancel && choice != null) {
				table("user_skills").remove(choice);
				skill.put("choose_num", String.valueOf(skill.getInt("choose_num") - 1));
			} else if (!cancel && choice == null) {
				insert("user_skills", new JSONObject().put("uid", user.getString("id")).put("skill_id", skill.getString("id")));
				skill.put("choose_num", String.valueOf(skill.getInt("choose_num") + 1));
			}
			return ok(null);
		});

		// 帮助、关于我们和意见反馈
		route("article/info", r -> {
			JSONObject article = find("articles", "id", r.get("articleid"));
			return ok(article == null ? new JSONArray() : article);
		});
		route("user/helpCenter", r -> ok(page(rows("articles", "cat", "help"), r, 10)));
		route("user/aboutUs", r -> {
			if (r.user() == null) {
				return fail("1001", "token无效");
			}
			return ok(find("articles", "cat", "about"));
		});
		route("user/feedbackInfo", r -> {
			JSONObject user = r.user();
			if (user == null || r.get("desc").trim().isEmpty()) {
				return fail("1001", "输入信息有误");
			}
			insert("feedback", new JSONObject().put("uid", user.getString("id")).put("desc", r.get("desc")));
			return ok(null);
		});
	}

	/** A refusal when the phone has no code, an expired one or another one; null when the code is right. */
	static JSONObject wrongCode(String phone, String code, String none, String expired, String wrong) throws Exception {
		JSONObject sms = find("sms_codes", "phone", phone);
		if (sms == null) {
			return fail(none, "找不到对应的验证码");
		}
		if (sms.getLong("expires") < System.currentTimeMillis()) {
			return fail(expired, "手机验证码已过期");
		}
		return sms.getString("code").equals(code) ? null : fail(wrong, "手机验证码错误");
	}

	static BigDecimal money(String text) {
		try {
			return new BigDecimal(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static BigDecimal withdrawable(JSONObject user) throws Exception {
		BigDecimal left = new BigDecimal(user.getString("balance"));
		for (JSONObject cashout : rows("cashouts", "uid", user.getString("id"))) {
			if (cashout.getString("status").equals("0")) {
				left = left.subtract(new BigDecimal(cashout.getString("cash")));
			}
		}
		return left.setScale(2);
	}

	/** Name, avatar and the mean scores others gave the user in the role; count is how many. */
	static JSONObject scores(JSONObject user, String role) throws Exception {
		String[] names = {"speed_score", "attitude_score", "quality_score"};
		double[] sums = new double[3];
		int count = 0;
		for (JSONObject e : rows("evaluations", "to_uid", user.getString("id"))) {
			if (e.getString("comment_by").equals(role.equals("worker") ? "1" : "0")) {
				count++;
				for (int i = 0; i < 3; i++) {
					sums[i] += e.getDouble(names[i]);
				}
			}
		}
		JSONObject info = new JSONObject().put("nickname", user.getString("name")).put("avatar", user.getString("avatar")).put("count", count);
		for (int i = 0; i < 3; i++) {
			info.put(names[i], String.format("%.1f", count == 0 ? 0 : sums[i] / count));
		}
		return info;
	}

	static JSONObject chosen(JSONObject user, String skillId) {
		for (JSONObject row : rows("user_skills", "uid", user.optString("id"))) {
			if (row.optString("skill_id").equals(skillId)) {
				return row;
			}
		}
		return null;
	}
}
