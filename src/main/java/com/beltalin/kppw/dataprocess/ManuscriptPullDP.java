/*
 * Static helpers that call the server's work endpoints and turn each JSON reply into toasts,
 * EventBus posts, activity changes or returned values. Calls that need the user's identity load
 * the first stored UserBean through ConfigInc's FinalDb and send its token. A reply counts as
 * success only when its "code" string equals "1000"; other codes lead to a toast or to nothing.
 * Exceptions raised inside each try block, whether from the network, JSON parsing or a missing
 * user, are printed and swallowed, so callers see null, an empty or partial map, or no effect.
 */
package com.beltalin.kppw.dataprocess;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.beltalin.kppw.activity.ManuscriptDelivery;
import com.beltalin.kppw.activity.ManuscriptDetails;
import com.beltalin.kppw.activity.ManuscriptUpdate;
import com.beltalin.kppw.bean.UserBean;
import com.beltalin.kppw.eventbean.TestEvent;
import com.beltalin.kppw.utils.ConfigInc;
import com.beltalin.kppw.utils.HttpUtils;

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
import org.json.JSONObject;

public class ManuscriptPullDP {

	/**
	 * Reassigned from ConfigInc.getCreateDB at the start of each method that reads the user, so no
	 * method depends on a value left by an earlier call.
	 */
	static FinalDb db;

	// 提交稿件
	public static void createWinBid(String strDesc, String strTaskId,
			String file_id, Context context) {
		// The token read below comes from users.get(0); with no stored user that call throws
		// inside the try, and nothing is posted.
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);

		String urlString = ConfigInc.getServiceAdress(context)
				+ "work/createWinBidAdd?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		try {
			// Sent as a multipart form: desc is encoded as UTF-8, while task_id and file use
			// StringBody's default charset.
			MultipartEntity multipart = new MultipartEntity();
			multipart.addPart("desc",
					new StringBody(strDesc, Charset.forName("UTF-8")));
			multipart.addPart("task_id", new StringBody(strTaskId));
			// file_id goes up as a plain text part, not as file content.
			multipart.addPart("file", new StringBody(file_id));
			multipart.addPart("token", new StringBody(users.get(0).getToken(),
					Charset.forName("UTF-8")));
			String strJson = httpUtils.httpPost(urlString, multipart);
			Log.d("===>|||===>strJson:", strJson);
			JSONObject jsonObject = new JSONObject(strJson);
			// On success the TestEvent with manu_add set is posted before ManuscriptUpdate is
			// started, so subscribers hear of the new bid whether or not the activity opens.
			if (jsonObject.getString("code").equals("1000")) {
				Toast.makeText(context, "请在24小时内提交任务截图",
						2000).show();
				TestEvent event = new TestEvent();
				event.setManu_add(true);
				EventBus.getDefault().post(event);
				Intent intent = new Intent(context, ManuscriptUpdate.class);
				// The new screen receives the same task id that was submitted.
				intent.putExtra("task_id", strTaskId);
				context.startActivity(intent);

			} else {
				// Any non-success code shows the server's own message text.
				Log.i("aaa", jsonObject.getString("message"));
				Toast.makeText(context, jsonObject.getString("message"),
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
 

	// 文件上传
	public static String fileUpload(String filePath, Context context) {
		// Stays null unless the server replies with code 1000, so a null return means the upload
		// failed or threw.
		String result = null;
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		String urlString = ConfigInc.getServiceAdress(context)
				+ "fileUpload";
		HttpUtils httpUtils = HttpUtils.getInstance();
		try {
			MultipartEntity multipart = new MultipartEntity();
			// The part sends the contents of the file at filePath.
			multipart.addPart("file", new FileBody(new File(filePath)));
			multipart.addPart("token", new StringBody(users.get(0).getToken(),
					Charset.forName("UTF-8")));
			// The multipart body holds the file bytes plus the token; the reply's message is read
			// before the code is checked, so a reply without "message" throws and returns null
			// even on success.
			String strJson = httpUtils.httpPost(urlString, multipart);
			JSONObject jsonObject = new JSONObject(strJson);
			String resString = jsonObject.getString("code");
			String resMsg = jsonObject.getString("message");
			if (resString.equals("1000")) {
				JSONObject jsondata = new JSONObject(jsonObject
						.getString("data"));
				// The id is taken from the nested data object, which is parsed again from its
				// string form.
				result = jsondata.getString("id");
			} else {
				Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 作品详情
	public static Map<String, String> getWorkDetails(String strWordId,
			Context context) {
		// Filled field by field, so if a later key is missing getString throws and the caller
		// receives the keys copied so far.
		Map<String, String> resMap = new HashMap<String, String>();
		// 使用GET来传递参数
		String urlString = ConfigInc.getServiceAdress(context)
				+ "work/detail?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		// The work id travels as a GET query parameter and no token is sent.
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", strWordId);
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			if (jsonObject.getString("code").equals("1000")) {
				JSONObject jsondata = new JSONObject(jsonObject
						.getString("data"));
				resMap.put("id", jsondata.getString("id"));
				resMap.put("desc", jsondata.getString("desc"));
				resMap.put("task_id", jsondata.getString("task_id"));
				resMap.put("taskStatus", jsondata.getString("taskStatus"));
				resMap.put("status", jsondata.getString("status"));
				resMap.put("uid", jsondata.getString("uid"));
				resMap.put("bid_by", jsondata.getString("bid_by"));
				resMap.put("nickname", jsondata.getString("nickname"));
				resMap.put("avatar", jsondata.getString("avatar"));
				resMap.put("taskName", jsondata.getString("taskName"));
				resMap.put("agreeStatus", jsondata.getString("agreeStatus"));
				resMap.put("attachment", jsondata.getString("attachment"));
				resMap.put("file", jsondata.getString("file"));
				// A percent sign is appended, e.g. an applauseRate of 95 is stored as "95%".
				resMap.put("applauseRate",
						jsondata.getString("applauseRate") + "%");
				resMap.put("complete", jsondata.getString("complete"));
			} else {
				// On a non-success code the returned map stays empty.
				Toast.makeText(context, "请求异常", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resMap;
	}
	// 创建交付
			public static void createDelivery(String strDesc, String strTaskId,
					String strFile, Context context) {
				db = ConfigInc.getCreateDB(context);
				// Unlike the other calls, users.get(0) and the token lookup at the parameter list
				// run outside the try, so an empty user table throws to the caller.
				List<UserBean> users = db.findAll(UserBean.class);
				
				String urlString = ConfigInc.getServiceAdress(context)
						+ "work/createDelivery";
				HttpUtils httpUtils = HttpUtils.getInstance();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("desc", strDesc));
				params.add(new BasicNameValuePair("task_id", strTaskId));
				params.add(new BasicNameValuePair("file", strFile));
				params.add(new BasicNameValuePair("token", users.get(0).getToken()));
				try {
					// Parameters are sent as name/value pairs through executeRequest rather than
					// as multipart or query parameters.
					String strJson = httpUtils.executeRequest(urlString, params);
					JSONObject jsonObject = new JSONObject(strJson);
					String resString = jsonObject.getString("code");
					if (resString.equals("1000")) {
						Toast.makeText(context,"交付成功", Toast.LENGTH_SHORT).show();
					} else if (resString.equals("200")) {
						Toast.makeText(context, "验证错误信息", Toast.LENGTH_SHORT).show();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	
	
	

	// 维权出证
	public static void deliveryRight(String strWorkId, int intType,
			String strDesc, String strTaskId, Context context) {
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		String urlString = ConfigInc.getServiceAdress(context)
				+ "work/deliveryRight";
		HttpUtils httpUtils = HttpUtils.getInstance();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("work_id", strWorkId));
		params.add(new BasicNameValuePair("token", users.get(0).getToken()));
		// The int type is sent as its decimal string, e.g. 2 becomes "2".
		params.add(new BasicNameValuePair("type", intType + ""));
		params.add(new BasicNameValuePair("desc", strDesc));
		params.add(new BasicNameValuePair("task_id", strTaskId));
		try {
			String strJson = httpUtils.executeRequest(urlString, params);
			Log.i("aaa", strJson);
			JSONObject jsonObject = new JSONObject(strJson);
			String resString = jsonObject.getString("code");
			// Success gives no feedback here; codes 2001 to 2003 map to toasts and unknown codes
			// are ignored.
			if (resString.equals("1000")) {

			} else if (resString.equals("2001")) {
				Toast.makeText(context, "你不具备维权资格", Toast.LENGTH_SHORT).show();
			} else if (resString.equals("2002")) {
				Toast.makeText(context, "维权失败", Toast.LENGTH_SHORT).show();
			} else if (resString.equals("2003")) {
				Toast.makeText(context, "传送参数不能为空", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 任务评价
	public static void putEvaluate(String strTaskId, String comment,
			float speed_score, float quality_score, float attitude_score,
			int type, String strWorkID, Context context) {
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		String urlString = ConfigInc.getServiceAdress(context)
				+ "work/evaluate";
		HttpUtils httpUtils = HttpUtils.getInstance();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("task_id", strTaskId));
		params.add(new BasicNameValuePair("comment", comment));
		params.add(new BasicNameValuePair("type", type + ""));
		params.add(new BasicNameValuePair("work_id", strWorkID));
		params.add(new BasicNameValuePair("token", users.get(0).getToken()));
		// Float scores are sent in Java's float text form, e.g. 5f becomes "5.0".
		params.add(new BasicNameValuePair("speed_score", speed_score + ""));
		// quality_score is sent only when positive: 0 leaves the parameter out, 4.5 sends "4.5".
		if(quality_score > 0){
			params.add(new BasicNameValuePair("quality_score", quality_score + ""));
		}
		params.add(new BasicNameValuePair("attitude_score", attitude_score  + ""));
		try {
			String strJson = httpUtils.executeRequest(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			String resString = jsonObject.getString("code");
			// Success is silent; 2001, 2002 and 2003 each show a toast, and any other code shows
			// nothing.
			if (resString.equals("1000")) {

			} else if (resString.equals("2001")) {
				Toast.makeText(context, "你不具备维权资格", Toast.LENGTH_SHORT).show();
			} else if (resString.equals("2002")) {
				Toast.makeText(context, "以评论过，请等待任务结束", Toast.LENGTH_SHORT)
						.show();
			} else if (resString.equals("2003")) {
				Toast.makeText(context, "传送参数不能为空", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 投稿选中中标
	public static void putWinBid(String WorkId, String deny, Context context) {
		String urlString = ConfigInc.getServiceAdress(context)
				+ "work/winBid?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", WorkId);
		// The empty-string concatenation turns a null token into the text "null" instead of a null
		// value.
		params.put("token", "" + users.get(0).getToken());
		// deny is added only when it is exactly "1"; null or any other value omits it.
		if ("1".equals(deny)) {
			params.put("deny", deny);
		}
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			// On success the toast and event come first, then the context is cast to
			// ManuscriptDetails and finished; a context of another type throws there, after the
			// event was already posted.
			if (jsonObject.getString("code").equals("1000")) {
				Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
				TestEvent event = new TestEvent();
				event.setManu_add(true);
				EventBus.getDefault().post(event);
				((ManuscriptDetails) context).finish();
			} else {
				Toast.makeText(context, "请求异常", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 交付物接受
	public static void deliveryAgree(String WorkId, Context context) {
		String urlString = ConfigInc.getServiceAdress(context)
				+ "work/deliveryAgree?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		params.put("work_id", WorkId);
		// The empty-string concatenation turns a null token into the text "null".
		params.put("token", "" + users.get(0).getToken());
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			// On success the context is cast to ManuscriptDelivery and finished, so this call
			// expects that activity as its context.
			if (resCode.equals("1000")) {
				Toast.makeText(context, "确认成功", 2000).show();
				TestEvent event = new TestEvent();
				event.setManu_add(true);
				EventBus.getDefault().post(event);
				((ManuscriptDelivery) context).finish();
			} else if (resCode.equals("2001")) {
				Toast.makeText(context, "你不是雇主，无权操作", Toast.LENGTH_SHORT)
						.show();
			} else if (resCode.equals("2002")) {
				Toast.makeText(context, "当前稿件不具备验收资格", Toast.LENGTH_SHORT)
						.show();
			} else if (resCode.equals("2003")) {
				Toast.makeText(context, "此稿件不存在", Toast.LENGTH_SHORT).show();
			}else {
				// Codes other than 1000 and 2001 to 2003 fall through to a generic toast.
				Toast.makeText(context, "failure", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	// 授权协议
	public static String agreementDetail(String strCode, Context context) {
		// Null unless the reply has code 1000 and a data object with agreeInfo.
		String result = null;
		String urlString = ConfigInc.getServiceAdress(context)
				+ "agreementDetail?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		// Needs no token; only the agreement's code name is sent.
		Map<String, String> params = new HashMap<String, String>();
		params.put("code_name", strCode);
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			if (jsonObject.getString("code").equals("1000")) {
				JSONObject jsondata = new JSONObject(jsonObject
						.getString("data"));
				result = jsondata.getString("agreeInfo");
			} else {
				Toast.makeText(context, "请求异常", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 任务交付
	public static Map<String, String> guestDelivery(String strTaskId,
			Context context) {
		Map<String, String> resMap = new HashMap<String, String>();
		// 使用GET来传递参数
		String urlString = ConfigInc.getServiceAdress(context)
				+ "guestDelivery?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		params.put("task_id", strTaskId);
		// The task id and token go as query parameters; the returned map holds gname, wname, desc
		// and attachInfo or stays empty.
		params.put("token", users.get(0).getToken());
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			if (jsonObject.getString("code").equals("1000")) {
				JSONObject jsondata = new JSONObject(jsonObject
						.getString("data"));
				resMap.put("gname", jsondata.getString("gname"));
				resMap.put("wname", jsondata.getString("wname"));
				resMap.put("desc", jsondata.getString("desc"));
				resMap.put("attachInfo", jsondata.getString("attachInfo"));
			} else {
				Toast.makeText(context, "请求异常", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resMap;
	}

	// 投稿查看中标作品交付物
	public static Map<String, String> agreeDelivery(String strTaskId,
			String Uid, Context context) {
		Map<String, String> resMap = new HashMap<String, String>();
		// 使用GET来传递参数
		String urlString = ConfigInc.getServiceAdress(context)
				+ "agreeDelivery?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		params.put("task_id", strTaskId);
		// Same request and reply shape as guestDelivery, with an extra id parameter taken from
		// Uid.
		params.put("id", Uid);
		params.put("token", users.get(0).getToken());
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			if (jsonObject.getString("code").equals("1000")) {
				JSONObject jsondata = new JSONObject(jsonObject
						.getString("data"));
				resMap.put("gname", jsondata.getString("gname"));
				resMap.put("wname", jsondata.getString("wname"));
				resMap.put("desc", jsondata.getString("desc"));
				resMap.put("attachInfo", jsondata.getString("attachInfo"));
			} else {
				Toast.makeText(context, "请求异常", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resMap;
	}
	// 获得评论
				public static Map<String, String> getEvaluate(String strWordId,
						Context context) {
					Map<String, String> resMap = new HashMap<String, String>();
					// 使用GET来传递参数
					String urlString = ConfigInc.getServiceAdress(context)
							+ "work/getEvaluate?";
					HttpUtils httpUtils = HttpUtils.getInstance();
					// Each call reloads the user table to obtain the token sent with the work id.
					db = ConfigInc.getCreateDB(context);
					List<UserBean> users = db.findAll(UserBean.class);
					Map<String, String> params = new HashMap<String, String>();
					params.put("work_id", strWordId);
					params.put("token", users.get(0).getToken());
					try {
						String strJson = httpUtils.httpGet(urlString, params);
						JSONObject jsonObject = new JSONObject(strJson);
						String resCode = jsonObject.getString("code");
						// Logs the whole reply with an empty tag before the code is checked.
						Log.e("", jsonObject.toString());
						if (resCode.equals("1000")) {
							JSONObject jsondata = new JSONObject(jsonObject
									.getString("data"));
							resMap.put("comment", jsondata.getString("comment"));
							resMap.put("type", jsondata.getString("type"));
							resMap.put("speed_score", jsondata.getString("speed_score"));
							// quality_score is read only when TestData.intUserType is 1, so for
							// other user types the map lacks that key.
							if(TestData.intUserType == 1){
								resMap.put("quality_score", jsondata.getString("quality_score"));	
							}
							resMap.put("attitude_score", jsondata.getString("attitude_score"));
							// comment_by codes 0, 1 and 2 become display labels; any other value
							// leaves the key out of the map.
							if(jsondata.getString("comment_by").equals("0")){
								resMap.put("comment_by", "来自威客的评论");	
							}else if(jsondata.getString("comment_by").equals("1")){
								resMap.put("comment_by", "来自雇主的评价");	
							}else if(jsondata.getString("comment_by").equals("2")){
								resMap.put("comment_by", "系统产生的评价");	
							}
						} else {
							// A non-success code leaves the returned map empty.
							Toast.makeText(context, "请求异常", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return resMap;
				}
}
