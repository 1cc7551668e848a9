package com.beltalin.kppw.server;

import static com.beltalin.kppw.server.StubServer.*;

import org.json.JSONObject;

/** Login, logout and file uploads (part of the server's stand-in). */
class UserApi {

	static void register() {
		route("user/login", r -> {
			JSONObject user = find("users", "name", r.get("username"));
			if (user == null) {
				return fail("1006", "用户不存在");
			}
			if (!user.getString("password").equals(r.get("password"))) {
				return fail("1007", "密码不正确");
			}
			user.put("token", "token" + user.getString("id") + "_" + System.nanoTime());
			return ok(new JSONObject().put("id", user.getString("id")).put("name", user.getString("name"))
					.put("email", user.optString("email")).put("token", user.getString("token"))
					.put("avatar", user.optString("avatar")));
		});
		route("user/loginOut", r -> {
			JSONObject user = r.user();
			if (user == null) {
				return fail("1001", "token无效");
			}
			user.put("token", "");
			return ok(null);
		});
		// answers the name the file is served under, at uploads/NAME
		route("fileUpload", r -> {
			if (r.user() == null) {
				return fail("1001", "请先登录");
			}
			if (!r.files.containsKey("file")) {
				return fail("1002", "没有文件");
			}
			return ok(new JSONObject().put("id", keep(r.files.get("file"), r.get("file"))));
		});
	}
}
