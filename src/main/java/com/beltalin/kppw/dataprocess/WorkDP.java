/*
 * Sends the order steps of buying a goods item to the server: buyGoods creates an order and
 * returns its order_id, and the payment, detail, confirm, rights and comment calls send an
 * order_id. Each method reads the token of the first stored UserBean and calls a fixed path under
 * the configured service address. It uses a GET, a name-value request or a multipart POST, then
 * reads code and message from the JSON reply, where code 1000 counts as success. Results come back
 * as flat string maps or a single string; exceptions inside the try are printed and leave the
 * result empty or null.
 */
package com.beltalin.kppw.dataprocess;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.beltalin.kppw.bean.UserBean;
import com.beltalin.kppw.utils.ConfigInc;
import com.beltalin.kppw.utils.HttpUtils;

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
import org.json.JSONObject;

/**
 * 服务交易数据处理类
 */
public class WorkDP {
	static Intent intent;
	/**
	 * Static and reassigned by each method from ConfigInc before users are read, so all calls
	 * share it.
	 */
	static FinalDb db;
	public static Map<String, String> buyGoods(String strId,  Context context) {

		Map<String, String> resMap = new HashMap<String, String>();
		String urlString = ConfigInc.getServiceAdress(context)
				+ "user/buyGoods?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);

		Map<String, String> params = new HashMap<String, String>();
		// users.get(0) runs outside the try, so at least one stored user is required; with none,
		// IndexOutOfBoundsException reaches the caller instead of an empty map.
		params.put("token", users.get(0).getToken());
		params.put("goods_id", strId);
		try {

			String strJson = httpUtils.httpGet(urlString, params);

			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			// message is read before the code check, so a reply lacking it throws and returns an
			// empty map even when the code is 1000.
			String resMsg = jsonObject.getString("message");
			if (resCode.equals("1000")) {
				JSONObject jsondata = new JSONObject(jsonObject.getString("data"));
				// Success maps hold code, order_id and msg; other codes hold only code and msg, so
				// callers test code before reading order_id.
				resMap.put("code", resCode);
				resMap.put("order_id", jsondata.getString("order_id"));
				resMap.put("msg", resMsg);
			} else {
				resMap.put("code", resCode);
				resMap.put("msg", resMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resMap;
	}
	
	/** 余额支付 */ 

	public static Map<String, String> cashPayGoods(String orderId, int intType,
			String strPwd, Context context) {
		Map<String, String> resMap = new HashMap<String, String>();
		String urlString = ConfigInc.getServiceAdress(context)
				+ "user/cashPayGoods";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("order_id", orderId));
		// The int pay type is sent as decimal text, for example 2 becomes "2".
		params.add(new BasicNameValuePair("pay_type",intType+""));
		params.add(new BasicNameValuePair("password", strPwd));
		// As in buyGoods, this get(0) sits outside the try and throws when no user is stored.
		params.add(new BasicNameValuePair("token", users.get(0).getToken()));

		try {

			String strJson = httpUtils.executeRequest(urlString, params);

			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			String resMsg = jsonObject.getString("message");
			// code and msg are stored whatever the code is, so the caller decides success by
			// comparing code with "1000"; an empty map means the request or parsing threw.
			resMap.put("code", resCode);
			resMap.put("msg", resMsg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resMap;
	}

	/** 第三方支付 */
	public static String ThirdCashGoodsPay(String orderId, String strType,
			Context context) {
		// Stays null unless the reply code is 1000 and the expected key is present in data.
		String strRes = null;
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		String urlString = ConfigInc.getServiceAdress(context)
				+ "user/ThirdCashGoodsPay";
		HttpUtils httpUtils = HttpUtils.getInstance();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("order_id", orderId));
		params.add(new BasicNameValuePair("pay_type", strType));
		params.add(new BasicNameValuePair("token", users.get(0).getToken()
				.toString()));

		try {
			String strJson = httpUtils.executeRequest(urlString, params);
			Log.e("strJson", strJson);
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			if (resCode.equals("1000")) {
				JSONObject jsondata = new JSONObject(jsonObject
						.getString("data"));
				// Only the exact type "alipay" reads payParam; every other type reads params, and
				// the value is returned as raw text.
				if (strType.equals("alipay")) {
					strRes = jsondata.getString("payParam");
				} else {
					strRes = jsondata.getString("params");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return strRes;
	}

	/** 购买商品详情 */
	public static Map<String, String> buyGoodsDetail(String strId,Context context) {
		Map<String, String> resMap = new HashMap<String, String>();
		String urlString = ConfigInc.getServiceAdress(context)
				+ "user/buyGoodsDetail?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);

		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", strId);
		params.put("token", users.get(0).getToken());		
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			// Reading message before the branch means a reply without it throws even on success.
			String resMsg = jsonObject.getString("message");
			if (resCode.equals("1000")) {
				JSONObject jsondata = new JSONObject(jsonObject.getString("data"));
				resMap.put("id", jsondata.getString("id"));
				resMap.put("buy_uid", jsondata.getString("buy_uid"));
				// cash and unit are joined into one display string, for example cash "50" and unit
				// "piece" give "￥ 50/piece".
				resMap.put("cash", "￥ "+jsondata.getString("cash")+"/"
						+jsondata.getString("unit"));
				resMap.put("status", jsondata.getString("status"));
				resMap.put("goods_id", jsondata.getString("goods_id"));
				resMap.put("title", jsondata.getString("title"));
				resMap.put("sales_num", jsondata.getString("sales_num"));
				resMap.put("uid", jsondata.getString("uid"));
				resMap.put("shop_id", jsondata.getString("shop_id"));
				resMap.put("address", jsondata.getString("address"));
				resMap.put("button_status", jsondata.getString("button_status"));
				resMap.put("attachment", jsondata.getString("attachment"));
				resMap.put("cover", jsondata.getString("cover"));
				resMap.put("username", jsondata.getString("username"));
			} else {
				// For a non-1000 code the server message is shown and the map returned empty; a
				// thrown exception shows nothing.
				Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resMap;
	}

	/** 确认服务 */
	public static String confirmGoods(String strId, Context context) {
		// Returns "1000" on success, the server message for any other code, and null if the
		// request or parsing throws, so callers compare with "1000" and must handle null.
		String res = null;
		String urlString = ConfigInc.getServiceAdress(context)
				+ "user/confirmGoods?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);

		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", strId);
		params.put("token", users.get(0).getToken());

		try {
			String strJson = httpUtils.httpGet(urlString, params);
			Log.e(strJson, strJson + "");
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			String resMsg = jsonObject.getString("message");
			if (resCode.equals("1000")) {
				res = resCode;
			} else {
				res = resMsg;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	/** 申请维权 */
	public static String rightGoods(String strId, int intType, String strDesc,
			Context context) {
		String res = null;
		String urlString = ConfigInc.getServiceAdress(context)
				+ "user/rightGoods";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);

		MultipartEntity multipart = new MultipartEntity();
		// Here users.get(0) runs inside the try, so with no stored user the exception is caught
		// and the method returns null.
		try {
			// Each field is a UTF-8 text part, so a non-ASCII description keeps its characters in
			// the multipart body.
			multipart.addPart("token", new StringBody(users.get(0).getToken(),
					Charset.forName("UTF-8")));
			multipart.addPart("order_id", new StringBody(strId, Charset
					.forName("UTF-8")));
			multipart.addPart("type", new StringBody(intType + "", Charset
					.forName("UTF-8")));
			multipart.addPart("desc", new StringBody(strDesc, Charset
					.forName("UTF-8")));
			String strJson = httpUtils.httpPost(urlString, multipart);
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			String resMsg = jsonObject.getString("message");
			// Same result convention as confirmGoods: "1000", the server message, or null.
			if (resCode.equals("1000")) {
				res = resCode;
			} else {
				res = resMsg;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/** 服务评论 */
	public static String commentGoods(String strId, int intType, String strDesc,
			float speed, float quality, float attitude, Context context) {
		String res = null;
		String urlString = ConfigInc.getServiceAdress(context)
				+ "user/commentGoods";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);

		MultipartEntity multipart = new MultipartEntity();
		try {

			multipart.addPart("token", new StringBody(users.get(0).getToken(),
					Charset.forName("UTF-8")));
			multipart.addPart("order_id", new StringBody(strId, Charset
					.forName("UTF-8")));
			multipart.addPart("type", new StringBody(intType + "", Charset
					.forName("UTF-8")));
			multipart.addPart("desc", new StringBody(strDesc, Charset
					.forName("UTF-8")));
			// Float scores are turned into text by concatenation, so 4.5f is sent as "4.5" and 5f
			// as "5.0".
			multipart.addPart("speed_score", new StringBody(speed + "", Charset
					.forName("UTF-8")));
			multipart.addPart("quality_score", new StringBody(quality + "",
					Charset.forName("UTF-8")));
			multipart.addPart("attitude_score", new StringBody(attitude + "",
					Charset.forName("UTF-8")));

			String strJson = httpUtils.httpPost(urlString, multipart);

			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			String resMsg = jsonObject.getString("message");
			if (resCode.equals("1000")) {
				res = resCode;
			} else {
				res = resMsg;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/** 销售服务详情 */
	public static Map<String, String> saleGoodsDetail(String strId, Context context) {
		Map<String, String> resMap = new HashMap<String, String>();
		String urlString = ConfigInc.getServiceAdress(context)
				+ "user/saleGoodsDetail?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);

		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", strId);
		params.put("token", users.get(0).getToken());
		

		try {
			String strJson = httpUtils.httpGet(urlString, params);

			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			String resMsg = jsonObject.getString("message");
			// Reads the same order fields as buyGoodsDetail, adds avatar and comment, and omits
			// button_status and attachment; a missing key ends the copy with the fields read so
			// far.
			if (resCode.equals("1000")) {
				JSONObject jsondata = new JSONObject(jsonObject.getString("data"));
				resMap.put("id", jsondata.getString("id"));
				resMap.put("buy_uid", jsondata.getString("buy_uid"));
				resMap.put("cash", "￥ "+jsondata.getString("cash")+"/"
						+jsondata.getString("unit"));
				resMap.put("status", jsondata.getString("status"));
				resMap.put("goods_id", jsondata.getString("goods_id"));
				resMap.put("title", jsondata.getString("title"));
				resMap.put("sales_num", jsondata.getString("sales_num"));
				resMap.put("uid", jsondata.getString("uid"));
				resMap.put("shop_id", jsondata.getString("shop_id"));
				resMap.put("address", jsondata.getString("address"));
				resMap.put("cover", jsondata.getString("cover"));
				resMap.put("username", jsondata.getString("username"));
				resMap.put("avatar", jsondata.getString("avatar"));
				resMap.put("comment", jsondata.getString("comment"));
			} else {
				Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resMap;
	}
	/** 获取服务评论 */
	public static Map<String, String> getComment(String strId, Context context) {
		Map<String, String> resMap = new HashMap<String, String>();
		String urlString = ConfigInc.getServiceAdress(context)
				+ "user/getComment?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);

		Map<String, String> params = new HashMap<String, String>();
		// Concatenating an empty string turns a null token into the text "null" instead of
		// throwing here.
		params.put("token", users.get(0).getToken()+"");
		params.put("order_id", strId);



		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			String resMsg = jsonObject.getString("message");
			Log.e("strJson", strJson);
			if (resCode.equals("1000")) {
				// The scores are kept as the server's text, not converted to numbers.
				JSONObject jsondata = new JSONObject(jsonObject.getString("data"));
				resMap.put("id", jsondata.getString("id"));
				resMap.put("goods_id", jsondata.getString("goods_id"));
				resMap.put("uid", jsondata.getString("uid"));
				resMap.put("comment_by", jsondata.getString("comment_by"));
				resMap.put("speed_score", jsondata.getString("speed_score"));
				resMap.put("quality_score", jsondata.getString("quality_score"));
				resMap.put("attitude_score", jsondata.getString("attitude_score"));
				resMap.put("comment_desc", jsondata.getString("comment_desc"));
				resMap.put("type", jsondata.getString("type"));
				resMap.put("created_at", jsondata.getString("created_at"));
				resMap.put("name", jsondata.getString("name"));
				resMap.put("avatar", jsondata.getString("avatar"));


			} else {
				Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resMap;
	}
}
