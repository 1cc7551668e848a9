// Stand-in for the app's server, which can't be had: a small in-memory replacement that does the
// real work of each endpoint the app calls, in the JSON shapes its DP classes read. Tests and the
// start command run it in-process on the port of the service_url setting.
package com.beltalin.kppw.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Executors;

public class StubServer {

	/** One endpoint: answers a JSONObject (sent as JSON) or a String (sent as it is). */
	public interface Api {
		Object handle(Req r) throws Exception;
	}

	/** A request: its path, the query, form or multipart fields, and the uploaded files. */
	public static class Req {
		public String path;
		public final Map<String, String> params = new HashMap<>();
		public final Map<String, byte[]> files = new HashMap<>();

		public String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		/** The user whose token the request carries, or null. */
		public JSONObject user() {
			return get("token").isEmpty() ? null : find("users", "token", get("token"));
		}
	}

	static final Map<String, Api> routes = new HashMap<>();
	static final Map<String, List<JSONObject>> tables = new HashMap<>();
	static final Map<String, byte[]> uploads = new HashMap<>();
	static HttpServer server;

	public static synchronized void start(int port) throws Exception {
		reset();
		if (server != null) {
			return;
		}
		UserApi.register();
		TaskApi.register();
		ManuscriptApi.register();
		ReleaseApi.register();
		MallApi.register();
		OrderApi.register();
		ChatApi.register();
		AccountApi.register();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", StubServer::serve);
		server.start();
		ChatApi.startRelay(port + 1);
	}

	/** Loads the seed data again: every test starts from the same state. */
	public static synchronized void reset() throws Exception {
		tables.clear();
		uploads.clear();
		// seed.json, then each area's seed-*.json: their tables' rows
		for (File file : new TreeSet<>(Arrays.asList(new File("stubs/server").listFiles((dir, name) -> name.endsWith(".json"))))) {
			JSONObject seed = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
				String name = it.next();
				JSONArray rows = seed.getJSONArray(name);
				for (int i = 0; i < rows.length(); i++) {
					table(name).add(rows.getJSONObject(i));
				}
			}
		}
	}

	public static void route(String path, Api api) {
		routes.put(path, api);
	}

	public static synchronized List<JSONObject> table(String name) {
		List<JSONObject> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<>();
			tables.put(name, t);
		}
		return t;
	}

	public static synchronized JSONObject find(String table, String key, String value) {
		for (JSONObject row : table(table)) {
			if (row.optString(key).equals(value)) {
				return row;
			}
		}
		return null;
	}

	/** Adds a row with the next id of its table, and a created_at stamp. */
	public static synchronized JSONObject insert(String table, JSONObject row) throws Exception {
		int id = 0;
		for (JSONObject r : table(table)) {
			id = Math.max(id, r.getInt("id"));
		}
		row.put("id", String.valueOf(id + 1));
		if (!row.has("created_at")) {
			row.put("created_at", now());
		}
		table(table).add(row);
		return row;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Keeps an uploaded file and answers the name it is served under, at uploads/NAME. */
	public static synchronized String keep(byte[] data, String original) {
		// no "_" in it: the app joins a task's picture names with "_"
		String name = (uploads.size() + 1) + "-" + original.replaceAll("[^A-Za-z0-9.]", "");
		uploads.put(name, data);
		return name;
	}

	/** Where an uploaded file is served. */
	public static String url(String name) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/uploads/" + name;
	}

	/** The rows of a table whose fields have the given values (name, value, name, value...). */
	public static synchronized List<JSONObject> rows(String table, String... match) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject row : table(table)) {
			boolean all = true;
			for (int i = 0; i < match.length; i += 2) {
				all &= row.optString(match[i]).equals(match[i + 1]);
			}
			if (all) {
				list.add(row);
			}
		}
		return list;
	}

	public static JSONObject ok(Object data) throws Exception {
		return new JSONObject().put("code", "1000").put("message", "success").put("data", data == null ? "" : data);
	}

	public static JSONObject fail(String code, String message) throws Exception {
		return new JSONObject().put("code", code).put("message", message).put("data", "");
	}

	/** One page of rows, as {"total", "current_page", "data": [...]}. */
	public static JSONObject page(List<JSONObject> rows, Req r, int size) throws Exception {
		int page = r.get("page").isEmpty() ? 1 : Integer.parseInt(r.get("page"));
		JSONArray data = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
			data.put(rows.get(i));
		}
		return new JSONObject().put("total", rows.size()).put("current_page", page).put("data", data);
	}

	static void serve(HttpExchange ex) {
		try {
			Req r = new Req();
			r.path = ex.getRequestURI().getPath().substring(1);
			parse(ex.getRequestURI().getRawQuery(), r);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				multipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0], r);
			} else if (body.length > 0) {
				parse(new String(body, StandardCharsets.UTF_8), r);
			}
			byte[] out;
			int status = 200;
			if (r.path.startsWith("uploads/") && uploads.containsKey(r.path.substring(8))) {
				out = uploads.get(r.path.substring(8));
			} else {
				Api api = routes.get(r.path);
				Object answer;
				synchronized (StubServer.class) {
					answer = api == null ? null : api.handle(r);
				}
				if (answer == null) {
					status = 404;
					answer = fail("404", "no such endpoint: " + r.path);
				}
				out = answer.toString().getBytes(StandardCharsets.UTF_8);
			}
			ex.sendResponseHeaders(status, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	static void parse(String query, Req r) throws Exception {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				r.params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	static void multipart(byte[] body, String boundary, Req r) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String name = attribute(headers, "name");
			byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			String file = attribute(headers, "filename");
			if (file != null) {
				r.files.put(name, value);
				r.params.put(name, file);
			} else if (name != null) {
				r.params.put(name, new String(value, StandardCharsets.UTF_8));
			}
		}
	}

	static String attribute(String headers, String name) {
		int at = headers.indexOf(" " + name + "=\"");
		if (at < 0) {
			at = headers.indexOf(";" + name + "=\"");
		}
		if (at < 0) {
			return null;
		}
		int start = at + name.length() + 3;
		return headers.substring(start, headers.indexOf('"', start));
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
