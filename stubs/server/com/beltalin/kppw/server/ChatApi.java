package com.beltalin.kppw.server;

import static com.beltalin.kppw.server.StubServer.*;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Followed users, recent talks, chat history and the chat relay (part of the server's stand-in). */
class ChatApi {

	/** An endpoint for the user whose token the request carries. */
	interface MyApi {
		Object handle(Req r, String me) throws Exception;
	}

	static void user(String path, MyApi api) {
		route(path, r -> {
			JSONObject me = r.user();
			return me == null ? fail("1001", "请先登录") : api.handle(r, me.getString("id"));
		});
	}

	static void register() {
		// followed users, each with the number of unread messages from them
		user("user/myAttention", (r, me) -> {
			JSONArray data = new JSONArray();
			for (JSONObject a : table("attentions")) {
				if (a.getString("uid").equals(me)) {
					data.put(chater("focus_uid", a.getString("focus_uid"), me));
				}
			}
			return ok(new JSONObject().put("data", data));
		});
		// everyone this user has talked with, the latest talk first
		user("user/myTalk", (r, me) -> {
			Map<String, JSONObject> talks = new LinkedHashMap<>();
			List<JSONObject> msgs = table("chat_messages");
			for (int i = msgs.size() - 1; i >= 0; i--) {
				JSONObject m = msgs.get(i);
				String other = m.getString("fromUid").equals(me) ? m.getString("toUid") : m.getString("fromUid");
				if ((m.getString("fromUid").equals(me) || m.getString("toUid").equals(me)) && !talks.containsKey(other)) {
					talks.put(other, chater("friend_uid", other, me));
				}
			}
			return ok(new JSONArray(talks.values()));
		});
		user("user/readMessage", (r, me) -> {
			for (JSONObject m : table("chat_messages")) {
				if (m.getString("fromUid").equals(r.get("uid")) && m.getString("toUid").equals(me)) {
					m.put("read", "1");
				}
			}
			return ok(null);
		});
		// the whole talk between the two, oldest first
		user("user/chatHistory", (r, me) -> {
			JSONArray data = new JSONArray();
			for (JSONObject m : table("chat_messages")) {
				if (m.getString("fromUid").equals(me) && m.getString("toUid").equals(r.get("uid"))
						|| m.getString("fromUid").equals(r.get("uid")) && m.getString("toUid").equals(me)) {
					data.put(m);
				}
			}
			return ok(data);
		});
		user("user/attentionStatus", (r, me) -> {
			JSONObject other = find("users", "name", r.get("nickname"));
			boolean followed = other != null && attention(me, other.getString("id")) != null;
			return ok(new JSONObject().put("status", followed ? "1" : "0"));
		});
		user("user/addAttention", (r, me) -> {
			if (find("users", "id", r.get("uid")) == null) {
				return fail("1003", "用户不存在");
			}
			if (attention(me, r.get("uid")) != null) {
				return fail("1004", "已关注");
			}
			insert("attentions", new JSONObject().put("uid", me).put("focus_uid", r.get("uid")));
			return ok(null);
		});
		user("user/delAttention", (r, me) -> {
			JSONObject a = attention(me, r.get("uid"));
			if (a == null) {
				return fail("1005", "未关注");
			}
			table("attentions").remove(a);
			return ok(null);
		});
	}

	static JSONObject attention(String uid, String focusUid) throws Exception {
		for (JSONObject a : table("attentions")) {
			if (a.getString("uid").equals(uid) && a.getString("focus_uid").equals(focusUid)) {
				return a;
			}
		}
		return null;
	}

	/** A row of the chat lists: the other user, and how many of their messages this user has not read. */
	static JSONObject chater(String key, String uid, String me) throws Exception {
		JSONObject user = find("users", "id", uid);
		int num = 0;
		for (JSONObject m : table("chat_messages")) {
			if (m.getString("fromUid").equals(uid) && m.getString("toUid").equals(me) && m.optString("read").equals("0")) {
				num++;
			}
		}
		return new JSONObject().put(key, uid).put("avatar", user.optString("avatar"))
				.put("nickname", user.getString("name")).put("num", String.valueOf(num));
	}

	/** Starts the chat relay on the port and waits until it listens. */
	static void startRelay(int port) throws Exception {
		Relay relay = new Relay(port);
		relay.setReuseAddr(true);
		relay.start();
		relay.started.await(10, TimeUnit.SECONDS);
	}

	/**
	 * The chat relay: a user connects with ws://host:port/?token=TOKEN; each message they send
	 * ({"toUid", "content"}) is stamped (id, created_at), kept as unread, and sent as JSON to the
	 * receiver and back to the sender.
	 */
	static class Relay extends WebSocketServer {
		final CountDownLatch started = new CountDownLatch(1);
		// the open connections of each user
		final Map<String, Set<WebSocket>> online = new HashMap<>();

		Relay(int port) {
			super(new InetSocketAddress("127.0.0.1", port));
		}

		@Override
		public void onStart() {
			started.countDown();
		}

		@Override
		public synchronized void onOpen(WebSocket conn, ClientHandshake handshake) {
			String descriptor = conn.getResourceDescriptor();
			JSONObject user = find("users", "token", descriptor.substring(descriptor.indexOf("token=") + 6));
			if (user == null || user.optString("token").isEmpty()) {
				conn.close(1008, "请先登录");
				return;
			}
			String uid = user.optString("id");
			conn.setAttachment(uid);
			if (!online.containsKey(uid)) {
				online.put(uid, new HashSet<>());
			}
			online.get(uid).add(conn);
		}

		@Override
		public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
			String uid = conn.getAttachment();
			if (uid != null) {
				online.get(uid).remove(conn);
			}
		}

		@Override
		public synchronized void onMessage(WebSocket conn, String message) {
			try {
				JSONObject in = new JSONObject(message);
				JSONObject msg = insert("chat_messages", new JSONObject().put("fromUid", conn.getAttachment())
						.put("toUid", in.getString("toUid")).put("content", in.optString("content")).put("read", "0"));
				Set<WebSocket> to = new HashSet<>(online.get(conn.<String>getAttachment()));
				if (online.containsKey(in.getString("toUid"))) {
					to.addAll(online.get(in.getString("toUid")));
				}
				for (WebSocket c : to) {
					c.send(msg.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(WebSocket conn, Exception e) {
			e.printStackTrace();
		}
	}
}
