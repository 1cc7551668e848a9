package com.beltalin.kppw.server;

import static com.beltalin.kppw.server.StubServer.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** The task hall's lists and the task categories (part of the server's stand-in). */
class TaskApi {

	static void register() {
		// type 1: newest first, 3: by bounty; cate_id filters by category, taskName by title
		route("tasks", r -> {
			if (r.user() == null) {
				return fail("1001", "请先登录");
			}
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject t : table("tasks")) {
				if ((r.get("cate_id").isEmpty() || t.optString("cate_id").equals(r.get("cate_id")))
						&& t.getString("title").contains(r.get("taskName"))) {
					rows.add(t);
				}
			}
			if (r.get("type").equals("1")) {
				rows.sort(Comparator.comparing((JSONObject t) -> t.optString("created_at")).thenComparing(t -> t.optInt("id")).reversed());
			} else if (r.get("type").equals("3")) {
				rows.sort(Comparator.comparing((JSONObject t) -> t.optDouble("bounty")).reversed());
			}
			return ok(page(rows, r, 10));
		});
		route("task/hotTask", r -> {
			List<JSONObject> rows = new ArrayList<>(table("tasks"));
			rows.sort(Comparator.comparing((JSONObject t) -> t.optInt("view_count")).reversed());
			JSONArray data = new JSONArray();
			for (JSONObject t : rows.subList(0, Math.min(5, rows.size()))) {
				JSONObject cate = find("cates", "id", t.optString("cate_id"));
				data.put(new JSONObject(t.toString()).put("name", cate == null ? "" : cate.getString("name")));
			}
			return ok(data);
		});
		// top-level categories, each with its children as a JSON text
		route("taskCate", r -> {
			JSONArray data = new JSONArray();
			for (JSONObject c : table("cates")) {
				if (c.getString("pid").equals("0")) {
					JSONArray children = new JSONArray();
					for (JSONObject s : table("cates")) {
						if (s.getString("pid").equals(c.getString("id"))) {
							children.put(s);
						}
					}
					data.put(new JSONObject(c.toString()).put("children_task", children.toString()));
				}
			}
			return ok(data);
		});
		route("hotCate", r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject c : table("cates")) {
				if (!c.getString("pid").equals("0")) {
					rows.add(c);
				}
			}
			rows.sort(Comparator.comparing((JSONObject c) -> c.optInt("choose_num")).reversed());
			return ok(new JSONArray(rows.subList(0, Math.min(6, rows.size()))));
		});
	}
}
