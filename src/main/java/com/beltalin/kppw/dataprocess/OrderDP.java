/*
 * Fetches one page of the user's orders, bought through getGoodOrder or sold through getSaleOrder,
 * and flattens each JSON row into a HashMap for list display. Both methods build the same query
 * from type, optional goods_status and service_status, token and page, then read the rows from
 * data.data when the code is "1000". Every row carries id, title, status, created_at, img, name,
 * cash, cate_name and employ_type, with blanks where a type has no value; bought type-1 rows also
 * carry status_num and object_id. Other codes toast the message, and exceptions are printed with
 * the rows built so far returned.
 */
package com.beltalin.kppw.dataprocess;

import android.content.Context;
import android.widget.Toast;

import com.beltalin.kppw.bean.UserBean;
import com.beltalin.kppw.utils.ConfigInc;
import com.beltalin.kppw.utils.HttpUtils;
import com.beltalin.kppw.utils.StrFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONObject;

//<summary>
//个人中心
// </summary>    
public class OrderDP {
	/**
	 * Shared by both methods and reassigned at the start of each call.
	 */
	static FinalDb db;
	
	// 获取我买的
	public static ArrayList<HashMap<String, Object>> getGoodOrder(int type,
			int goodStatus, String serviceStatus, int page, Context context) {
		ArrayList<HashMap<String, Object>> taskList = new ArrayList<HashMap<String, Object>>();

		String urlString = ConfigInc.getServiceAdress(context)
				+ "user/myBuyGoods?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", String.valueOf(type));
		// A goodStatus of 0 means no goods-status filter, so the parameter is left out; any other
		// value is sent as decimal text.
		if (goodStatus != 0) {
			params.put("goods_status", String.valueOf(goodStatus));
		}
		// service_status is added only when StrFormat.formatStr accepts the string.
		if (StrFormat.formatStr(serviceStatus)) {
			params.put("service_status", serviceStatus);
		}
		// Runs outside the try, so with no stored user get(0) throws to the caller.
		params.put("token", users.get(0).getToken());
		params.put("page", String.valueOf(page));
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			// optString yields an empty string when message is missing, so a failure reply still
			// reaches the toast instead of throwing.
			String resMsg = jsonObject.optString("message");
			if (resCode.equals("1000")) {
				JSONObject jsondata = new JSONObject(jsonObject
						.getString("data"));
				// The rows sit one level down, in data.data.
				JSONArray jsonArray = jsondata.getJSONArray("data");
				// 判断data是否为空
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						// 创建hashmap对象，存放任务对象
						HashMap<String, Object> map = new HashMap<String, Object>();
						JSONObject itemJsonObject = jsonArray.optJSONObject(i);
						map.put("id", itemJsonObject.getString("id"));
						map.put("title", itemJsonObject.getString("title"));
						map.put("status", itemJsonObject.getString("status"));
						// Keeps the first ten characters, so "YYYY-MM-DD hh:mm:ss" becomes
						// "YYYY-MM-DD"; a shorter value throws, which ends the loop with the rows
						// built so far.
						map.put("created_at", itemJsonObject.getString(
								"created_at").substring(0, 10));
						map.put("img", itemJsonObject.getString("img"));

						if (type == 1) {
							map.put("name", "");
							// For type 1 the price is shown with its unit, so cash "50" and unit
							// "h" give "50/h"; name stays blank in bought rows.
							map.put(
									"cash",
									itemJsonObject.getString("cash") + "/"
											+ itemJsonObject.getString("unit"));
							map.put("cate_name", itemJsonObject
									.getString("cate_name"));
							map.put("status_num", itemJsonObject
									.getString("status_num"));
							map.put("object_id", itemJsonObject
									.getString("object_id"));
							map.put("employ_type", "");
						} else {
							// For other types, cate_name is blank and employ_type is filled;
							// status_num and object_id are not put.
							map.put("name", "");
							map.put("cash", itemJsonObject.getString("cash"));
							map.put("cate_name", "");
							map.put("employ_type", itemJsonObject
									.getString("employ_type"));
						}
						taskList.add(map);
					}
				}
			} else {
				Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return taskList;
	}
	// 获取我卖的
		public static ArrayList<HashMap<String, Object>> getSaleOrder(int type,
				int goodStatus, String serviceStatus, int page, Context context) {
			ArrayList<HashMap<String, Object>> taskList = new ArrayList<HashMap<String, Object>>();

			String urlString = ConfigInc.getServiceAdress(context)
					+ "user/mySaleGoods?";
			HttpUtils httpUtils = HttpUtils.getInstance();
			db = ConfigInc.getCreateDB(context);
			List<UserBean> users = db.findAll(UserBean.class);
			Map<String, String> params = new HashMap<String, String>();
			params.put("type", String.valueOf(type));
			if (goodStatus != 0) {
				params.put("goods_status", String.valueOf(goodStatus));
			}
			if (StrFormat.formatStr(serviceStatus)) {
				params.put("service_status", serviceStatus);
			}
			params.put("token", users.get(0).getToken());
			params.put("page", String.valueOf(page));
			try {
				String strJson = httpUtils.httpGet(urlString, params);
				JSONObject jsonObject = new JSONObject(strJson);
				String resCode = jsonObject.getString("code");
				String resMsg = jsonObject.optString("message");
				if (resCode.equals("1000")) {
					JSONObject jsondata = new JSONObject(jsonObject
							.getString("data"));
					// Same envelope as getGoodOrder: the rows are in data.data.
					JSONArray jsonArray = jsondata.getJSONArray("data");
					// 判断data是否为空
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							// 创建hashmap对象，存放任务对象
							HashMap<String, Object> map = new HashMap<String, Object>();
							JSONObject itemJsonObject = jsonArray.optJSONObject(i);
							map.put("id", itemJsonObject.getString("id"));
							map.put("title", itemJsonObject.getString("title"));
							map.put("status", itemJsonObject.getString("status"));
							map.put("created_at", itemJsonObject.getString(
									"created_at").substring(0, 10));
							// Sold rows take the image from avatar, while bought rows use img;
							// both end up under the img key.
							map.put("img", itemJsonObject.getString("avatar"));

							if (type == 1) {
								// For type 1 sales the buyer name comes from name, and the price
								// gets its unit appended as in getGoodOrder.
								map.put("name", itemJsonObject.getString("name"));
								map.put(
										"cash",
										itemJsonObject.getString("cash") + "/"
												+ itemJsonObject.getString("unit"));

								map.put("cate_name", itemJsonObject
										.getString("cate_name"));
								map.put("employ_type", "");
							} else {
								// For other sale types the name comes from user_name instead of
								// name.
								map.put("name", itemJsonObject.getString("user_name"));
								map.put("cash", itemJsonObject.getString("cash"));
								map.put("cate_name", "");
								map.put("employ_type", itemJsonObject
										.getString("employ_type"));
							}
							taskList.add(map);
						}
					}
				} else {
					Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return taskList;
		}
	
}
