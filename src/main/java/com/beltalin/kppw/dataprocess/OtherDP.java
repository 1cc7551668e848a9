/*
 * Help and feedback calls for the signed-in user. getHelpString fetches one article's content by
 * id, getUserHelp reads one page of help entries, and getUserOpinion posts feedback text. Each
 * reads the token of the first stored UserBean and treats code "1000" as success. Toasts here use
 * fixed texts rather than the server's message. The two reads treat a data value of "[]" as no
 * data.
 */
package com.beltalin.kppw.dataprocess;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.beltalin.kppw.bean.UserBean;
import com.beltalin.kppw.utils.ConfigInc;
import com.beltalin.kppw.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

//<summary>
//个人中心
// </summary>  
public class OtherDP {
	/**
	 * Shared by the three methods, each of which reassigns it before use.
	 */
	static FinalDb db;
	// 根据传入文章id获取数据
	public static String getHelpString(Context context, String articleid) {
		// Stays null unless the reply is "1000" with a non-empty data object that carries content.
		String webString = null;
		String urlString = ConfigInc.getServiceAdress(context)
				+ "article/info?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		params.put("articleid", articleid);
		try {
			// A null token is sent as the text "null".
			params.put("token", users.get(0).getToken() + "");
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			if (resCode.equals("1000")) {
				String resData = jsonObject.getString("data");
				// An empty array arrives as the text "[]", which cannot be parsed as a JSONObject,
				// so it is checked first and reported as no data.
				if (!resData.equals("[]")) {
					JSONObject jsondata = new JSONObject(resData);
					webString = jsondata.getString("content");
				} else {
					Toast.makeText(context, "无数据", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "请求异常", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return webString;
	}

	// 帮助中心列表
	public static ArrayList<HashMap<String, Object>> getUserHelp(int page,
			Context context) {
		ArrayList<HashMap<String, Object>> taskList = new ArrayList<HashMap<String, Object>>();
		String urlString = ConfigInc.getServiceAdress(context)
				+ "user/helpCenter?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		// The page number is sent as decimal text.
		params.put("page", page + "");
		// Runs outside the try, so with no stored user get(0) throws to the caller.
		params.put("token", users.get(0).getToken() + "");
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			if (resCode.equals("1000")) {
				String resData = jsonObject.getString("data");
				// "No data" is shown in two cases: data equal to "[]", or an object whose data
				// array has no rows.
				if (!resData.equals("[]")) {
					JSONObject jsondata = new JSONObject(resData);
					JSONArray jsonArray = jsondata.getJSONArray("data");
					// 判断data是否为空
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							// 创建hashmap对象，存放任务对象
							HashMap<String, Object> map = new HashMap<String, Object>();
							JSONObject itemJsonObject = jsonArray.optJSONObject(i);
							// Each help entry keeps only its title and content.
							map.put("title", itemJsonObject.getString("title"));
							map.put("content", itemJsonObject
									.getString("content"));
							taskList.add(map);
						}
					} else {
						Toast.makeText(context, "无数据", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "无数据", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "请求异常", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return taskList;
	}

	// 提交意见反馈
	public static ArrayList<HashMap<String, Object>> getUserOpinion(
			String strDesc, Context context) {
		ArrayList<HashMap<String, Object>> taskList = new ArrayList<HashMap<String, Object>>();

		String urlString = ConfigInc.getServiceAdress(context)
				+ "user/feedbackInfo";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		// Sent as form name-value pairs through executeRequest, not through the GET and multipart
		// helpers used elsewhere.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("desc", strDesc));
		params.add(new BasicNameValuePair("token", users.get(0).getToken()));
		try {
			String strJson = httpUtils.executeRequest(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			// Logs the raw reply under the tag "aaa" before branching on the code.
			Log.i("aaa", strJson);
			// On "1000" the context is cast to Activity and finished; "1001" and "1060" show their
			// own messages, and any other code shows nothing.
			if (resCode.equals("1000")) {
				Toast.makeText(context, "反馈意见提交成功", Toast.LENGTH_SHORT).show();
				((Activity) context).finish();
			} else if (resCode.equals("1001")) {
				Toast.makeText(context, "输入信息有误", Toast.LENGTH_SHORT).show();
			} else if (resCode.equals("1060")) {
				Toast.makeText(context, "反馈意见提交失败", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return taskList;

	}
}
