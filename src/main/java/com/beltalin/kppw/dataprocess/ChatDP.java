/*
 * Reads and writes chat data: messages are fetched from the server into the local Msg table, while
 * read marks and follow status stay on the server. Each public method first loads the local
 * database into the shared static db and reads the first UserBean row for its token, so a user row
 * must exist before any call. getConversation uses db without loading it, so it relies on its
 * caller having set db. Errors inside the try blocks are printed and leave a default return value.
 */
package com.beltalin.kppw.dataprocess;

import android.content.Context;

import com.beltalin.kppw.bean.Msg;
import com.beltalin.kppw.bean.UserBean;
import com.beltalin.kppw.utils.ConfigInc;
import com.beltalin.kppw.utils.DateUtil;
import com.beltalin.kppw.utils.HttpUtils;
import com.beltalin.kppw.utils.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.FinalDb;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊天数据处理类：聊天记录保存在本地数据库（Msg），关注关系在服务器
 */
public class ChatDP {

	/**
	 * All methods share this field, and each call reassigns it.
	 */
	static FinalDb db;
	// 每次加载的历史消息条数
	static final int PAGE_SIZE = 10;

	// 把和对方的消息标记为已读
	public static void readMsg(Context context, String toUid) {
		String urlString = ConfigInc.getServiceAdress(context) + "user/readMessage";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", users.get(0).getToken()));
		params.add(new BasicNameValuePair("uid", toUid));
		try {
			// The response is ignored, and the caller gets no result either way.
			httpUtils.executeRequest(urlString, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 下载服务器上和对方的消息，本地没有的存入数据库
	public static void downloadNewMsg(Context context, String toUid) {
		String urlString = ConfigInc.getServiceAdress(context) + "user/chatHistory?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		String myUid = users.get(0).getUid();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", users.get(0).getToken());
		params.put("uid", toUid);
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			// Only code "1000" counts as success, and any other code leaves the local table
			// unchanged.
			if (jsonObject.getString("code").equals("1000")) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				// 已保存的消息按 发送者+接收者+时间+内容 识别
				Set<String> stored = new HashSet<String>();
				for (Msg msg : getConversation(myUid, toUid)) {
					stored.add(key(msg));
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					Msg msg = JsonUtil.fromJson(jsonArray.optJSONObject(i).toString(), Msg.class);
					// add returns false for a key already in the set. This skips both messages
					// stored earlier and repeats within the same response.
					if (stored.add(key(msg))) {
						// Tags the row with the local uid before saving.
						msg.setByUserId(myUid);
						db.save(msg);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 本地聊天记录：lastId 为 null 时取最新一页，否则取 lastId 那条之前的一页，按时间早的在前
	public static List<Msg> getHistoryMsg(Context context, String myUid, String toUid, Integer lastId) {
		db = ConfigInc.getCreateDB(context);
		List<Msg> msgs = getConversation(myUid, toUid);
		int end = msgs.size();
		// Searches the sorted conversation for lastId. An id that isn't found leaves end at the
		// size, which gives the newest page.
		if (lastId != null) {
			end = 0;
			while (end < msgs.size() && msgs.get(end).getId() != lastId) {
				end++;
			}
		}
		// With 25 messages and lastId null, end is 25 and the page holds indexes 15 to 24. With
		// lastId at index 12 the page is 2 to 11, and at index 3 it is 0 to 2. The copy detaches
		// the page from the full list.
		return new ArrayList<Msg>(msgs.subList(Math.max(0, end - PAGE_SIZE), end));
	}

	// 是否已关注对方，已关注时返回 "已关注"
	public static String getAttentionByUid(Context context, String nickname) {
		// This default is returned when the request throws or the status is not "1". A code other
		// than "1000" returns the server's message instead.
		String res = "未关注";
		String urlString = ConfigInc.getServiceAdress(context) + "user/attentionStatus?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", users.get(0).getToken());
		params.put("nickname", nickname);
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			if (jsonObject.getString("code").equals("1000")) {
				JSONObject jsondata = new JSONObject(jsonObject.getString("data"));
				if (jsondata.getString("status").equals("1")) {
					res = "已关注";
				}
			} else {
				res = jsonObject.getString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	// 关注对方，成功返回 "success"，否则返回错误信息
	public static String addAttention(Context context, String toUid) {
		return postAttention(context, "user/addAttention", toUid);
	}

	// 取消关注对方，成功返回 "success"，否则返回错误信息
	public static String deleteAttention(Context context, String toUid) {
		return postAttention(context, "user/delAttention", toUid);
	}

	/**
	 * Shared body of follow and unfollow: posts the token and the other user's uid to path.
	 * Returns "success", the server's message, or "请求异常" when anything throws.
	 */
	private static String postAttention(Context context, String path, String toUid) {
		String res = "请求异常";
		String urlString = ConfigInc.getServiceAdress(context) + path;
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", users.get(0).getToken()));
		params.add(new BasicNameValuePair("uid", toUid));
		try {
			String strJson = httpUtils.executeRequest(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			if (jsonObject.getString("code").equals("1000")) {
				res = "success";
			} else {
				res = jsonObject.getString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	// 本地保存的双方消息，按消息时间（created_at）排列
	private static List<Msg> getConversation(String myUid, String toUid) {
		List<Msg> msgs = new ArrayList<Msg>();
		// Loads every stored message and filters in memory, keeping both directions between the
		// two users.
		for (Msg msg : db.findAll(Msg.class)) {
			if ((myUid.equals(msg.getFromUid()) && toUid.equals(msg.getToUid()))
					|| (toUid.equals(msg.getFromUid()) && myUid.equals(msg.getToUid()))) {
				msgs.add(msg);
			}
		}
		Collections.sort(msgs, new Comparator<Msg>() {
			@Override
			public int compare(Msg msg, Msg t1) {
				// The order comes from DateUtil.compareTime on the created_at strings.
				return DateUtil.compareTime(msg.getCreated_at(), t1.getCreated_at());
			}
		});
		return msgs;
	}

	private static String key(Msg msg) {
		// Joining with "|" turns four fields into one set key, so messages equal in sender,
		// receiver, time and content count as one.
		return msg.getFromUid() + "|" + msg.getToUid() + "|" + msg.getCreated_at() + "|" + msg.getContent();
	}
}
