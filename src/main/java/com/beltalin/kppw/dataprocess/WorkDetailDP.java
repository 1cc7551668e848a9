/*
 * Loads a goods item for display with three GET calls on the shop endpoints, each sending the
 * shopId argument as id together with the type and no token. They return the summary fields, the
 * description text and one page of reviews. The first two return a flat string map. The review
 * call returns one map per review and copies the good, middle and bad totals into every row. A
 * reply code other than 1000 shows the server message in a toast, and an exception is printed and
 * yields the data gathered so far.
 */
package com.beltalin.kppw.dataprocess;

import android.content.Context;
import android.widget.Toast;

import com.beltalin.kppw.utils.ConfigInc;
import com.beltalin.kppw.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务数据处理类
 *
 */
public class WorkDetailDP {
	
	// 获取服务详情
		public static Map<String, String> getWorkDetails(String type,String shopId,
				Context context) {
			Map<String, String> resMap = new HashMap<String, String>();
			String urlString = ConfigInc.getServiceAdress(context)
					+ "shop/goodContent?";
			HttpUtils httpUtils = HttpUtils.getInstance();
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", shopId);
			params.put("type", type);
	

			try {
				String strJson = httpUtils.httpGet(urlString, params);
				JSONObject jsonObject = new JSONObject(strJson);
				String resCode = jsonObject.getString("code");
				String resMsg = jsonObject.getString("message");
				if (resCode.equals("1000")) {
					JSONObject jsondata = new JSONObject(jsonObject.getString("data"));
					resMap.put("id", jsondata.getString("id"));
					resMap.put("shop_id", jsondata.getString("shop_id"));
					resMap.put("title", jsondata.getString("title"));
					// cash and unit form one display string, for example "50" and "piece" give "￥
					// 50/piece".
					resMap.put("cash", "￥ "+jsondata.getString("cash")+"/"
							+jsondata.getString("unit"));
					resMap.put("cover", jsondata.getString("cover"));
					resMap.put("sales_num", jsondata.getString("sales_num"));
					resMap.put("comments_num", jsondata.getString("comments_num"));
					resMap.put("good_comment", jsondata.getString("good_comment"));
					resMap.put("uid", jsondata.getString("uid"));
					// percent is kept as sent, without the "%" suffix that WitKeyDP adds.
					resMap.put("percent", jsondata.getString("percent"));
					resMap.put("city_name", jsondata.getString("city_name"));
					resMap.put("username", jsondata.getString("username"));
					resMap.put("speed_score", jsondata.getString("speed_score"));
					resMap.put("quality_score", jsondata.getString("quality_score"));
					resMap.put("attitude_score", jsondata.getString("attitude_score"));

				} else {
					// On failure the map is returned empty, so callers can test isEmpty before
					// filling views.
					Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resMap;
		}
		
		// 获取服务内容
				public static Map<String, String> getWorkContent(String type,String shopId,
						Context context) {
					Map<String, String> resMap = new HashMap<String, String>();
					String urlString = ConfigInc.getServiceAdress(context)
							+ "shop/goodDetail?";
					HttpUtils httpUtils = HttpUtils.getInstance();
					Map<String, String> params = new HashMap<String, String>();
					params.put("id", shopId);
					params.put("type", type);
			

					try {
						String strJson = httpUtils.httpGet(urlString, params);
						JSONObject jsonObject = new JSONObject(strJson);
						String resCode = jsonObject.getString("code");
						String resMsg = jsonObject.getString("message");
						if (resCode.equals("1000")) {
							JSONObject jsondata = new JSONObject(jsonObject.getString("data"));
							resMap.put("id", jsondata.getString("id"));
							resMap.put("shop_id", jsondata.getString("shop_id"));
							resMap.put("uid", jsondata.getString("uid"));
							// Only four fields are read; the long description is in desc.
							resMap.put("desc", jsondata.getString("desc"));

						} else {
							Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return resMap;
				}
		
				// 获取服务评价
				public static ArrayList<HashMap<String, Object>> getWorkEvsluate(String type,String shopId,int intSorts,int page,
						Context context) {
					ArrayList<HashMap<String, Object>> taskList = new ArrayList<HashMap<String, Object>>();
					String urlString = ConfigInc.getServiceAdress(context)
							+ "shop/goodComment?";
					HttpUtils httpUtils = HttpUtils.getInstance();
					Map<String, String> params = new HashMap<String, String>();
					params.put("id", shopId);
					params.put("type", type);
					// sorts is added only when positive; 0 or a negative value leaves the
					// parameter out.
					if (intSorts>0) {
						params.put("sorts", intSorts+"");
					}
					// page is sent as text; no bounds are applied here.
					params.put("page", page+"");

					try {
						String strJson = httpUtils.httpGet(urlString, params);
						JSONObject jsonObject = new JSONObject(strJson);
						String resCode = jsonObject.getString("code");
						String resMsg = jsonObject.getString("message");
						// data is read before the code check, so a failure reply without data
						// throws, skipping the toast and returning an empty list.
						String resData = jsonObject.getString("data");
						JSONObject jsondata;
						if (resCode.equals("1000")) {
							jsondata = new JSONObject(resData);
							// An empty review set arrives as the text "[]" rather than an object;
							// checking for it keeps the list empty instead of failing to parse an
							// array as a JSONObject.
							if (!jsondata.getString("commentInfo").equals("[]")
									) {
								JSONObject jsonInfo = new JSONObject(jsondata.getString("commentInfo"));
								JSONArray jsonArray = jsonInfo.getJSONArray("data");
								if (jsonArray.length() > 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										HashMap<String, Object> map = new HashMap<String, Object>();
										// optJSONObject gives null for a non-object element, so
										// the next getString throws NullPointerException, which
										// the catch turns into a return of the rows added so far.
										JSONObject itemJsonObject = jsonArray.optJSONObject(i);
										map.put("id", itemJsonObject.getString("id"));
										map.put("uid", itemJsonObject.getString("uid"));
										map.put("comment_desc", itemJsonObject.getString("comment_desc"));
										// Only the first ten characters are kept; a shorter
										// created_at throws StringIndexOutOfBoundsException and
										// ends the loop the same way.
										map.put("created_at", itemJsonObject.getString("created_at").substring(0,10));
										map.put("name", itemJsonObject.getString("name"));
										map.put("avatar", itemJsonObject.getString("avatar"));
										map.put("total_score", itemJsonObject.getString("total_score"));
										map.put("cash", "￥ "+ itemJsonObject.getString("cash")+"/"+itemJsonObject.getString("unit"));
										// The totals come from the outer data, not the review, so
										// every row repeats them; with no rows they are not
										// returned at all.
										map.put("good_num", jsondata.getString("good_num"));
										map.put("middle_num", jsondata.getString("middle_num"));
										map.put("bad_num", jsondata.getString("bad_num"));
										
										
										taskList.add(map);
									}
								}

							}
							// Success returns here, even when no rows were added.
							return taskList;
						} else {
							Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return taskList;
				}

}
