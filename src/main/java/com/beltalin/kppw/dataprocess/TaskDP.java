/*
 * Wraps the task-related server endpoints and turns their JSON replies into plain maps and lists
 * for the screens. Most calls build a URL from ConfigInc.getServiceAdress plus a path, take the
 * token of the first UserBean row in the FinalDb, and send it through the HttpUtils singleton as
 * GET parameters, a multipart body or name/value pairs. A reply whose "code" is "1000" counts as
 * success; other codes give an empty result, null, 0 or a toast. Failures inside each method's try
 * block are printed and swallowed, so callers get whatever was collected before the failure.
 * getAttachment and getWorkInfo only parse strings the caller already holds.
 */
package com.beltalin.kppw.dataprocess;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.beltalin.kppw.activity.TaskBill;
import com.beltalin.kppw.bean.UserBean;
import com.beltalin.kppw.eventbean.TestEvent;
import com.beltalin.kppw.utils.ConfigInc;
import com.beltalin.kppw.utils.HttpUtils;
import com.beltalin.kppw.utils.SaveSet;
import com.beltalin.kppw.utils.StrFormat;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskDP {
	static Intent intent;

	/**
	 * Shared by every method that reads the stored user, and each of them reassigns it from
	 * ConfigInc.getCreateDB(c) before use, so no method depends on a value left by an earlier
	 * call.
	 */
	static FinalDb db;

	// 首页热点任务
	public static ArrayList<HashMap<String, Object>> getIndexTask(Context c) {
		// Fetches hot tasks without sending a token and reads the "data" array straight from the
		// top-level reply, unlike the paged lists below, which nest it one level deeper. A code
		// other than "1000" leaves the returned list empty.
		ArrayList<HashMap<String, Object>> taskList = new ArrayList<HashMap<String, Object>>();
		String urlString = ConfigInc.getServiceAdress(c) + "task/hotTask";

		HttpUtils httpUtils = HttpUtils.getInstance();
		try {
			String strJson = httpUtils.httpGet(urlString);
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			if (resCode.equals("1000")) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					JSONObject itemJsonObject = jsonArray.optJSONObject(i);
					// getString throws when any field is missing, which abandons the whole list at
					// the first bad item; earlier items stay in taskList.
					map.put("id", itemJsonObject.getString("id"));
					map.put("title", itemJsonObject.getString("title"));
					map.put("bounty", itemJsonObject.getString("bounty"));
					// Keeps only the first 10 characters, so a value shaped like "yyyy-MM-dd
					// HH:mm:ss" becomes "yyyy-MM-dd"; a shorter value throws and ends the loop.
					map.put("created_at", itemJsonObject.getString("created_at").substring(0, 10));
					map.put("view_count", itemJsonObject.getString("view_count"));
					map.put("delivery_count", itemJsonObject.getString("delivery_count"));
					map.put("cate_name", itemJsonObject.getString("name"));

					taskList.add(map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return taskList;
	}

	//标签任务
	public static ArrayList<HashMap<String, Object>> getTask(String cateId,
			int tpye, int page, String strName, Context c) {
		ArrayList<HashMap<String, Object>> taskList = new ArrayList<HashMap<String, Object>>();
		String urlString = ConfigInc.getServiceAdress(c) + "tasks?";

		HttpUtils httpUtils = HttpUtils.getInstance();

		Map<String, String> params = new HashMap<String, String>();
		// The district filter joins the saved province, city and district with "_", for example
		// "P_C_D". A missing setting joins whatever SaveSet.get returns for it.
		String location = SaveSet.get(c, "province");

		 location+="_"+SaveSet.get(c, "city");
		 location+="_"+SaveSet.get(c, "district");
		params.put("page", page + "");
		 params.put("district", location);

		// At most one filter goes out besides page and district. cateId wins when
		// StrFormat.formatStr accepts it, otherwise a non-zero type, otherwise the name when
		// formatStr accepts it. Type 0 therefore means "no type filter".
		if (StrFormat.formatStr(cateId)) {
			params.put("cate_id", cateId);
		} else {
			if (tpye != 0) {
				params.put("type", tpye + "");
			} else {
				if (StrFormat.formatStr(strName)) {
					params.put("taskName", strName);
				}
			}
		}
		db = ConfigInc.getCreateDB(c);
		try {
			// This lookup sits inside the try, so with no stored user the get(0) failure is caught
			// and an empty list is returned. In most methods below, the same lookup sits outside
			// the try and the exception reaches the caller.
			params.put("token", db.findAll(UserBean.class).get(0).getToken());
			String strJson = httpUtils.httpGet(urlString, params);
			 Log.i("aaa", strJson);
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			// The nested data object is parsed before the code is checked. A reply without a
			// parseable "data" therefore ends in the catch, and the message is logged only when
			// that parse succeeds.
			String resData=jsonObject.getString("data");
			JSONObject jsondata=new JSONObject(resData);
			Log.i("aaa", jsondata.toString());
			String province=SaveSet.get(c, "province");
			String city=SaveSet.get(c, "city");
			String distric=SaveSet.get(c, "district");
			if (resCode.equals("1000")) {
				JSONArray jsonArray = jsondata.getJSONArray("data");
				if (jsonArray.length() > 0) {

					for (int i = 0; i < jsonArray.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						JSONObject itemJsonObject = jsonArray.optJSONObject(i);
						map.put("id", itemJsonObject.getString("id"));
						map.put("title", itemJsonObject.getString("title"));
						map.put("bounty", itemJsonObject.getString("bounty"));
						map.put("desc", itemJsonObject.getString("desc"));
						map.put("worker_num",
								itemJsonObject.getString("worker_num"));
						map.put("district",
								itemJsonObject.getString("district"));
						map.put("type_id", itemJsonObject.getString("type_id"));
						map.put("picture", itemJsonObject.getString("picture"));
						taskList.add(map);
					}
				}

			} else {
				Log.i("aaa",jsonObject.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return taskList;
	}

	// 任务详情
	public static Map<String, String> getTaskDetails(String taskid, Context c) {
		// Loads one task into a flat string map. An empty map means the request failed or a field
		// was missing, because the try is left at the first missing key.
		Map<String, String> resMap = new HashMap<String, String>();
		String urlString = ConfigInc.getServiceAdress(c) + "myTask/detail?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(c);
		List<UserBean> users = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", taskid);
		// Unlike the list methods, a missing user only drops the token parameter here instead of
		// throwing.
		if (users.size() > 0) {
			params.put("token", users.get(0).getToken() + "");
		}

		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			Log.i("aaa", jsonObject.toString());
			if (resCode.equals("1000")) {
				// The data value is read as text and parsed again, which works whether the server
				// sends an object or its JSON string. workInfo and attachment stay as raw JSON
				// text for getWorkInfo and getAttachment to parse later.
				JSONObject jsondata = new JSONObject(jsonObject.getString("data"));
				resMap.put("id", jsondata.getString("id"));
				resMap.put("focused", jsondata.getString("focused"));
				resMap.put("title", jsondata.getString("title"));
				resMap.put("desc", jsondata.getString("desc"));
				resMap.put("view_count",jsondata.getString("view_count"));
				resMap.put("delivery_count",jsondata.getString("delivery_count"));
				// Display-ready amount: a show_cash of "500" is stored as "￥ 500".
				resMap.put("show_cash","￥ "+jsondata.getString("show_cash"));
				resMap.put("begin_at", jsondata.getString("begin_at"));
				resMap.put("avatar", jsondata.getString("avatar"));
				resMap.put("remaining",String.valueOf(TestData.remainingDay(jsondata.getString("begin_at"))));
				resMap.put("status", jsondata.getString("status"));
				// The numeric status is used as an index into TestData.strStatus. A non-numeric
				// status or one past the array's end throws and abandons the rest of the map.
				resMap.put("status_name",TestData.strStatus[Integer.valueOf(jsondata.getString("status"))]);
				resMap.put("phone", jsondata.getString("phone"));
				resMap.put("uid", jsondata.getString("uid"));
				resMap.put("username", jsondata.getString("name"));
				resMap.put("attachment", jsondata.getString("attachment"));
				resMap.put("workInfo", jsondata.getString("workInfo"));
				resMap.put("worker_num",jsondata.getString("worker_num"));
				resMap.put("bidnum",jsondata.getString("bidnum"));
				resMap.put("picture",jsondata.getString("picture"));
				resMap.put("type_id",jsondata.getString("type_id"));
			} else {
				Toast.makeText(c, "请求异常", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return resMap;
	}

	// 任务附件
	public static ArrayList<HashMap<String, Object>> getAttachment(String res) {
		// Parses an attachment reply the caller already holds, without any network call. Each
		// item's "url" is kept as a JSONArray, not a string, so readers must cast it. Only
		// JSONException is caught here.
		ArrayList<HashMap<String, Object>> attachmentList = new ArrayList<HashMap<String, Object>>();
		JSONArray jsonArray;
		try {
			JSONObject jsonObject = new JSONObject(res);
			jsonArray = jsonObject.getJSONArray("");
			for (int i = 0; i < jsonArray.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				JSONObject itemJsonObject = jsonArray.optJSONObject(i);
				map.put("id", itemJsonObject.getString("id"));
				map.put("url", itemJsonObject.getJSONArray("url"));
				map.put("name", itemJsonObject.getString("name"));
				map.put("status", itemJsonObject.getString("status"));
				attachmentList.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return attachmentList;
	}

	// 作品列表
	public static ArrayList<HashMap<String, Object>> getWorkInfo(String workInfo) {
		// Parses a JSON array of submitted works into one map per entry. A string that is not a
		// JSON array, or an item missing any of the eleven keys, ends the loop with the entries
		// read so far.
		ArrayList<HashMap<String, Object>> workList = new ArrayList<HashMap<String, Object>>();
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(workInfo);
			for (int i = 0; i < jsonArray.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				JSONObject itemJsonObject = jsonArray.optJSONObject(i);
				map.put("id", itemJsonObject.getString("id"));
				map.put("uid", itemJsonObject.getString("uid"));
				map.put("desc", itemJsonObject.getString("desc"));
				map.put("status", itemJsonObject.getString("status"));
				map.put("nickname", itemJsonObject.getString("nickname"));
				map.put("avatar", itemJsonObject.getString("avatar"));
				map.put("percent", itemJsonObject.getString("percent"));
				map.put("onetime", itemJsonObject.getString("onetime"));
				map.put("twotime", itemJsonObject.getString("twotime"));
				map.put("threetime", itemJsonObject.getString("threetime"));
				map.put("agreeStatus", itemJsonObject.getString("agreeStatus"));

				workList.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return workList;
	}

	// 我的-发布的任务
	public static ArrayList<HashMap<String, Object>> getGoodTask(int taskstatus,
			int page, Context c) {
		// Lists the current user's published tasks one page at a time. A taskstatus of 0 sends no
		// status filter, so the server's unfiltered list comes back. The token lookup runs outside
		// the try, so with no stored user the exception reaches the caller.
		ArrayList<HashMap<String, Object>> taskList = new ArrayList<HashMap<String, Object>>();
		String urlString = ConfigInc.getServiceAdress(c) + "myTask/index?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(c);
		List<UserBean> users = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		if (taskstatus != 0) {
			params.put("status", taskstatus + "");
		}
		params.put("token", users.get(0).getToken());
		params.put("page", page + "");
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			Log.i("aaa", strJson);
			if (resCode.equals("1000")) {

				JSONObject jsondata =new JSONObject(jsonObject.getString("data"));
				JSONArray jsonArray = jsondata.getJSONArray("data");

				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						JSONObject itemJsonObject = jsonArray.optJSONObject(i);
						map.put("id", itemJsonObject.getString("id"));
						map.put("title", itemJsonObject.getString("title"));
						Log.i("aaa", itemJsonObject.getString("title"));
						map.put("desc", itemJsonObject.getString("desc"));
						map.put("status", itemJsonObject.getString("status"));
						map.put("uid", itemJsonObject.getString("uid"));
						map.put("type_id",itemJsonObject.getString("type_id"));
						// The server's show_cash goes under "bounty", the key getIndexTask and
						// getTask use for the amount.
						map.put("bounty", itemJsonObject.getString("show_cash"));
						taskList.add(map);
					}
				} else {
					// An empty page shows a toast and still returns the empty list, so a pager
					// reaching the end shows this message on each further load.
					Toast.makeText(c, "无数据", Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(c, "请求异常", Toast.LENGTH_SHORT).show();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return taskList;
	}

	// 我的-审核
	public static ArrayList<HashMap<String, Object>> getShenheTask(
			int taskstatus, int page, Context c) {
		// Same request and paging rules as getGoodTask, against the review endpoint. Each item
		// omits uid and keeps show_cash under "bounty".
		ArrayList<HashMap<String, Object>> taskList = new ArrayList<HashMap<String, Object>>();
		String urlString = ConfigInc.getServiceAdress(c) + "task/review?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(c);
		List<UserBean> users = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		if (taskstatus != 0) {
			params.put("status", taskstatus + "");
		}
		params.put("token", users.get(0).getToken());
		params.put("page", page + "");
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			Log.i("aaa", strJson);
			if (resCode.equals("1000")) {

				JSONObject jsondata =new JSONObject(jsonObject.getString("data"));
				JSONArray jsonArray = jsondata.getJSONArray("data");

				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						JSONObject itemJsonObject = jsonArray.optJSONObject(i);
						map.put("id", itemJsonObject.getString("id"));
						map.put("title", itemJsonObject.getString("title"));
						map.put("desc", itemJsonObject.getString("desc"));
						map.put("status", itemJsonObject.getString("status"));
						map.put("type_id",itemJsonObject.getString("type_id"));
						map.put("bounty", itemJsonObject.getString("show_cash"));
						taskList.add(map);
					}
				} else {
					Toast.makeText(c, "无数据", Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(c, "请求异常", Toast.LENGTH_SHORT).show();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return taskList;
	}

	// 我的-威客任务，个人
	public static ArrayList<HashMap<String, Object>> getWitkeyTask(
			int taskstatus, int page, Context c) {
		ArrayList<HashMap<String, Object>> taskList = new ArrayList<HashMap<String, Object>>();
		// Tasks the user has accepted, with the same status-0 and paging rules as getGoodTask but
		// only id, title, amount and type per item.
		String urlString = ConfigInc.getServiceAdress(c) + "myTask/myAccept?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(c);
		List<UserBean> users = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		if (taskstatus != 0) {
			params.put("status", taskstatus + "");
		}
		params.put("token", users.get(0).getToken());
		params.put("page", page + "");
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			Log.i("aaa", strJson);
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			if (resCode.equals("1000")) {

				JSONObject jsondata = new JSONObject(jsonObject.getString("data"));
				JSONArray jsonArray = jsondata.getJSONArray("data");

				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						JSONObject itemJsonObject = jsonArray.optJSONObject(i);
						map.put("id", itemJsonObject.getString("id"));
						map.put("title", itemJsonObject.getString("title"));
						map.put("bounty", itemJsonObject.getString("show_cash"));
						map.put("type_id", itemJsonObject.getString("type_id"));
						taskList.add(map);
					}
				} else {
					Toast.makeText(c, "无数据", Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(c, "请求异常", Toast.LENGTH_SHORT).show();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return taskList;
	}

	// 个人-任务- 发布任务
	public static String creationTask(String id, String strTitle,
			String strDesc, String strBounty, String strWorkerNum,
			String strCity, String strFileId,String type, Context c) {
		// Turns the comma-separated region into the "_" form the other calls send, for example
		// "P,C," becomes "P_C_" and then "P_C" after the trim below. An empty strCity makes
		// charAt(-1) throw inside the try, so nothing is posted and null is returned.
		String strDistrict=strCity.replaceAll(",", "_");
		String strid = null;
		String urlString = ConfigInc.getServiceAdress(c) + "myTask/createTask";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(c);
		List<UserBean> users = db.findAll(UserBean.class);
		MultipartEntity multipart = new MultipartEntity();
		try {
			multipart.addPart("id", new StringBody(id, Charset.forName("UTF-8")));
			multipart.addPart("title", new StringBody(strTitle, Charset.forName("UTF-8")));
			multipart.addPart("desc", new StringBody(strDesc, Charset.forName("UTF-8")));
			multipart.addPart("bounty", new StringBody(strBounty, Charset.forName("UTF-8")));
			multipart.addPart("worker_num", new StringBody(strWorkerNum, Charset.forName("UTF-8")));
			// 去掉末尾多余的分隔符
			if(strDistrict.charAt(strDistrict.length()-1) == '_'){  
				strDistrict = strDistrict.substring(0, strDistrict.length()-1);  
			}  
			multipart.addPart("district", new StringBody(strDistrict, Charset.forName("UTF-8")));
			// The stored user is looked up before the try, but get(0) only runs here inside it, so
			// with no user the method returns null.
			multipart.addPart("token", new StringBody(users.get(0).getToken(), Charset.forName("UTF-8")));
			if(strFileId!=null){
				// Same single trailing "_" trim as for the district. A null strFileId skips the
				// trim and reaches StringBody as null; an empty one is sent as it is.
				if(strFileId.endsWith("_")){                  
					strFileId = strFileId.substring(0, strFileId.length()-1);                  
				}
			}
			multipart.addPart("picture", new StringBody(strFileId, Charset.forName("UTF-8")));
			multipart.addPart("type_id", new StringBody(type, Charset.forName("UTF-8")));  
			// Every field goes out as a UTF-8 text part of one multipart POST.
			String strJson = httpUtils.httpPost(urlString, multipart);
			JSONObject jsonObject = new JSONObject(strJson);
			if (jsonObject.getString("code").equals("1000")) {
				Toast.makeText(c, "发布成功", Toast.LENGTH_SHORT).show();
				// The new task's id is returned only on code "1000". On any other code the
				// server's message is toasted and null comes back, as it also does on any
				// exception.
				strid = jsonObject.getJSONObject("data").getString("id");
			} else {
				String resMsg = jsonObject.getString("message");
				Toast.makeText(c, resMsg, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return strid;
	}

	// 任务草稿箱
	public static ArrayList<HashMap<String, Object>> getTaskDraft(int page,
			Context c) {
		// Draft (unpublished) tasks for the current user, one page per call. begin_at and
		// delivery_deadline are cut to their first 10 characters, so either one shorter than that
		// stops the loop.
		ArrayList<HashMap<String, Object>> taskList = new ArrayList<HashMap<String, Object>>();
		String urlString = ConfigInc.getServiceAdress(c) + "noPubTask?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(c);
		List<UserBean> users = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", page + "");
		params.put("token", users.get(0).getToken()+"");

		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			if (resCode.equals("1000")) {
				String resData = jsonObject.getString("data");
				JSONObject jsondata = new JSONObject(resData);
				JSONArray jsonArray = jsondata.getJSONArray("data");

				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						JSONObject itemJsonObject = jsonArray.optJSONObject(i);
						map.put("id", itemJsonObject.getString("id"));
						map.put("title", itemJsonObject.getString("title"));
						map.put("desc", itemJsonObject.getString("desc"));
						map.put("cate_id", itemJsonObject.getString("cate_id"));
						map.put("bounty", itemJsonObject.getString("bounty"));
						map.put("phone", itemJsonObject.getString("phone"));
						map.put("worker_num",
								itemJsonObject.getString("worker_num"));
						map.put("province",
								itemJsonObject.getString("province"));
						map.put("city", itemJsonObject.getString("city"));
						map.put("cate_id", itemJsonObject.getString("cate_id"));
						map.put("cate_name",
								itemJsonObject.getString("cate_name"));
						map.put("begin_at", itemJsonObject.getString("begin_at")
								.substring(0, 10));
						map.put("view_count",
								itemJsonObject.getString("view_count"));
						map.put("delivery_deadline",
								itemJsonObject.getString("delivery_deadline")
										.substring(0, 10));
						taskList.add(map);
					}
				} else {
					Toast.makeText(c, "无数据", Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(c, "请求异常", Toast.LENGTH_SHORT).show();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return taskList;
	}

	// 我的关注
	public static ArrayList<HashMap<String, Object>> getMyFocus(int page,
			Context c) {
		// The user's followed tasks. Each item keeps focus_id beside the task id, and the server's
		// category_name is stored as cate_name to match the key getIndexTask uses.
		ArrayList<HashMap<String, Object>> taskList = new ArrayList<HashMap<String, Object>>();
		String urlString = ConfigInc.getServiceAdress(c) + "user/myfocus?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(c);
		List<UserBean> users = db.findAll(UserBean.class);

		Map<String, String> params = new HashMap<String, String>();
		params.put("page", page + "");
		params.put("token", users.get(0).getToken());
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			// The nested data is parsed before the code check. A failure reply without that
			// structure lands in the catch without a toast, and the "请求异常" toast shows only when
			// the structure parses but the code differs.
			JSONObject jsondata = new JSONObject(jsonObject.getString("data"));
			JSONArray jsonArray = jsondata.getJSONArray("data");
			if (resCode.equals("1000")) {

				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						JSONObject itemJsonObject = jsonArray.optJSONObject(i);
						map.put("focus_id", itemJsonObject.getString("focus_id"));
						map.put("id", itemJsonObject.getString("id"));
						map.put("title", itemJsonObject.getString("title"));
						map.put("bounty", itemJsonObject.getString("bounty"));
						map.put("created_at", itemJsonObject.getString("created_at").substring(0,10));
						map.put("view_count", itemJsonObject.getString("view_count"));
						map.put("delivery_count",itemJsonObject.getString("delivery_count"));
						map.put("cate_name", itemJsonObject.getString("category_name"));

						taskList.add(map);
					}
				} else {
					Toast.makeText(c, "无数据", Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(c, "请求异常", Toast.LENGTH_SHORT).show();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return taskList;

	}

	// 添加任务关注
	public static int addTaskFocus(String tasId, Context c) {
		// Returns the server's code as an int, for example 1000 for success. 0 means no usable
		// reply, because a network, JSON or number-parse failure leaves the initial value.
		int intResult = 0;
		String urlString = ConfigInc.getServiceAdress(c) + "user/addFocus?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(c);
		List<UserBean> users = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();

		params.put("task_id", tasId + "");
		params.put("token", users.get(0).getToken() + "");
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			intResult = Integer.valueOf(jsonObject.getString("code"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return intResult;
	}

	// 删除任务关注
	public static int delTaskFocus(String tasId, Context c) {
		int intResult = 0;
		// Removal goes through executeRequest with name/value pairs rather than httpGet. The task
		// is sent as "id", not "task_id", and the same int code convention as addTaskFocus
		// applies.
		String urlString = ConfigInc.getServiceAdress(c) + "user/deleteFocus";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(c);
		List<UserBean> users = db.findAll(UserBean.class);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", tasId));
		params.add(new BasicNameValuePair("token", users.get(0).getToken()));
		try {
			String strJson = httpUtils.executeRequest(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			intResult = Integer.valueOf(jsonObject.getString("code"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return intResult;
	}

	// 余额支付任务赏金
	public static void bountyByBalance(String taskId, int intType,
			String strPwd, Context c) {
		// Pays a task's bounty from the account balance with the payment password. Outcomes are
		// reported only through toasts and, on success, an event; nothing is returned.
		String urlString = ConfigInc.getServiceAdress(c) + "pay/bountyByBalance";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(c);
		List<UserBean> users = db.findAll(UserBean.class);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("task_id", taskId));
		params.add(new BasicNameValuePair("pay_type", intType + ""));
		params.add(new BasicNameValuePair("password", strPwd));
		params.add(new BasicNameValuePair("token", users.get(0).getToken()));
		try {
			String strJson = httpUtils.executeRequest(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			if (resCode.equals("1000")) {
				Toast.makeText(c, "支付成功", Toast.LENGTH_SHORT).show();
				((TaskBill) c).finish();
				TestEvent tEvent=new TestEvent();
				tEvent.setIstaskrelease(true);
				// Posts a TestEvent flagged istaskrelease so that EventBus subscribers elsewhere
				// can react to the paid task. It is posted only after the activity's finish()
				// call.
				EventBus.getDefault().post(tEvent);

				
			} else if (resCode.equals("2013")) {
				// 2013 and 2015 are the two failure codes given their own messages (wrong
				// password, balance payment failed). Any other code gets the generic toast.
				Toast.makeText(c, "支付密码不正确", Toast.LENGTH_SHORT).show();
			} else if (resCode.equals("2015")) {
				Toast.makeText(c, "余额支付失败", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(c, "请求异常", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 充值
	public static String postCash(String strTitle, String strCash,
			String strType, String strTaskId, Context c) {
		// Starts a top-up and returns the payment parameter string from the reply, or null on a
		// non-"1000" code or any error. A caller can link the top-up to a task through strTaskId.
		String strRes = null;
		db = ConfigInc.getCreateDB(c);
		List<UserBean> users = db.findAll(UserBean.class);

		String urlString = ConfigInc.getServiceAdress(c) + "user/postCash";
		HttpUtils httpUtils = HttpUtils.getInstance();

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("title", strTitle));
		params.add(new BasicNameValuePair("cash", strCash));
		params.add(new BasicNameValuePair("pay_type",strType));
		
		params.add(new BasicNameValuePair("token", users.get(0).getToken().toString()));
		// The note part repeats the title value.
		params.add(new BasicNameValuePair("note", strTitle));
		// task_id is sent only when StrFormat.formatStr accepts strTaskId, so a plain top-up goes
		// out without it.
		if (StrFormat.formatStr(strTaskId)) {
			params.add(new BasicNameValuePair("task_id", strTaskId));
		}
		try {

			String strJson = httpUtils.executeRequest(urlString, params);
			Log.d("---strJson---", strJson);
			Log.e("strJson", strJson);
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			if (resCode.equals("1000")) {
				JSONObject jsondata=new JSONObject(jsonObject.getString("data"));
				// The key depends on the pay type: "alipay" reads payParam and every other strType
				// reads params. A null strType throws here and the method returns null.
				if(strType.equals("alipay")){
					strRes=jsondata.getString("payParam");
					
				}else{
					strRes=jsondata.getString("params");
					
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return strRes;
	}
}
