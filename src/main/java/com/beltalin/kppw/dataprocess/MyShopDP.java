/*
 * Wraps the server's shop endpoints for the signed-in user. Each static method reads the token of
 * the first stored UserBean, then sends either a GET with query parameters or a multipart POST,
 * and parses a JSON reply whose "code" field equals "1000" on success. Results reach the caller as
 * a map or list, as a toast of the server message, or by starting another activity. Network and
 * parse exceptions are printed and leave the method's default return value in place. The static db
 * and intent fields are shared by all calls and reassigned inside each method before use.
 */
package com.beltalin.kppw.dataprocess;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.beltalin.kppw.activity.MyShop;
import com.beltalin.kppw.activity.ShopSet;
import com.beltalin.kppw.activity.ShopUpgrade;
import com.beltalin.kppw.bean.UserBean;
import com.beltalin.kppw.eventbean.TestEvent;
import com.beltalin.kppw.utils.ConfigInc;
import com.beltalin.kppw.utils.HttpUtils;
import com.beltalin.kppw.utils.StrFormat;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

//<summary>
//个人中心
// </summary> 
public class MyShopDP {
	/**
	 * Shared by every method; each one reassigns it from ConfigInc.getCreateDB before reading, so
	 * no call relies on an earlier call having set it.
	 */
	static FinalDb db;
	/**
	 * Only getShopDetail writes this, building a fresh intent just before each startActivity.
	 */
	static Intent intent;

	// 获取我的店铺基本信息
	public static Map<String, String> getShopInfo(Context context) {
		// Filled only on code "1000"; if a later field is missing, getString throws after earlier
		// keys were put, so the caller can receive a partly filled map.
		Map<String, String> resMap = new HashMap<String, String>();
		String urlString = ConfigInc.getServiceAdress(context)
				+ "user/getShop?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		// With no stored user the token parameter is simply left out and the request is still
		// sent.
		if (users.size() > 0) {
			params.put("token", users.get(0).getToken() + "");
		}
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			String resMsg = jsonObject.getString("message");
			// Any code other than "1000" shows the server message as a toast and returns the empty
			// map.
			if (resCode.equals("1000")) {
				// data arrives as text and is reparsed; the shop fields come from data.shop_info,
				// while is_company_auth is read one level up from data itself.
				JSONObject jsondata = new JSONObject(jsonObject.getString("data"));
				JSONObject jsoninfo = new JSONObject(jsondata
						.getString("shop_info"));
				resMap.put("id", jsoninfo.getString("id"));
				resMap.put("uid", jsoninfo.getString("uid"));
				resMap.put("shop_pic", jsoninfo.getString("shop_pic"));
				resMap.put("shop_name", jsoninfo.getString("shop_name"));
				resMap.put("shop_desc", jsoninfo.getString("shop_desc"));
				resMap.put("province", jsoninfo.getString("province"));
				resMap.put("city", jsoninfo.getString("city"));
				resMap.put("status", jsoninfo.getString("status"));
				resMap.put("city_name", jsoninfo.getString("city_name"));
				resMap.put("cate_name", jsoninfo.getString("cate_name"));
				resMap.put("type", jsoninfo.getString("type"));
				resMap.put("is_company_auth", jsondata
						.getString("is_company_auth"));
			} else {
				Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resMap;
	}

	// 获取我的店铺详情
	public static void getShopDetail(Context context) {
		String urlString = ConfigInc.getServiceAdress(context)
				+ "user/myShop?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		if (users.size() > 0) {
			params.put("token", users.get(0).getToken() + "");
		}
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			String resMsg = jsonObject.getString("message");
			// Four branches: "1000" opens MyShop with the raw data JSON as the "shopinfo" extra;
			// "1001" and "1002" only show the message; any other code shows the message and then
			// opens ShopSet with type "1".
			if (resCode.equals("1000")) {
				intent = new Intent(context, MyShop.class);
				intent.putExtra("shopinfo", jsonObject.getString("data"));
				context.startActivity(intent);
			} else if (resCode.equals("1001")) {
				Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
			} else if (resCode.equals("1002")) {
				Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
				intent = new Intent(context, ShopSet.class);
				intent.putExtra("type", "1");
				context.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 店铺基本信息修改
	public static String postShopInfo(String strID, String strName,
			String strDesc, String strPic, String strTags, String strProvince,
			String strCity, Context context) {
		String strid = null;
		String urlString = ConfigInc.getServiceAdress(context)
				+ "user/postShopInfo";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		// The token is read from users.get(0) inside the try, so with no stored user the exception
		// is caught and nothing is posted.
		MultipartEntity multipart = new MultipartEntity();
		try {
			multipart.addPart("token", new StringBody(users.get(0).getToken(),
					Charset.forName("UTF-8")));
			// id, picture and tags are optional parts, added only when StrFormat.formatStr accepts
			// the string; shop_name and shop_desc are always added.
			if (StrFormat.formatStr(strID)) {
				multipart.addPart("id", new StringBody(strID, Charset
						.forName("UTF-8")));
			}
			multipart.addPart("shop_name", new StringBody(strName, Charset
					.forName("UTF-8")));
			multipart.addPart("shop_desc", new StringBody(strDesc, Charset
					.forName("UTF-8")));
			if (StrFormat.formatStr(strPic)) {
				// The picture is uploaded as the file at this local path, not sent as text.
				File file1 = new File(strPic);
				multipart.addPart("shop_pic", new FileBody(file1));
			}
			if (StrFormat.formatStr(strTags)) {
				multipart.addPart("tags", new StringBody(strTags, Charset
						.forName("UTF-8")));
			}
			// Province is sent only together with city and depends on city alone, so a province
			// given without a city is dropped.
			if (StrFormat.formatStr(strCity)) {
				multipart.addPart("province", new StringBody(strProvince, Charset
						.forName("UTF-8")));
				multipart.addPart("city", new StringBody(strCity, Charset
						.forName("UTF-8")));
				Log.e("strCity", strProvince+"---"+strCity);
			}
			// 提交信息
			String strJson = httpUtils.httpPost(urlString, multipart);
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			String resMsg = jsonObject.getString("message");
			// Both branches show the server's message unchanged.
			if (resCode.equals("1000")) {
				Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strid;
	}

	// 企业认证
	public static String postPriseAuth(String strName, String strCate,
			String strNum, String strLicense, String strBeginAt,
			String strProvince, String strCity, String strAddress,
			String Strfile, String strWebsite, Context context) {
		String strid = null;
		String urlString = ConfigInc.getServiceAdress(context)
				+ "user/enterpriseAuth";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		MultipartEntity multipart = new MultipartEntity();
		try {
			// Every field except website is added as a text part regardless of its content.
			multipart.addPart("token", new StringBody(users.get(0).getToken(),
					Charset.forName("UTF-8")));
			multipart.addPart("company_name", new StringBody(strName, Charset
					.forName("UTF-8")));
			multipart.addPart("cate_id", new StringBody(strCate, Charset
					.forName("UTF-8")));
			multipart.addPart("employee_num", new StringBody(strNum, Charset
					.forName("UTF-8")));
			multipart
					.addPart("business_license", new StringBody(strLicense, Charset
							.forName("UTF-8")));
			multipart.addPart("begin_at", new StringBody(strBeginAt, Charset
					.forName("UTF-8")));
			multipart.addPart("province", new StringBody(strProvince, Charset
					.forName("UTF-8")));
			multipart.addPart("city", new StringBody(strCity, Charset
					.forName("UTF-8")));
			multipart.addPart("address", new StringBody(strAddress, Charset
					.forName("UTF-8")));
			// Unlike shop_pic in postShopInfo, the file here goes up as the text Strfile under
			// file_id, not as a file upload.
			multipart.addPart("file_id", new StringBody(Strfile, Charset
					.forName("UTF-8")));
			if (StrFormat.formatStr(strWebsite)) {
				multipart
						.addPart("website", new StringBody(strWebsite, Charset
								.forName("UTF-8")));
			}
			// 提交信息
			String strJson = httpUtils.httpPost(urlString, multipart);
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			String resMsg = jsonObject.getString("message");
			if (resCode.equals("1000")) {
				// On success the context must be a ShopUpgrade: it is finished, then a TestEvent
				// with refresh set is posted on the default EventBus for subscribers. With any
				// other context type the cast throws after the toast, the exception is caught, and
				// no event is posted.
				Toast.makeText(context, "企业认证已提交，等待后台审核", Toast.LENGTH_SHORT).show();
				((ShopUpgrade) context).finish();
				TestEvent event=new TestEvent();
				event.setRefesh(true);
				EventBus.getDefault().post(event);
			} else {
				Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strid;
	}

	// 修改店铺状态
	public static void changeShopStatus(Context context) {
		String urlString = ConfigInc.getServiceAdress(context)
				+ "user/changeShopStatus?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		if (users.size() > 0) {
			params.put("token", users.get(0).getToken() + "");
		}
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			String resMsg = jsonObject.getString("message");
			if (resCode.equals("1000")) {
				// On success the toast text comes from data.msg rather than the top-level message.
				JSONObject jsondata = new JSONObject(jsonObject.getString("data"));
				Toast.makeText(context, jsondata.getString("msg"), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 修改店铺背景图片
	public static String saveShopBg(String strPic, Context context) {
		String strid = null;
		String urlString = ConfigInc.getServiceAdress(context)
				+ "user/saveShopBg";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		MultipartEntity multipart = new MultipartEntity();
		try {
			multipart.addPart("token", new StringBody(users.get(0).getToken(),
					Charset.forName("UTF-8")));
			// The background is always sent as a file part; strPic itself is not checked first.
			File file1 = new File(strPic);
			multipart.addPart("shop_bg", new FileBody(file1));
			String strJson = httpUtils.httpPost(urlString, multipart);
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			String resMsg = jsonObject.getString("message");
			if (resCode.equals("1000")) {
				Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strid;
	}

	// 获取店铺技能标签
	public static ArrayList<HashMap<String, Object>> getShopSkill(Context context) {
		ArrayList<HashMap<String, Object>> taskList = new ArrayList<HashMap<String, Object>>();

		String urlString = ConfigInc.getServiceAdress(context)
				+ "user/getShopSkill?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		Map<String, String> params = new HashMap<String, String>();
		db = ConfigInc.getCreateDB(context);
		// This lookup runs outside the try, so with no stored user the exception from get(0)
		// reaches the caller instead of being caught.
		params.put("token", db.findAll(UserBean.class).get(0).getToken());
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			String resMsg = jsonObject.getString("message");
			if (resCode.equals("1000")) {
				String resData = jsonObject.getString("data");
				JSONObject jsondata = new JSONObject(resData);
				// Only data.all_tag is read. Each tag becomes a map with id, value from tag_name
				// and key from cate_id; for example {id:"3", tag_name:"Design", cate_id:"7"} gives
				// id "3", value "Design", key "7".
				JSONArray jsonArray = jsondata.getJSONArray("all_tag");
				// 判断data是否为空
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						// 创建hashmap对象，存放任务对象
						HashMap<String, Object> map = new HashMap<String, Object>();
						// optJSONObject gives null for an element that is not an object, so the
						// getString below throws and the tags collected so far are returned.
						JSONObject itemJsonObject = jsonArray.optJSONObject(i);

						map.put("id", itemJsonObject.getString("id"));
						map.put("value", itemJsonObject.getString("tag_name"));
						map.put("key", itemJsonObject.getString("cate_id"));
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
