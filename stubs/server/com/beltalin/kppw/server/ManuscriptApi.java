package com.beltalin.kppw.server;

import static com.beltalin.kppw.server.StubServer.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Task details, taking tasks, works, delivery and evaluations (part of the server's stand-in).
 * Task status (TestData.strStatus): 0 draft, 4 taking works, 7 delivery, 8 evaluation, 9 ended, 11 rights.
 * Work status: 10 taken (hand in before onetime), 0 handed in (waiting for review), 1 accepted,
 * 5 denied, 4 rights; for an accepted work agreeStatus 0 to deliver, 1 delivered, 2 paid, 3 rights.
 */
class ManuscriptApi {

	static final long DAY = 24 * 60 * 60 * 1000L;

	static void register() {
		route("myTask/detail", r -> {
			JSONObject t = find("tasks", "id", r.get("id"));
			if (t == null) {
				return fail("1002", "任务不存在");
			}
			t.put("view_count", String.valueOf(t.optInt("view_count") + 1));
			JSONObject owner = find("users", "id", t.getString("uid"));
			JSONArray works = new JSONArray();
			for (JSONObject w : rows("works", "task_id", t.getString("id"))) {
				JSONObject u = find("users", "id", w.getString("uid"));
				works.put(new JSONObject().put("id", w.getString("id")).put("uid", w.getString("uid"))
						.put("desc", w.getString("desc")).put("status", w.getString("status"))
						.put("nickname", u.getString("name")).put("avatar", u.optString("avatar"))
						.put("percent", applauseRate(w.getString("uid"))).put("onetime", w.optString("onetime"))
						.put("twotime", w.optString("twotime")).put("threetime", w.optString("threetime"))
						.put("agreeStatus", w.getString("agreeStatus")));
			}
			JSONObject user = r.user();
			boolean focused = user != null && focus(user, t.getString("id")) != null;
			return ok(task(t).put("focused", focused ? "1" : "0").put("avatar", owner.optString("avatar"))
					.put("phone", owner.optString("phone")).put("name", owner.getString("name"))
					.put("attachment", "[]").put("workInfo", works.toString()).put("bidnum", String.valueOf(works.length())));
		});

		// collecting tasks
		route("user/addFocus", r -> {
			JSONObject user = r.user();
			if (user == null) {
				return fail("1001", "请先登录");
			}
			if (find("tasks", "id", r.get("task_id")) == null) {
				return fail("1002", "任务不存在");
			}
			if (focus(user, r.get("task_id")) != null) {
				return fail("1003", "已收藏");
			}
			insert("focus", new JSONObject().put("uid", user.getString("id")).put("task_id", r.get("task_id")));
			return ok(null);
		});
		route("user/deleteFocus", r -> {
			JSONObject user = r.user();
			if (user == null) {
				return fail("1001", "请先登录");
			}
			JSONObject f = focus(user, r.get("id"));
			if (f == null) {
				return fail("1002", "未收藏");
			}
			table("focus").remove(f);
			return ok(null);
		});
		route("user/myfocus", r -> {
			JSONObject user = r.user();
			if (user == null) {
				return fail("1001", "请先登录");
			}
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject f : rows("focus", "uid", user.getString("id"))) {
				JSONObject t = find("tasks", "id", f.getString("task_id"));
				JSONObject cate = find("cates", "id", t.optString("cate_id"));
				list.add(task(t).put("focus_id", f.getString("id")).put("category_name", cate == null ? "" : cate.getString("name")));
			}
			return ok(page(list, r, 10));
		});

		// the user's task lists: published, with works to review, taken, drafts
		route("myTask/index", r -> myTasks(r, "index"));
		route("task/review", r -> myTasks(r, "review"));
		route("myTask/myAccept", r -> myTasks(r, "accept"));
		route("noPubTask", r -> myTasks(r, "draft"));

		// take a task: a work in status 10, to hand in before onetime
		route("work/createWinBidAdd", r -> {
			JSONObject user = r.user();
			if (user == null) {
				return fail("1001", "请先登录");
			}
			JSONObject t = find("tasks", "id", r.get("task_id"));
			String refused = canJoin(user, t);
			if (refused != null) {
				return fail("1003", refused);
			}
			for (JSONObject w : rows("works", "task_id", t.getString("id"))) {
				// a taken task whose time has passed is taken again: its time starts anew
				if (w.getString("uid").equals(user.getString("id")) && w.getString("status").equals("10")
						&& time(w.getString("onetime")) < System.currentTimeMillis()) {
					w.put("onetime", at(DAY));
					return ok(null);
				}
				if (w.getString("uid").equals(user.getString("id"))
						&& (!w.getString("status").equals("1") || time(w.optString("threetime")) > System.currentTimeMillis())) {
					return fail("1004", "你已领取过该任务");
				}
			}
			insert("works", new JSONObject().put("task_id", t.getString("id")).put("uid", user.getString("id"))
					.put("desc", r.get("desc")).put("file", "").put("status", "10").put("agreeStatus", "0")
					.put("onetime", at(DAY)).put("twotime", "").put("threetime", ""));
			return ok(null);
		});
		// hand in the screenshots of a taken task
		route("work/updateWinBid", r -> {
			JSONObject user = r.user();
			if (user == null) {
				return fail("1001", "请先登录");
			}
			JSONObject w = myWork(user, r.get("task_id"), "10");
			if (w == null) {
				return fail("1005", "请先领取任务");
			}
			if (time(w.getString("onetime")) < System.currentTimeMillis()) {
				return fail("1006", "已超过提交时间，请重新领取");
			}
			return handIn(w, r);
		});
		// hand in again a denied work, or hand in a new work for a task taking works
		route("work/updateWinBidAdd", r -> {
			JSONObject user = r.user();
			if (user == null) {
				return fail("1001", "请先登录");
			}
			JSONObject w = myWork(user, r.get("task_id"), "5");
			if (w == null) {
				JSONObject t = find("tasks", "id", r.get("task_id"));
				String refused = canJoin(user, t);
				if (refused != null) {
					return fail("1003", refused);
				}
				if (myWork(user, t.getString("id"), null) != null) {
					return fail("1004", "你已投过稿");
				}
				w = insert("works", new JSONObject().put("task_id", t.getString("id")).put("uid", user.getString("id"))
						.put("agreeStatus", "0").put("onetime", "").put("threetime", ""));
			}
			return handIn(w, r);
		});

		route("work/detail", r -> {
			JSONObject w = find("works", "id", r.get("id"));
			if (w == null) {
				return fail("1002", "稿件不存在");
			}
			JSONObject t = find("tasks", "id", w.getString("task_id"));
			JSONObject u = find("users", "id", w.getString("uid"));
			JSONArray images = new JSONArray();
			for (String name : w.getString("file").split("_")) {
				if (!name.isEmpty()) {
					// each name with the "_" that follows it in the work's file: the app drops the last character
					images.put(new JSONObject().put("file", name + "_"));
				}
			}
			return ok(new JSONObject(w.toString()).put("taskStatus", t.getString("status")).put("taskName", t.getString("title"))
					.put("bid_by", w.getString("uid")).put("nickname", u.getString("name")).put("avatar", u.optString("avatar"))
					.put("attachment", "[]").put("workImages", images).put("applauseRate", applauseRate(w.getString("uid")))
					.put("complete", String.valueOf(rows("works", "uid", w.getString("uid"), "status", "1").size())));
		});
		// the task's owner accepts a handed-in work, or denies it with deny=1
		route("work/winBid", r -> {
			JSONObject user = r.user();
			JSONObject w = find("works", "id", r.get("id"));
			if (user == null || w == null) {
				return fail("1002", "参数错误");
			}
			JSONObject t = find("tasks", "id", w.getString("task_id"));
			if (!t.getString("uid").equals(user.getString("id"))) {
				return fail("2001", "你不是雇主，无权操作");
			}
			if (!w.getString("status").equals("0")) {
				return fail("2002", "稿件不在审核中");
			}
			if (r.get("deny").equals("1")) {
				w.put("status", "5");
			} else {
				w.put("status", "1").put("threetime", at(DAY));
				// all places filled: a bid task goes on to delivery, a task of many works ends
				if (rows("works", "task_id", t.getString("id"), "status", "1").size() >= t.getInt("worker_num")) {
					t.put("status", t.getString("type_id").equals("2") ? "7" : "9");
				}
			}
			return ok(null);
		});

		// delivery of an accepted work, under the task's agreement
		route("work/createDelivery", r -> {
			JSONObject user = r.user();
			if (user == null) {
				return fail("1001", "请先登录");
			}
			JSONObject t = find("tasks", "id", r.get("task_id"));
			JSONObject w = myWork(user, r.get("task_id"), "1");
			if (w == null || !w.getString("agreeStatus").equals("0") || r.get("desc").isEmpty()
					|| !(t.getString("status").equals("7") || t.getString("status").equals("12"))) {
				return fail("200", "验证错误信息");
			}
			w.put("agreeStatus", "1").put("delivery_desc", r.get("desc")).put("delivery_file", r.get("file"));
			return ok(null);
		});
		route("guestDelivery", r -> {
			JSONObject user = r.user();
			return user == null ? fail("1001", "请先登录") : delivery(myWork(user, r.get("task_id"), "1"));
		});
		route("agreeDelivery", r -> {
			JSONObject user = r.user();
			List<JSONObject> works = rows("works", "task_id", r.get("task_id"), "uid", r.get("id"), "status", "1");
			return user == null ? fail("1001", "请先登录") : delivery(works.isEmpty() ? null : works.get(0));
		});
		// the owner accepts the delivery: the bounty goes to the worker, the task to evaluation
		route("work/deliveryAgree", r -> {
			JSONObject user = r.user();
			JSONObject w = find("works", "id", r.get("work_id"));
			if (user == null || w == null) {
				return fail("2003", "此稿件不存在");
			}
			JSONObject t = find("tasks", "id", w.getString("task_id"));
			if (!t.getString("uid").equals(user.getString("id"))) {
				return fail("2001", "你不是雇主，无权操作");
			}
			if (!w.getString("agreeStatus").equals("1") || !t.getString("status").equals("7")) {
				return fail("2002", "当前稿件不具备验收资格");
			}
			w.put("agreeStatus", "2");
			t.put("status", "8");
			JSONObject worker = find("users", "id", w.getString("uid"));
			worker.put("balance", String.format(Locale.ROOT, "%.2f", worker.optDouble("balance", 0) + t.getDouble("bounty")));
			return ok(null);
		});
		// rights: the worker of a denied work, or either side of a delivery
		route("work/deliveryRight", r -> {
			JSONObject user = r.user();
			if (user == null || r.get("work_id").isEmpty() || r.get("desc").isEmpty() || r.get("task_id").isEmpty()) {
				return fail("2003", "传送参数不能为空");
			}
			JSONObject w = find("works", "id", r.get("work_id"));
			JSONObject t = w == null ? null : find("tasks", "id", w.getString("task_id"));
			if (t == null || !(w.getString("uid").equals(user.getString("id")) || t.getString("uid").equals(user.getString("id")))) {
				return fail("2001", "你不具备维权资格");
			}
			if (w.getString("status").equals("5")) {
				w.put("status", "4");
			} else if (w.getString("status").equals("1") && (w.getString("agreeStatus").equals("0") || w.getString("agreeStatus").equals("1"))) {
				w.put("agreeStatus", "3");
				t.put("status", "11");
			} else {
				return fail("2002", "维权失败");
			}
			insert("rights", new JSONObject().put("work_id", w.getString("id")).put("task_id", t.getString("id"))
					.put("uid", user.getString("id")).put("type", r.get("type")).put("desc", r.get("desc")));
			return ok(null);
		});

		// evaluations of a paid work: the owner rates the worker (with quality), the worker the owner
		route("work/evaluate", r -> {
			JSONObject user = r.user();
			if (user == null || r.get("work_id").isEmpty() || r.get("comment").isEmpty()) {
				return fail("2003", "传送参数不能为空");
			}
			JSONObject w = find("works", "id", r.get("work_id"));
			JSONObject t = w == null ? null : find("tasks", "id", w.getString("task_id"));
			boolean owner = t != null && t.getString("uid").equals(user.getString("id"));
			if (t == null || !w.getString("agreeStatus").equals("2") || !(owner || w.getString("uid").equals(user.getString("id")))) {
				return fail("2001", "你不具备评价资格");
			}
			if (!rows("evaluations", "work_id", w.getString("id"), "from_uid", user.getString("id")).isEmpty()) {
				return fail("2002", "已评论过，请等待任务结束");
			}
			insert("evaluations", new JSONObject().put("work_id", w.getString("id")).put("task_id", t.getString("id"))
					.put("from_uid", user.getString("id")).put("to_uid", owner ? w.getString("uid") : t.getString("uid"))
					.put("comment_by", owner ? "1" : "0").put("comment", r.get("comment")).put("type", r.get("type"))
					.put("speed_score", r.get("speed_score")).put("quality_score", r.get("quality_score"))
					.put("attitude_score", r.get("attitude_score")));
			// both sides have rated: the task ends
			if (rows("evaluations", "work_id", w.getString("id")).size() == 2) {
				t.put("status", "9");
			}
			return ok(null);
		});
		// the evaluation the user got for this work
		route("work/getEvaluate", r -> {
			JSONObject user = r.user();
			if (user == null) {
				return fail("1001", "请先登录");
			}
			List<JSONObject> got = rows("evaluations", "work_id", r.get("work_id"), "to_uid", user.getString("id"));
			return got.isEmpty() ? fail("2004", "暂无评价") : ok(got.get(0));
		});

		route("agreementDetail", r -> {
			JSONObject a = find("agreements", "code_name", r.get("code_name"));
			return a == null ? fail("2003", "协议不存在") : ok(a);
		});

		route("user/workerDetail", r -> {
			if (r.get("id").isEmpty()) {
				return fail("1061", "传送参数不能为空");
			}
			JSONObject u = find("users", "id", r.get("id"));
			if (u == null) {
				return fail("1062", "传送参数错误");
			}
			JSONObject user = r.user();
			boolean focused = user != null && !rows("attentions", "uid", user.getString("id"), "focus_uid", u.getString("id")).isEmpty();
			// average scores the employers gave this worker
			List<JSONObject> got = rows("evaluations", "to_uid", u.getString("id"), "comment_by", "1");
			String[] scores = { "speed_score", "attitude_score", "quality_score" };
			JSONObject data = new JSONObject();
			for (String s : scores) {
				double sum = 0;
				for (JSONObject e : got) {
					sum += e.optDouble(s, 0);
				}
				data.put(s, String.format(Locale.ROOT, "%.1f", got.isEmpty() ? 0 : sum / got.size()));
			}
			return ok(data.put("focused", focused ? "1" : "0").put("nickname", u.getString("name")).put("avatar", u.optString("avatar"))
					.put("tagName", u.optString("tags", "[]")).put("percent", applauseRate(u.getString("id")))
					.put("taskNum", String.valueOf(rows("works", "uid", u.getString("id"), "status", "1").size()))
					.put("caseInfo", new JSONArray(rows("cases", "uid", u.getString("id"))).toString()));
		});
	}

	/** A copy of the task row as the lists answer it, with show_cash. */
	static JSONObject task(JSONObject t) throws Exception {
		return new JSONObject(t.toString()).put("show_cash", t.getString("bounty"));
	}

	static JSONObject focus(JSONObject user, String taskId) {
		List<JSONObject> list = rows("focus", "uid", user.optString("id"), "task_id", taskId);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The user's work on the task in that status (any status for null). */
	static JSONObject myWork(JSONObject user, String taskId, String status) {
		for (JSONObject w : rows("works", "task_id", taskId, "uid", user.optString("id"))) {
			if (status == null || w.optString("status").equals(status)) {
				return w;
			}
		}
		return null;
	}

	/** Why the user may not take or hand in a work for the task, or null. */
	static String canJoin(JSONObject user, JSONObject t) {
		if (t == null) {
			return "任务不存在";
		}
		if (t.optString("uid").equals(user.optString("id"))) {
			return "不能领取自己发布的任务";
		}
		if (!t.optString("status").equals("4")) {
			return "任务不在报名中";
		}
		if (rows("works", "task_id", t.optString("id")).size() >= t.optInt("worker_num")) {
			return "任务名额已满";
		}
		return null;
	}

	/** The work's description and pictures (file names joined by "_"), now waiting for review. */
	static JSONObject handIn(JSONObject w, StubServer.Req r) throws Exception {
		List<String> names = new ArrayList<>();
		for (String name : r.get("file").split("_")) {
			if (!name.isEmpty()) {
				names.add(name);
			}
		}
		w.put("desc", r.get("desc")).put("file", String.join("_", names)).put("status", "0").put("twotime", at(DAY));
		JSONObject t = find("tasks", "id", w.getString("task_id"));
		t.put("delivery_count", String.valueOf(t.optInt("delivery_count") + 1));
		return ok(null);
	}

	static JSONObject delivery(JSONObject w) throws Exception {
		if (w == null) {
			return fail("2003", "此稿件不存在");
		}
		JSONObject t = find("tasks", "id", w.getString("task_id"));
		JSONArray files = new JSONArray();
		if (!w.optString("delivery_file").isEmpty()) {
			files.put(w.getString("delivery_file"));
		}
		return ok(new JSONObject().put("gname", find("users", "id", t.getString("uid")).getString("name"))
				.put("wname", find("users", "id", w.getString("uid")).getString("name"))
				.put("desc", w.optString("delivery_desc")).put("attachInfo", files.toString()));
	}

	static JSONObject myTasks(StubServer.Req r, String list) throws Exception {
		JSONObject user = r.user();
		if (user == null) {
			return fail("1001", "请先登录");
		}
		String me = user.getString("id");
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject t : table("tasks")) {
			String id = t.getString("id");
			boolean mine = t.getString("uid").equals(me);
			boolean in = list.equals("index") ? mine
					: list.equals("review") ? mine && !rows("works", "task_id", id, "status", "0").isEmpty()
					: list.equals("accept") ? !rows("works", "task_id", id, "uid", me).isEmpty()
					: mine && t.getString("status").equals("0");
			if (in && (r.get("status").isEmpty() || t.getString("status").equals(r.get("status")))) {
				JSONObject row = task(t);
				if (list.equals("draft")) {
					// a draft as the release form fills it again
					JSONObject cate = find("cates", "id", t.optString("cate_id"));
					String[] place = (t.optString("district") + "__").split("_", -1);
					row.put("phone", user.optString("phone")).put("province", place[0]).put("city", place[1])
							.put("cate_name", cate == null ? "" : cate.getString("name"))
							.put("delivery_deadline", t.optString("delivery_deadline", t.getString("begin_at")));
				}
				found.add(row);
			}
		}
		return ok(page(found, r, 10));
	}

	/** The applause rate of a user's works: the share of good ("1") evaluations employers gave. */
	static String applauseRate(String uid) {
		List<JSONObject> got = rows("evaluations", "to_uid", uid, "comment_by", "1");
		return String.valueOf(got.isEmpty() ? 0 : 100 * rows("evaluations", "to_uid", uid, "comment_by", "1", "type", "1").size() / got.size());
	}

	static String at(long later) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + later));
	}

	static long time(String text) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
		} catch (Exception e) {
			return 0;
		}
	}
}
