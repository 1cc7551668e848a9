/*
 * Fetches a worker's profile from the server and turns JSON array text into lists of maps for
 * display. getWitkeyDetails sends the id, plus the first stored UserBean's token when one exists,
 * as a GET request. It then copies the fields of the returned data object into one map. getMyTag
 * and getMySuccessfulCase each parse a JSON array string into one map per element. Each method
 * catches parsing failures and returns whatever it had built, so callers get an empty or partial
 * collection rather than a parse exception.
 */
package com.beltalin.kppw.dataprocess;

import android.content.Context;
import android.widget.Toast;

import com.beltalin.kppw.bean.UserBean;
import com.beltalin.kppw.utils.ConfigInc;
import com.beltalin.kppw.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 威客数据处理类
 * 
 */

public class WitKeyDP {
	/**
	 * Static and shared by every call: each request reassigns it from ConfigInc before reading the
	 * stored users, so it holds the database for the most recent caller's Context.
	 */
	static FinalDb db;

	// 获取威客个人详情
	public static Map<String, Object> getWitkeyDetails(String strId, Context context) {
		Map<String, Object> detailList = new HashMap<String, Object>();
		String urlString = ConfigInc.getServiceAdress(context) + "user/workerDetail?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		// The token is added only when a user is stored; with none, the request carries the id
		// alone.
		if (users.size() > 0) {
			params.put("token", users.get(0).getToken());
		}
		params.put("id", strId);

		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			String resString = jsonObject.getString("code");
			// Only code 1000 fills the map; 1061 and 1062 show a toast, and any other code returns
			// the map empty with no notice.
			if (resString.equals("1000")) {
				// data is a nested object; getString yields its JSON text, which is parsed again
				// here.
				JSONObject jsonData = new JSONObject(jsonObject.getString("data"));
				// Each getString throws JSONException when its key is absent, which jumps to the
				// catch and returns only the keys stored before it.
				detailList.put("focused", jsonData.getString("focused")); // 是否关注
				detailList.put("nickname", jsonData.getString("nickname")); // 昵称
				detailList.put("avatar", jsonData.getString("avatar")); // 头像
				detailList.put("tagName", jsonData.getString("tagName")); // 标签名
				// A percent value of "98" is stored as "98%".
				detailList.put("percent", jsonData.getString("percent") + "%"); // 信誉值
				detailList.put("taskNum", jsonData.getString("taskNum")); // 交易次数
				detailList.put("speed_score", jsonData.getString("speed_score")); // 速度分
				detailList.put("attitude_score", jsonData.getString("attitude_score")); // 态度分
				detailList.put("quality_score", jsonData.getString("quality_score")); // 质量分
				detailList.put("caseInfo", jsonData.getString("caseInfo")); // 案例信息
			} else if (resString.equals("1061")) {
				Toast.makeText(context, "传送参数不能为空", Toast.LENGTH_SHORT).show();
			} else if (resString.equals("1062")) {
				Toast.makeText(context, "传送参数错误", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return detailList;
	}

	// 解析标签
	public static List<Map<String, Object>> getMyTag(String str) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			// Text that is not a JSON array throws here and leaves the list empty; a later failure
			// keeps the tags already added.
			JSONArray jsonarr = new JSONArray(str);
			for (int i = 0; i < jsonarr.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				// getString turns a non-string element such as a number into its text, so every
				// tag is stored as a String under the same key.
				map.put("tagname", jsonarr.getString(i));
				list.add(map);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	// 解析成功案例
	public static ArrayList<HashMap<String, Object>> getMySuccessfulCase(String str) {
		ArrayList<HashMap<String, Object>> allCateList = new ArrayList<HashMap<String, Object>>();
		try {
			JSONArray jsonArray = new JSONArray(str);
			for (int i = 0; i < jsonArray.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				// getJSONObject throws for a non-object element, which ends parsing with the items
				// collected so far.
				JSONObject itemJsonObject = jsonArray.getJSONObject(i);
				// A missing key in any item throws and returns the cases parsed before that item;
				// the partly filled map is not added.
				map.put("id", itemJsonObject.getString("id"));
				map.put("uid", itemJsonObject.getString("uid"));
				map.put("desc", itemJsonObject.getString("desc"));
				map.put("url", itemJsonObject.getString("url"));
				map.put("title", itemJsonObject.getString("title"));
				map.put("pic", itemJsonObject.getString("pic"));
				map.put("cate_id", itemJsonObject.getString("cate_id"));
				map.put("type", itemJsonObject.getString("type"));
				map.put("pub_uid", itemJsonObject.getString("pub_uid"));
				map.put("view_count", itemJsonObject.getString("view_count"));
				map.put("created_at", itemJsonObject.getString("created_at"));
				allCateList.add(map);
			}
			return allCateList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return allCateList;
	}

}
