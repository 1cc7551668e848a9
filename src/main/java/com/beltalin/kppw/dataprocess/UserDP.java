/*
 * Wraps the app's user and account server calls and keeps the signed-in user as a UserBean row in
 * a FinalDb database. Each method builds a request against ConfigInc.getServiceAdress, sends it
 * through the HttpUtils singleton, and parses the JSON body. The body's "code" string chooses the
 * branch, and on failure the method usually shows a Toast. The two login methods save the user
 * row, report the sign-in to MobclickAgent, post a TestEvent on EventBus, then set a result on the
 * calling Activity and finish it. Most other methods read the token from the first stored row, so
 * a login must have saved a row before they are called. ReLogin only refreshes that row's token.
 */
package com.beltalin.kppw.dataprocess;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.beltalin.kppw.activity.UserCashOut;
import com.beltalin.kppw.bean.UserBean;
import com.beltalin.kppw.eventbean.TestEvent;
import com.beltalin.kppw.utils.ConfigInc;
import com.beltalin.kppw.utils.HttpUtils;
import com.beltalin.kppw.utils.StrFormat;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户接口
 */

public class UserDP {

	/**
	 * Shared database handle that every method reassigns from ConfigInc.getCreateDB before using
	 * it, so it always holds the handle from the latest call's context.
	 */
	static FinalDb db;
	static Intent intent;

	public UserDP() {
		super();
	}

	// 用户登录
	public static void userLogin(String strName, String strPwd, Context context) {
		// Posts the username and password to user/login. Only code "1000" saves the user and
		// closes the screen. context must be an Activity, because it is cast for setResult and
		// finish.
		db = ConfigInc.getCreateDB(context);
		UserBean user = new UserBean();

		// 请求服务器
		String urlString = ConfigInc.getServiceAdress(context) + "user/login";
		HttpUtils httpUtils = HttpUtils.getInstance();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", strName));
		params.add(new BasicNameValuePair("password", strPwd));
		try {
			// executeRequest returns the response body as a string. A body that is not JSON, or
			// that has no "code" key, throws JSONException, which the catch below logs without
			// telling the user.
			String strJson = httpUtils.executeRequest(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			String resString = jsonObject.getString("code");
			if (resString.equals("1000")) {

				// org.json's getString returns a nested object as its JSON text, so "data" can be
				// an object or an encoded string; either way it is parsed again here.
				JSONObject jsonData = new JSONObject(
						jsonObject.getString("data"));
				user.setUid(jsonData.getString("id"));
				user.setUserName(jsonData.getString("name"));
				// Stores the password the user typed, not a server value. ReLogin later tests this
				// stored password to choose between password and third-party re-login.
				user.setPassWord(strPwd);
				user.setEmail(jsonData.getString("email"));
				user.setToken(jsonData.getString("token"));
				user.setImage(jsonData.getString("avatar"));
				// save adds a row and nothing here deletes older ones. Every reader takes
				// userlist.get(0), so which row it uses depends on the order findAll returns.
				db.save(user);				
				Intent intent = new Intent();
				((Activity) context).setResult(88, intent);
				// Registers the server's "id" as the analytics profile; userLoginOut signs it off
				// again.
				MobclickAgent.onProfileSignIn(jsonData.getString("id"));
				// TestEvent with f_user set tells EventBus subscribers the signed-in user changed.
				// It is posted before finish() so subscribers hear of it before this screen
				// closes.
				TestEvent event = new TestEvent();
				event.setF_user(true);
				EventBus.getDefault().post(event);
				((Activity) context).finish();
			} else if (resString.equals("1001")) {

				// Codes "1001", "1006" and "1007" each show a fixed message. Any other code shows
				// nothing and leaves the screen open.
				Toast.makeText(context, "验证错误信息", Toast.LENGTH_SHORT).show();

			} else if (resString.equals("1006")) {
				Toast.makeText(context, "用户不存在", Toast.LENGTH_SHORT).show();
			} else if (resString.equals("1007")) {
				Toast.makeText(context, "您输入的密码不正确", Toast.LENGTH_SHORT)
						.show();
			}

		} catch (Exception e) {
			// Network and parse failures are only printed, so the caller cannot tell a failure
			// from a rejected login.
			e.printStackTrace();
		}

	}

	// 第三方重新登录
	public static void oauthReLogin(Context context) {
		// Resends the stored third-party identity (type, oauth id, nickname, sex) to oauth to get
		// a fresh token. With no stored row it does nothing.
		db = ConfigInc.getCreateDB(context);
		List<UserBean> userlist = db.findAll(UserBean.class);
		if (userlist.size() > 0) {
			// This bean gets only its token set. It is written over the stored row whose id
			// matches, so only a new token is supplied.
			UserBean user = new UserBean();

			// 请求服务器
			String urlString = ConfigInc.getServiceAdress(context) + "oauth";
			HttpUtils httpUtils = HttpUtils.getInstance();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", userlist.get(0).getType()));
			params.add(new BasicNameValuePair("uid", userlist.get(0).getOauthid()));
			params.add(new BasicNameValuePair("nickname", userlist.get(0).getUserName()));
			params.add(new BasicNameValuePair("sex", userlist.get(0).getSex()));
			// source is fixed at "2", the same value oauthLogin sends.
			params.add(new BasicNameValuePair("source", "2"));

			// Logs the values being sent under the tag "params".
			Log.d("params", userlist.get(0).getType() + "----" + userlist.get(0).getOauthid()
					+ "----" + userlist.get(0).getUserName() + "----"
					+ userlist.get(0).getSex());
			try {
				String strJson = httpUtils.executeRequest(urlString, params);
				JSONObject jsonObject = new JSONObject(strJson);
				String resString = jsonObject.getString("code");
				if (resString.equals("1000")) {

					JSONObject jsonData = new JSONObject(
							jsonObject.getString("data"));
					user.setToken(jsonData.getString("token"));
					// The where clause is built from the stored row's numeric id, for example id 3
					// gives "id=3".
					db.update(user, "id=" + userlist.get(0).getId());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	// 重新登录
	public static void ReLogin(Context context) {
		// Chooses the re-login path by the stored password. If StrFormat.formatStr accepts it, the
		// saved name and password are resent; otherwise the stored oauth identity is. Each callee
		// reloads the rows itself.
		db = ConfigInc.getCreateDB(context);
		List<UserBean> userlist = db.findAll(UserBean.class);
		if (userlist.size() > 0) {
			if (StrFormat.formatStr(userlist.get(0).getPassWord())) {
				userReLogin(context);
			} else {
				oauthReLogin(context);
			}
		}
	}

	// 普通重新登录
	public static void userReLogin(Context context) {
		// Resends the stored name and password to user/login and replaces only the token on
		// success. Unlike userLogin it shows nothing and casts nothing, so any Context works.
		db = ConfigInc.getCreateDB(context);
		List<UserBean> userlist = db.findAll(UserBean.class);
		if (userlist.size() > 0) {
			UserBean user = new UserBean();

			// 请求服务器
			String urlString = ConfigInc.getServiceAdress(context) + "user/login";
			HttpUtils httpUtils = HttpUtils.getInstance();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("username", userlist.get(0).getUserName()));
			params.add(new BasicNameValuePair("password", userlist.get(0).getPassWord()));
			try {
				String strJson = httpUtils.executeRequest(urlString, params);
				JSONObject jsonObject = new JSONObject(strJson);
				String resString = jsonObject.getString("code");
				if (resString.equals("1000")) {

					JSONObject jsonData = new JSONObject(
							jsonObject.getString("data"));
					user.setToken(jsonData.getString("token"));
					db.update(user, "id=" + userlist.get(0).getId());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	// 添加用户地理位置
	public static void userLoc(Context context, String lat, String lng,
			String city) {
		// Reports the stored username with a position to user/location. The response is read but
		// not checked, and nothing changes locally.
		db = ConfigInc.getCreateDB(context);
		List<UserBean> userlist = db.findAll(UserBean.class);
		if (userlist.size() > 0) {
			UserBean user = new UserBean();

			// 请求服务器
			String urlString = ConfigInc.getServiceAdress(context) + "user/location";
			HttpUtils httpUtils = HttpUtils.getInstance();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("username", userlist.get(0).getUserName()));
			// The server key is "lon", taken from the lng argument, while the method's own
			// parameter order is lat, lng.
			params.add(new BasicNameValuePair("lon", lng));
			params.add(new BasicNameValuePair("lat", lat));
			params.add(new BasicNameValuePair("area", city));
			try {
				httpUtils.executeRequest(urlString, params);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	// 第三方登录/注册
	public static void oauthLogin(String type, String uid, String nickname,
			String sex, Context context) {
		// Signs in or registers through a third-party account and stores the result as the local
		// user. context must be an Activity for setResult and finish.
		db = ConfigInc.getCreateDB(context);
		UserBean user = new UserBean();

		// 请求服务器
		String urlString = ConfigInc.getServiceAdress(context) + "oauth";
		HttpUtils httpUtils = HttpUtils.getInstance();
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// Maps the platform name passed in to the server's type: "SinaWeibo" to "weibo", "QQ" to
		// "qq", anything else to "weixinweb". type is used before the try block, so a null type
		// throws to the caller. The same mapping is repeated for the saved row and the two copies
		// must stay in step.
		if (type.equals("SinaWeibo")) {
			params.add(new BasicNameValuePair("type", "weibo"));
		} else if (type.equals("QQ")) {
			params.add(new BasicNameValuePair("type", "qq"));
		} else {
			params.add(new BasicNameValuePair("type", "weixinweb"));
		}

		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("nickname", nickname));
		params.add(new BasicNameValuePair("sex", sex));
		params.add(new BasicNameValuePair("source", "2"));

		Log.d("params", type + "----" + uid + "----" + nickname + "----" + sex);
		try {
			String strJson = httpUtils.executeRequest(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			String resString = jsonObject.getString("code");
			Log.d("code", resString);
			if (resString.equals("1000")) {

				JSONObject jsonData = new JSONObject(
						jsonObject.getString("data"));

				// The local uid comes from the server's "uid" key, not "id" as in userLogin. The
				// nickname, sex and platform uid come from the arguments, and this oauth id is
				// what oauthReLogin resends later. No password is stored, which steers ReLogin to
				// the oauth path.
				user.setUid(jsonData.getString("uid"));
				user.setUserName(nickname);
				user.setOauthid(uid);
				if (type.equals("SinaWeibo")) {
					user.setType("weibo");
				} else if (type.equals("QQ")) {
					user.setType("qq");
				} else {
					user.setType("weixinweb");
				}
				user.setToken(jsonData.getString("token"));
				user.setSex(sex);
				db.save(user);				
				Intent intent = new Intent();
				((Activity) context).setResult(88, intent);
				MobclickAgent.onProfileSignIn(jsonData.getString("uid"));
				TestEvent event = new TestEvent();
				event.setF_user(true);
				EventBus.getDefault().post(event);
				((Activity) context).finish();
			} else if (resString.equals("1053")) {
				// Codes "1053", "1054" and "1055" show fixed messages. Any other code other than
				// "1000" shows nothing.
				Toast.makeText(context, "传送数据不能为空", Toast.LENGTH_SHORT).show();

			} else if (resString.equals("1054")) {
				Toast.makeText(context, "传送数据类型不符合要求", Toast.LENGTH_SHORT)
				.show();

			} else if (resString.equals("1055")) {
				Toast.makeText(context, "创建第三方登录信息失败", Toast.LENGTH_SHORT)
				.show();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 获取买手资料
	public static Map<String, Object> getBuyerInfo(Context context) {
		// Returns the five buyer fields as strings when the code is "1000". Otherwise it returns
		// an empty map, after a toast for a different code or silently after an exception, so
		// callers must allow for missing keys.
		Map<String, Object> map = new HashMap<String, Object>();

		// 请求服务器
		String urlString = ConfigInc.getServiceAdress(context)
				+ "user/buyerInfo?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> userlist = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();

		// Needs a stored user. get(0) runs outside the try block, so with no rows the
		// IndexOutOfBoundsException reaches the caller. The same holds for every token-reading
		// method below.
		params.put("token", userlist.get(0).getToken());
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			if (jsonObject.getString("code").equals("1000")) {

				JSONObject jsondata = new JSONObject(
						jsonObject.getString("data"));
				map.put("nickname", jsondata.getString("nickname"));
				map.put("avatar", jsondata.getString("avatar"));
				map.put("taskNum", jsondata.getString("taskNum"));
				map.put("speed_score", jsondata.getString("speed_score"));
				map.put("attitude_score", jsondata.getString("attitude_score"));

			} else {
				Toast.makeText(context, "请求异常", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return map;

	}

	// 获取商家信息
	public static Map<String, Object> getWorkerInfo(Context context) {
		// Same flow as getBuyerInfo against user/workerInfo, plus a sixth entry, quality_score.
		Map<String, Object> map = new HashMap<String, Object>();

		// 请求服务器
		String urlString = ConfigInc.getServiceAdress(context)
				+ "user/workerInfo?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> userlist = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();

		params.put("token", userlist.get(0).getToken());
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			if (jsonObject.getString("code").equals("1000")) {

				JSONObject jsondata = new JSONObject(
						jsonObject.getString("data"));
				map.put("nickname", jsondata.getString("nickname"));
				map.put("avatar", jsondata.getString("avatar"));
				map.put("taskNum", jsondata.getString("taskNum"));
				map.put("speed_score", jsondata.getString("speed_score"));
				map.put("attitude_score", jsondata.getString("attitude_score"));
				map.put("quality_score", jsondata.getString("quality_score"));

			} else {
				Toast.makeText(context, "请求异常", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return map;

	}

	/**
	 * Reads the local user without any network call. It is the only method here that handles an
	 * empty table, returning null instead of throwing.
	 */
	public static UserBean getUserInfo(Context context) {
		db = ConfigInc.getCreateDB(context);
		List<UserBean> userlist = db.findAll(UserBean.class);
		if (userlist == null || userlist.size() == 0) {
			return null;
		} else {
			return userlist.get(0);
		}

	}

	// 用户退出
	public static void userLoginOut(Context context) {

		// 请求服务器
		String urlString = ConfigInc.getServiceAdress(context)
				+ "user/loginOut?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> userlist = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		// Concatenating with "" turns a null token into the text "null" rather than a null
		// parameter.
		params.put("token", "" + userlist.get(0).getToken());
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			if (jsonObject.getString("code").equals("1000")) {
				// The local row is deleted only after the server returns "1000". On any other code
				// or an exception the row stays, so the user is still signed in locally.
				db.deleteById(UserBean.class, userlist.get(0).getId());
				Toast.makeText(context, "退出成功", Toast.LENGTH_SHORT).show();
				MobclickAgent.onProfileSignOff();
			} else {
				Toast.makeText(context, "请求异常", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	// 获取个人信息
	public static Map<String, String> getInfo(Context context) {
		// Returns avatar, name, qq and wechat from user/getUserInfo, or an empty map if the
		// request fails.
		Map<String, String> map = new HashMap<String, String>();

		// 请求服务器
		String urlString = ConfigInc.getServiceAdress(context)
				+ "user/getUserInfo?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> userlist = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", "" + userlist.get(0).getToken());
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			if (jsonObject.getString("code").equals("1000")) {

				JSONObject info = new JSONObject(jsonObject.getString("data"));
				map.put("avatar", info.getString("avatar"));
				map.put("name", info.getString("name"));
				// getString returns a JSON null as the text "null", so it is compared as text and
				// replaced by "". A real value "null" would also become empty.
				if (info.getString("qq").equals("null")) {
					map.put("qq", "");
				} else {
					map.put("qq", info.getString("qq"));
				}

				if (info.getString("wechat").equals("null")) {
					map.put("wechat", "");
				} else {
					map.put("wechat", info.getString("wechat"));
				}
			} else {
				Toast.makeText(context, "请求异常", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return map;

	}

	// 修改个人资料
	public static void updateUserInfo(String strQQ, String strWeixin,
			String strImage, Context context) {

		// 请求服务器
		String urlString = ConfigInc.getServiceAdress(context)
				+ "user/updateUserInfo";
		// Sends a multipart POST with qq, wechat and token as UTF-8 text parts. The avatar file
		// part is added only when StrFormat.formatStr accepts strImage.
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> userlist = db.findAll(UserBean.class);
		try {
			MultipartEntity multipart = new MultipartEntity();
			if (StrFormat.formatStr(strImage)) {
				File file1 = new File(strImage);
				multipart.addPart("avatar", new FileBody(file1));
			}
			multipart.addPart("qq",
					new StringBody(strQQ, Charset.forName("UTF-8")));
			multipart.addPart("wechat",
					new StringBody(strWeixin, Charset.forName("UTF-8")));
			multipart.addPart("token", new StringBody(userlist.get(0).getToken(), Charset.forName("UTF-8")));

			String strJson = httpUtils.httpPost(urlString, multipart);
			JSONObject jsonObject = new JSONObject(strJson);
			// Only code "1000" shows a message. Other codes are silent, and the local row is not
			// changed either way.
			if (jsonObject.getString("code").equals("1000")) {
				Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	// 获取余额
	public static String getBalance(Context context) {
		// Returns the balance as the server's text, or null when the code is not "1000" or the
		// request fails.
		String strBalance = null;

		// 请求服务器
		String urlString = ConfigInc.getServiceAdress(context)
				+ "pay/balance?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> userlist = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", "" + userlist.get(0).getToken());
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			if (jsonObject.getString("code").equals("1000")) {

				JSONObject info = new JSONObject(jsonObject.getString("data"));
				strBalance = info.getString("balance");

			} else {
				Toast.makeText(context, "请求异常", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return strBalance;

	}

	// 获取可提现和账户余额
	public static Map<String, String> getMoneyConfig(Context context) {
		// Returns "balance" and "withdrawals" as strings from user/moneyConfig, or an empty map on
		// failure.
		Map<String, String> map = new HashMap<String, String>();

		// 请求服务器
		String urlString = ConfigInc.getServiceAdress(context)
				+ "user/moneyConfig?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> userlist = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", "" + userlist.get(0).getToken());
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			if (jsonObject.getString("code").equals("1000")) {

				JSONObject info = new JSONObject(jsonObject.getString("data"));
				map.put("balance", info.getString("balance"));
				map.put("withdrawals", info.getString("withdrawals"));
			} else {
				Toast.makeText(context, "请求异常", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return map;
	}

	// 获取银行卡账户
	public static ArrayList<HashMap<String, Object>> getBankAccount(
			Context context) {
		// Builds one map per bank account. Here "data" must be a JSON array, unlike the object the
		// other endpoints return.
		ArrayList<HashMap<String, Object>> bankList = new ArrayList<HashMap<String, Object>>();

		// 请求服务器
		String urlString = ConfigInc.getServiceAdress(context)
				+ "pay/bankAccount?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> userlist = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", userlist.get(0).getToken() + "");
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			// Logs the raw response body under the tag "aaa".
			Log.i("aaa", strJson);
			JSONObject jsonObject = new JSONObject(strJson);
			if (jsonObject.getString("code").equals("1000")) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				// An empty array shows the server's "message" and returns an empty list.
				if (jsonArray.length() > 0) {

					for (int i = 0; i < jsonArray.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();

						// optJSONObject gives null for an entry that is not an object, and the
						// next getString then throws. Entries already added stay in the returned
						// list: if the third entry fails, the caller gets two maps.
						JSONObject itemJsonObject = jsonArray.optJSONObject(i);

						map.put("id", itemJsonObject.getString("id"));
						map.put("uid", itemJsonObject.getString("uid"));
						map.put("username", itemJsonObject.getString("username"));
						// A JSON null realname arrives as the text "null" and is stored as "".
						if (itemJsonObject.getString("realname").equals("null")) {
							map.put("realname", "");
						} else {
							map.put("realname",
									itemJsonObject.getString("realname"));
						}

						map.put("bank_name",
								itemJsonObject.getString("bank_name"));
						map.put("bank_img", itemJsonObject.getString("bank_img"));
						// Stored under "account" from bank_account, the same key getAlipayAccount
						// uses, so one list view can read either list.
						map.put("account",
								itemJsonObject.getString("bank_account"));
						// Wraps the branch name in parentheses for display, so "X" becomes "(X)".
						map.put("deposit_name",
								"(" + itemJsonObject.getString("deposit_name")
										+ ")");
						map.put("status", itemJsonObject.getString("status"));
						bankList.add(map);

					}
				} else {
					Toast.makeText(context,jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} else {				
				Toast.makeText(context,jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bankList;
	}

	// 提现申请
	public static void postCashOut(String strCash, String strType,
			String strAccount, String strPassword, Context context) {

		// 请求服务器
		String urlString = ConfigInc.getServiceAdress(context)
				+ "pay/cashOut";
		// Submits a cash-out request with the stored token, amount, type, account and alternate
		// password. On "1000" it closes the screen, so context must be a UserCashOut.
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> userlist = db.findAll(UserBean.class);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", userlist.get(0).getToken()));
		params.add(new BasicNameValuePair("cash", strCash));
		params.add(new BasicNameValuePair("cashout_type", strType));
		params.add(new BasicNameValuePair("cashout_account", strAccount));
		params.add(new BasicNameValuePair("alternate_password", strPassword));
		try {
			String strJson = httpUtils.executeRequest(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			String resString = jsonObject.getString("code");
			// Posts a TestEvent with cash set before finishing, so subscribers can refresh their
			// balances.
			if (resString.equals("1000")) {
				Toast.makeText(context, "等待后台审查打款", Toast.LENGTH_SHORT).show();
				TestEvent event = new TestEvent();
				event.setCash(true);
				EventBus.getDefault().post(event);
				((UserCashOut)context).finish();
			} else if (resString.equals("1070")) {
				Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT)
						.show();
			} else if (resString.equals("1071")) {
				Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT)
						.show();
			} else if (resString.equals("1072")) {
				Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT)
						.show();
			} else if (resString.equals("1073")) {
				Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT)
						.show();
			} else if (resString.equals("1074")) {
				Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT)
						.show();
			} else if (resString.equals("1075")) {
				Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT)
						.show();
			}else  {
				Toast.makeText(context, "验证错误信息", Toast.LENGTH_SHORT)
				.show();
			} 

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 获取支付宝账户
	public static ArrayList<HashMap<String, Object>> getAlipayAccount(
			Context context) {
		// Builds one map per Alipay account from a "data" array, much like getBankAccount, but
		// realname is stored as sent, so a JSON null becomes the text "null".
		ArrayList<HashMap<String, Object>> bankList = new ArrayList<HashMap<String, Object>>();

		// 请求服务器
		String urlString = ConfigInc.getServiceAdress(context)
				+ "pay/alipayAccount?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> userlist = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", userlist.get(0).getToken() + "");
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			if (jsonObject.getString("code").equals("1000")) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				if (jsonArray.length() > 0) {

					for (int i = 0; i < jsonArray.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();

						JSONObject itemJsonObject = jsonArray.optJSONObject(i);

						map.put("id", itemJsonObject.getString("id"));
						map.put("uid", itemJsonObject.getString("uid"));
						map.put("username", itemJsonObject.getString("username"));
						map.put("realname", itemJsonObject.getString("realname"));
						map.put("alipay_name",
								itemJsonObject.getString("alipay_name"));
						map.put("account",
								itemJsonObject.getString("alipay_account"));
						// "account11" holds StrFormat.getStarString(account, 4, 0), kept alongside
						// the plain "account" value.
						map.put("account11",
								StrFormat.getStarString(itemJsonObject
										.getString("alipay_account"), 4, 0));
						map.put("status", itemJsonObject.getString("status"));
						bankList.add(map);

					}
				} else {
					Toast.makeText(context, "无数据", Toast.LENGTH_SHORT).show();
				}
			} else {
				// Any code other than "1000" shows this fixed message rather than the server's
				// "message".
				Toast.makeText(context, "暂无已认证的支付宝信息", Toast.LENGTH_SHORT)
						.show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bankList;
	}

	// 获取交易记录
	public static ArrayList<HashMap<String, Object>> getFinanceList(int page,
			int timeStatus, Context context) {
		// Fetches one page of finance records. page and timeStatus go as decimal strings, so page
		// 2 is sent as "2".
		ArrayList<HashMap<String, Object>> bankList = new ArrayList<HashMap<String, Object>>();

		// 请求服务器
		String urlString = ConfigInc.getServiceAdress(context)
				+ "pay/financeList?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> userlist = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", userlist.get(0).getToken() + "");
		params.put("timeStatus", timeStatus + "");
		params.put("page", page + "");
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			if (resCode.equals("1000")) {
				JSONObject jsondata = new JSONObject(
						jsonObject.getString("data"));
				// The records sit in the "finance" array inside the "data" object, not directly
				// under "data".
				JSONArray jsonArray = jsondata.getJSONArray("finance");
				if (jsonArray.length() > 0) {

					for (int i = 0; i < jsonArray.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();

						JSONObject itemJsonObject = jsonArray.optJSONObject(i);

						map.put("id", itemJsonObject.getString("id"));
						map.put("action", itemJsonObject.getString("action"));
						map.put("pay_type",
								itemJsonObject.getString("pay_type"));
						map.put("pay_account",
								itemJsonObject.getString("pay_account"));
						map.put("pay_code", itemJsonObject.getString("pay_code"));
						map.put("cash", itemJsonObject.getString("cash"));
						map.put("uid", itemJsonObject.getString("uid"));
						map.put("created_at",
								itemJsonObject.getString("created_at"));
						bankList.add(map);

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
		return bankList;
	}

	// 关于我们
	public static Map<String, String> getAboutUs(Context context) {
		// Fetches the about page's title and content. Only code "1001" shows a message; other
		// failures return an empty map silently.
		Map<String, String> map = new HashMap<String, String>();

		// 请求服务器
		String urlString = ConfigInc.getServiceAdress(context)
				+ "user/aboutUs?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> userlist = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", "" + userlist.get(0).getToken());
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			String resString = jsonObject.getString("code");
			if (resString.equals("1000")) {
				JSONObject jsondata = new JSONObject(
						jsonObject.getString("data"));
				map.put("title", jsondata.getString("title"));
				map.put("content", jsondata.getString("content"));

			} else if (resString.equals("1001")) {
				Toast.makeText(context, "验证错误信息", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return map;

	}
}
