/*
 * Wraps the manuscript and bid endpoints of the remote service: each static method builds request
 * parameters, usually adding the token of the first locally stored UserBean, calls HttpUtils and
 * parses a JSON reply whose "code" field is "1000" on success. Submit methods send multipart
 * bodies through httpPost or name/value lists through executeRequest; read methods send query maps
 * through httpGet and copy fields of the reply's "data" object into a map or string. Several
 * success paths show a toast, post a TestEvent with manu_add set, then finish the calling
 * activity, so the Context passed in must be that activity. Every failure is caught and printed,
 * never rethrown.
 */
package com.beltalin.kppw.dataprocess;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.beltalin.kppw.activity.ManuscriptAdd;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class ManuscriptDP {
	/**
	 * Shared by all methods and reassigned from ConfigInc.getCreateDB on every call that needs a
	 * token, so no method depends on an earlier call having set it.
	 */
	static FinalDb db;

	// 新增赢标
	public static void createWinBid(String strDesc,String strTaskId,String file_id,
				Context context){
		// Requires at least one stored UserBean, because only the token of the first one,
		// users.get(0), is sent; an empty table throws here, inside the try, so nothing is posted.
		db = ConfigInc.getCreateDB(context);	
		List<UserBean> users = db.findAll(UserBean.class);
		String urlString = ConfigInc.getServiceAdress(context) + "work/updateWinBidAdd?";
		
		HttpUtils httpUtils = HttpUtils.getInstance();
		try {		
			
			MultipartEntity multipart = new MultipartEntity();
			// desc and token are encoded as UTF-8, while task_id and file use the StringBody
			// default charset.
			StringBody desc = new StringBody(strDesc, Charset.forName("UTF-8"));
			StringBody task_id = new StringBody(strTaskId);
			StringBody file = new StringBody(file_id);
			StringBody token = new StringBody(users.get(0).getToken(),Charset.forName("UTF-8"));
			
			multipart.addPart("desc", desc);
			multipart.addPart("task_id", task_id);
			multipart.addPart("file", file);
			multipart.addPart("token", token);
			
			// The multipart body has four text parts, desc, task_id, file and token; file_id is
			// sent as plain text, not as file content.
			String strJson = httpUtils.httpPost(urlString, multipart);
			
			Log.d("===>|||===>updatestrJson:", strJson);
			
			JSONObject jsonObject = new JSONObject(strJson);
			String resString = jsonObject.getString("code");
			// On "1000" the toast is shown, then the event is posted, then the activity is
			// finished, so the event goes out before the screen closes; a context that is not a
			// ManuscriptAdd fails at the cast after the event is already posted.
			if (resString != null && resString.equals("1000")) {
				Toast.makeText(context, "\u63d0\u4ea4\u6210\u529f\uff0c\u7b49\u5f85\u96c7\u4e3b\u5ba1\u6838", 2000).show();
				TestEvent event=new TestEvent();
				event.setManu_add(true);
				EventBus.getDefault().post(event);
				((ManuscriptAdd) context).finish();
			} else {		
				// Any other code shows the server's own "message" text; a reply without "message"
				// throws and ends in the catch block.
				Log.i("aaa", jsonObject.getString("message"));
				Toast.makeText(context,
						jsonObject.getString("message"), 0).show();
			}		
		} catch (Exception e) {			
			// Network, JSON and cast failures all end here, so the caller gets no signal that the
			// submit failed.
			e.printStackTrace();
		}			
	}
	
	//更新赢标
	public static void updateWinBid(String strDesc,String strTaskId,String file_id,
			Context context){
		// Same flow as createWinBid except for the endpoint and the activity type,
		// ManuscriptUpdate, that is finished on success.
		db = ConfigInc.getCreateDB(context);	
		List<UserBean> users = db.findAll(UserBean.class);
		String urlString = ConfigInc.getServiceAdress(context) + "work/updateWinBid?";
		
		HttpUtils httpUtils = HttpUtils.getInstance();
		try {			
			MultipartEntity multipart = new MultipartEntity();
			StringBody desc = new StringBody(strDesc, Charset.forName("UTF-8"));
			StringBody task_id = new StringBody(strTaskId);
			StringBody file = new StringBody(file_id);
			StringBody token = new StringBody(users.get(0).getToken(),Charset.forName("UTF-8"));
			
			multipart.addPart("desc", desc);
			multipart.addPart("task_id", task_id);
			multipart.addPart("file", file);
			multipart.addPart("token", token);
			
			String strJson = httpUtils.httpPost(urlString, multipart);
			
			Log.d("===>|||===>updatestrJson:", strJson);
			
			JSONObject jsonObject = new JSONObject(strJson);
			String resString = jsonObject.getString("code");
			if (resString != null && resString.equals("1000")) {
				Toast.makeText(context, "\u63d0\u4ea4\u6210\u529f\uff0c\u7b49\u5f85\u96c7\u4e3b\u5ba1\u6838", 2000).show();
				TestEvent event=new TestEvent();
				event.setManu_add(true);
				EventBus.getDefault().post(event);
				((ManuscriptUpdate) context).finish();
			} else {		
				Log.i("aaa", jsonObject.getString("message"));
				Toast.makeText(context,
						jsonObject.getString("message"), 0).show();
			}			
		} catch (Exception e) {		
			e.printStackTrace();
		}					
	}
	
	//提交任务文件
	public static String fileUpload(String filePath, Context context) {
		
		// Stays null unless the reply code is "1000", so a null return means the upload failed or
		// threw.
		String fileId = null;
		db = ConfigInc.getCreateDB(context);	
		List<UserBean> users = db.findAll(UserBean.class);
		String urlString = ConfigInc.getServiceAdress(context) + "fileUpload";
		HttpUtils httpUtils = HttpUtils.getInstance();		
		try {			
			MultipartEntity multipart = new MultipartEntity();
			// filePath is a local file path, not a server id. The server id comes back
			// as the return value.
			File uploadFile = new File(filePath);
			// Sends the file's bytes as the "file" part, next to the first stored user's token.
			FileBody file = new FileBody(uploadFile);
			StringBody token = new StringBody(users.get(0).getToken(),Charset.forName("UTF-8"));			
			multipart.addPart("file", file);
			multipart.addPart("token", token);
			
			String strJson = httpUtils.httpPost(urlString, multipart);
			JSONObject jsonObject = new JSONObject(strJson);
			String resString = jsonObject.getString("code");
			// Read before the code is checked, so a reply missing "message" throws even on success
			// and null is returned.
			String resMsg = jsonObject.getString("message");
			if (resString.equals("1000")) {
				// data is read as a string and parsed again, which works whether the server sends
				// it as a nested object or as JSON text; its "id" becomes the return value.
				fileId = new JSONObject(jsonObject.getString("data")).getString("id");
			} else {
					Toast.makeText(context,
							resMsg, 0).show();
			}	
		} catch (Exception e) {	
			e.printStackTrace();
		}
		return fileId;
	}
	
	/**
	 * 获取标书/任务详情
	 */
	public static Map<String, Object> getWorkDetails(String strWordId, Context context) {
		
		// Filled one key at a time, so a missing field throws midway and the caller receives a
		// partly filled map; on a non-"1000" code it stays empty.
		Map<String, Object> resMap = new HashMap<String, Object>();
		String urlString = ConfigInc.getServiceAdress(context) + "work/detail?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		Map<String, String> params = new HashMap<String, String>();		
		params.put("id", strWordId);
		
		try {
			// Only the id goes in the query; this request carries no token, so no stored user is
			// needed.
			String strJson = httpUtils.httpGet(urlString, params);
			
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			
			if (resCode.equals("1000")) {
				
				JSONObject jsondata = new JSONObject(jsonObject.getString("data"));
								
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
								
				// org.json throws when "workImages" is absent, which skips applauseRate and
				// complete as well.
				JSONArray fileArray = jsondata.getJSONArray("workImages");
				ArrayList<Map<String, Object>> fileList =new ArrayList<Map<String, Object>>();
				
				// An empty array leaves no "fileList" key at all, so callers must handle its
				// absence rather than an empty list.
				if (fileArray != null && fileArray.length() > 0){
					for (int i = 0; i < fileArray.length(); i++){
						Map<String, Object> fileMap = new HashMap<String, Object>();
						JSONObject fileObj = fileArray.getJSONObject(i);
						// An empty "file" value makes the substring below throw and abort the rest
						// of the map; a 7-character path keeps its first 6 characters.
						String fileString = fileObj.getString("file");
						// drop the trailing character of the file path
						fileString = fileString.substring(0, fileString.length() - 1);
						fileMap.put("file", fileString);
						fileList.add(fileMap);
					}
					resMap.put("fileList", fileList);
				}

				// The percent sign is appended here, so a raw "95" is stored as "95%".
				resMap.put("applauseRate", jsondata.getString("applauseRate") + "%");
				resMap.put("complete", jsondata.getString("complete"));

			} else {
				Toast.makeText(context,
						"\u8bf7\u6c42\u5f02\u5e38", 0).show();
			}	
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return resMap;
	}
	
	
	/**
	 * 发布交付稿件
	 */
	public static void createDelivery(String strDesc,
			String strTaskId, String strFile,
			Context context){
		// Unlike the win-bid methods, this and the next two submits send a list of name/value
		// pairs through executeRequest instead of a multipart body.
		db = ConfigInc.getCreateDB(context);	
		List<UserBean> users = db.findAll(UserBean.class);
		String urlString = ConfigInc.getServiceAdress(context) + "work/createDelivery";
		
		HttpUtils httpUtils = HttpUtils.getInstance();
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("desc", strDesc));
		params.add(new BasicNameValuePair("task_id", strTaskId));
		params.add(new BasicNameValuePair("file", strFile));
		// The token is read before the try, so an empty user table throws out of this method
		// instead of being caught.
		params.add(new BasicNameValuePair("token", users.get(0).getToken()));	
		try {
			
			String strJson = httpUtils.executeRequest(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			String resString = jsonObject.getString("code");
			
			// Only "1000" and "200" show a toast; other codes pass silently and nothing is
			// finished or posted in any case.
			if (resString.equals("1000")) {
				Toast.makeText(context, "\u4ea4\u4ed8\u6210\u529f", 0).show();
			}
			else if(resString.equals("200")){
				Toast.makeText(context, "\u9a8c\u8bc1\u9519\u8bef\u4fe1\u606f", 0).show();
			}			
		}catch (Exception e) {
			 e.printStackTrace();
	     } 
	}
	
	/**
	 * 维权
	 */
	public static void deliveryRight(String strWorkId,
			int intType, String strDesc, String strTaskId,
			Context context){
		db = ConfigInc.getCreateDB(context);	
		List<UserBean> users = db.findAll(UserBean.class);
		String urlString = ConfigInc.getServiceAdress(context) + "work/deliveryRight";
		
		HttpUtils httpUtils = HttpUtils.getInstance();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("work_id", strWorkId));
		params.add(new BasicNameValuePair("token", users.get(0).getToken()));
		// The int type is sent as its decimal text, so 2 becomes "2".
		params.add(new BasicNameValuePair("type", intType+""));
		params.add(new BasicNameValuePair("desc", strDesc));
		params.add(new BasicNameValuePair("task_id", strTaskId));		
		try {
			
			String strJson = httpUtils.executeRequest(urlString, params);
			Log.i("aaa", strJson);
			JSONObject jsonObject = new JSONObject(strJson);
			
			String resString = jsonObject.getString("code");
			// Success is silent; only codes "2001" to "2003" get a toast, and any other code gets
			// no feedback.
			if (resString.equals("1000")) {
				
			}	
			else if (resString.equals("2001")) {
				Toast.makeText(context, "\u4f60\u4e0d\u5177\u5907\u7ef4\u6743\u8d44\u683c", 0).show();
			}
			else if (resString.equals("2002")) {
				Toast.makeText(context, "\u7ef4\u6743\u5931\u8d25", 0).show();
			}
			else if (resString.equals("2003")) {
				Toast.makeText(context, "\u4f20\u9001\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a", 0).show();
			}
		}catch (Exception e) {
			 e.printStackTrace();
	     } 
	}
	
	
	/**
	 * 评价稿件
	 */
	public static void putEvaluate(String strTaskId, String comment,
			float speed_score, float quality_score,float attitude_score, 
			int type, String strWorkID, Context context){
		db = ConfigInc.getCreateDB(context);	
		List<UserBean> users = db.findAll(UserBean.class);
		String urlString = ConfigInc.getServiceAdress(context) + "work/evaluate";
		
		HttpUtils httpUtils = HttpUtils.getInstance();
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("task_id", strTaskId));
		params.add(new BasicNameValuePair("comment", comment));
		params.add(new BasicNameValuePair("type", type+""));
		params.add(new BasicNameValuePair("work_id", strWorkID));
		params.add(new BasicNameValuePair("token", users.get(0).getToken()));
		// Float scores are sent as Java float text, so 5 becomes "5.0" and 4.5 stays "4.5".
		params.add(new BasicNameValuePair("speed_score", speed_score+""));
		// quality_score is sent only when above zero, so 0 or a negative value omits the field
		// rather than sending "0.0"; the other two scores are always sent.
		if (quality_score>0) {
			params.add(new BasicNameValuePair("quality_score", quality_score+""));
		}
		params.add(new BasicNameValuePair("attitude_score", attitude_score+""));
		
		try {
			String strJson = httpUtils.executeRequest(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			String resString = jsonObject.getString("code");
			if (resString.equals("1000")) {				
			}	
			else if (resString.equals("2001")) {
				Toast.makeText(context, "\u4f60\u4e0d\u5177\u5907\u7ef4\u6743\u8d44\u683c", 0).show();
			}
			else if (resString.equals("2002")) {
				Toast.makeText(context, "\u4ee5\u8bc4\u8bba\u8fc7\uff0c\u8bf7\u7b49\u5f85\u4efb\u52a1\u7ed3\u675f", 0).show();
			}
			else if (resString.equals("2003")) {
				Toast.makeText(context, "\u4f20\u9001\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a", 0).show();
			}
		}catch (Exception e) {
			 e.printStackTrace();
	     } 		
	}
	
	
	
	
	/**
	 * Sends the work id and token as a GET query; on "1000" it toasts, posts the manu_add event
	 * and finishes the calling ManuscriptDetails activity, otherwise only a toast is shown.
	 */
	public static void putWinBid(String WorkId,String deny, Context context) {

		String urlString = ConfigInc.getServiceAdress(context) + "work/winBid?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", WorkId);
		// Appending "" turns a null token into the text "null" instead of leaving the value null.
		params.put("token", users.get(0).getToken()+"");
		// deny is added only when it is exactly "1"; null or any other value leaves the parameter
		// out, and "1".equals avoids a null check.
		if("1".equals(deny)){
			params.put("deny", deny);
		}
		
		try {			
			String strJson = httpUtils.httpGet(urlString, params); 
				
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");		
			if (resCode.equals("1000")) {
				Toast.makeText(context, "\u64cd\u4f5c\u6210\u529f", 0).show();
				TestEvent event=new TestEvent();
				event.setManu_add(true);
				EventBus.getDefault().post(event);
				((ManuscriptDetails) context).finish();
			}
			else {
				Toast.makeText(context, "\u8bf7\u6c42\u5f02\u5e38", 0).show();
			}	
		} catch (Exception e) {			
			e.printStackTrace();
		}		
	}
	
	/**
	 * 稿件交付：确认验收
	 */
	public static void deliveryAgree(String WorkId, Context context) {
		// Confirms acceptance of a delivered work by GET; the success path mirrors putWinBid but
		// finishes a ManuscriptDelivery activity.
		String urlString = ConfigInc.getServiceAdress(context) + "work/deliveryAgree?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("work_id", WorkId);
		params.put("token", users.get(0).getToken()+"");
		
		try {			
			String strJson = httpUtils.httpGet(urlString, params); 		
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");		
			// Codes "2001", "2002" and "2003" each get their own toast, and any other non-success
			// code falls through to the generic "failure" toast.
			if (resCode.equals("1000")) {
				Toast.makeText(context, "\u786e\u8ba4\u6210\u529f", 2000).show();
				TestEvent event=new TestEvent();
				event.setManu_add(true);
				EventBus.getDefault().post(event);
				((ManuscriptDelivery) context).finish();
			}	
			else if (resCode.equals("2001")) {
				Toast.makeText(context, "\u4f60\u4e0d\u662f\u96c7\u4e3b\uff0c\u65e0\u6743\u64cd\u4f5c", 0).show();
			}
			else if (resCode.equals("2002")) {
				Toast.makeText(context, "\u5f53\u524d\u7a3f\u4ef6\u4e0d\u5177\u5907\u9a8c\u6536\u8d44\u683c", 0).show();
			}
			else if (resCode.equals("2003")) {
				Toast.makeText(context, "\u6b64\u7a3f\u4ef6\u4e0d\u5b58\u5728", 0).show();
			}	
			else {
				Toast.makeText(context, "failure", 0).show();
			}
		} catch (Exception e) {			
			e.printStackTrace();
		}		
	}
	
	
	/**
	 * 条款明细
	 */
	public static String agreementDetail(String strCode, Context context) {
		
		// Returned as is when the request fails, so null means no agreement text was obtained.
		String agreeInfo = null;
		// Needs no stored user: only code_name is sent, without a token.
		String urlString = ConfigInc.getServiceAdress(context) + "agreementDetail?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		Map<String, String> params = new HashMap<String, String>();	
		params.put("code_name", strCode);
		
		try {
			
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			
			if (jsonObject.getString("code").equals("1000")) {
								
				// Takes "agreeInfo" from the data object; the text is returned unchanged for the
				// caller to display.
				agreeInfo = new JSONObject(jsonObject.getString("data")).getString("agreeInfo");
								
			}else{
				Toast.makeText(context, "\u8bf7\u6c42\u5f02\u5e38", 0).show();
			}			
		
		} catch (Exception e) {		
			e.printStackTrace();
		}
		
		return agreeInfo;		
	}
	
	
	/**
	 * 指定交付列表
	 */
	public static Map<String, String> guestDelivery(String strTaskId, Context context) {
		
		// Holds gname, wname, desc and attachInfo on success; on failure or exception it is
		// returned empty or partly filled, never null.
		Map<String, String> resMap = new HashMap<String, String>();
		String urlString = ConfigInc.getServiceAdress(context) + "guestDelivery?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("task_id", strTaskId);
		params.put("token", users.get(0).getToken());
				
		try {			
			String strJson = httpUtils.httpGet(urlString, params); 	
		
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");			
			if (resCode.equals("1000")) {				
				JSONObject jsondata = new JSONObject(jsonObject.getString("data"));
				resMap.put("gname", jsondata.getString("gname"));
				resMap.put("wname", jsondata.getString("wname"));
				resMap.put("desc", jsondata.getString("desc"));
				resMap.put("attachInfo", jsondata.getString("attachInfo"));
				
			}else {
				Toast.makeText(context, "\u8bf7\u6c42\u5f02\u5e38", 0).show();
			}	
		} catch (Exception e) {			
			e.printStackTrace();
		}

		return resMap;
	}
	
	
	/**
	 * 同意交付
	 */
	public static Map<String, String> agreeDelivery(String strTaskId, String Uid, Context context){
		
		// Parses the reply exactly like guestDelivery, so both methods yield maps with the same
		// four keys.
		Map<String, String> resMap = new HashMap<String, String>();		
		String urlString = ConfigInc.getServiceAdress(context) + "agreeDelivery?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("task_id", strTaskId);
		// The Uid argument travels under the parameter name "id".
		params.put("id", Uid);
		params.put("token", users.get(0).getToken());
		
		try {			
			String strJson = httpUtils.httpGet(urlString, params); 
				
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			
			if (resCode.equals("1000")) {
				
				JSONObject jsondata = new JSONObject(jsonObject.getString("data"));
				resMap.put("gname", jsondata.getString("gname"));
				resMap.put("wname", jsondata.getString("wname"));
				resMap.put("desc", jsondata.getString("desc"));
				resMap.put("attachInfo", jsondata.getString("attachInfo"));
				
			}else {
				Toast.makeText(context, "\u8bf7\u6c42\u5f02\u5e38", 0).show();
			}			
		} catch (Exception e) {			
			e.printStackTrace();
		}		
		return resMap;
	}
	
	
	/**
	 * 列表页/详情页->评论
	 */
	public static Map<String, String> getEvaluate(String strWordId, Context context){
		
		Map<String, String> resMap = new HashMap<String, String>();
		String urlString = ConfigInc.getServiceAdress(context) + "work/getEvaluate?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("work_id", strWordId);
		params.put("token", users.get(0).getToken());
		
		try {			
			String strJson = httpUtils.httpGet(urlString, params); 	
		
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");	
			// Logs the whole reply, token-bearing request aside, before the code is checked, so
			// failed replies are visible in the log too.
			Log.e("", jsonObject.toString());
			if (resCode.equals("1000")) {
				
				JSONObject jsondata = new JSONObject(jsonObject.getString("data"));
				
				resMap.put("comment", jsondata.getString("comment"));
				
				resMap.put("type", jsondata.getString("type"));
				
				resMap.put("speed_score", jsondata.getString("speed_score"));
				// quality_score is copied only when TestData.intUserType is 1; otherwise the key
				// is absent even if the server sent it.
				if(TestData.intUserType==1){
					resMap.put("quality_score", jsondata.getString("quality_score"));
				}				
				resMap.put("attitude_score", jsondata.getString("attitude_score"));
				
				// comment_by "0", "1" and "2" each map to a fixed label; any other value leaves
				// the key out of the map.
				if (jsondata.getString("comment_by").equals("0")) {
					resMap.put("comment_by", "\u6765\u81ea\u5a01\u5ba2\u7684\u8bc4\u8bba");
				} else if (jsondata.getString("comment_by").equals("1")) {
					resMap.put("comment_by", "\u6765\u81ea\u96c7\u4e3b\u7684\u8bc4\u4ef7");
				}else if (jsondata.getString("comment_by").equals("2")) {
					resMap.put("comment_by", "\u7cfb\u7edf\u4ea7\u751f\u7684\u8bc4\u4ef7");
				}
				
			}else {
				Toast.makeText(context, "\u8bf7\u6c42\u5f02\u5e38", 0).show();
			}	
		} catch (Exception e) {			
			e.printStackTrace();
		}

		// Callers get an empty map on a non-"1000" code and should check for missing keys rather
		// than null.
		return resMap;
	}	
}
