/*
 * Wraps the hiring screens' server calls. fileUpload runs ManuscriptDP's upload on a new thread
 * and delivers the returned id on the main thread. employEvaluate forwards to WorkDP.commentGoods.
 * Both detail methods use getEmployDetail, which requests by id with the stored token and returns
 * the response's data object or null; the callers copy selected string fields from it into a map.
 */
package com.beltalin.kppw.dataprocess;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.beltalin.kppw.bean.UserBean;
import com.beltalin.kppw.utils.ConfigInc;
import com.beltalin.kppw.utils.HttpUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.json.JSONObject;

/**
 * 雇佣数据处理类
 */
public class HireDP {

	static FinalDb db;

	// 上传结果回调，str 为服务器返回的文件 id
	public interface Callback {
		void callback(String str);
	}

	// 在后台线程上传文件，在 UI 线程把服务器返回的文件 id 交给 cb
	public static void fileUpload(final String path, final Context context, final Callback cb) {
		// Bound to the main looper, so the callback runs on the UI thread whichever thread called
		// fileUpload.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread, and its return value reaches cb unchanged.
				final String strId = ManuscriptDP.fileUpload(path, context);
				handler.post(new Runnable() {
					@Override
					public void run() {
						cb.callback(strId);
					}
				});
			}
		}).start();
	}

	// 雇佣评价，成功返回 "1000"，否则返回服务器信息
	public static String employEvaluate(String strId, int intType, String strDesc,
			float quality, float speed, float attitude, Context context) {
		// The ratings go to WorkDP.commentGoods in the order speed, quality, attitude, not in this
		// method's parameter order.
		return WorkDP.commentGoods(strId, intType, strDesc, speed, quality, attitude, context);
	}

	// 雇佣的服务详情：title、desc、employ_att（附件 JSON 数组）
	public static Map<String, String> employServiceDetail(String strId, Context context) {
		Map<String, String> resMap = new HashMap<String, String>();
		JSONObject jsondata = getEmployDetail("employ/serviceDetail?", strId, context);
		try {
			// The map stays empty when the request fails. If a key is missing, getString throws
			// and the map keeps only the fields put before it, e.g. title and desc without
			// employ_att.
			if (jsondata != null) {
				resMap.put("title", jsondata.getString("title"));
				resMap.put("desc", jsondata.getString("desc"));
				resMap.put("employ_att", jsondata.getString("employ_att"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resMap;
	}

	// 雇佣的稿件详情：desc、work_att（附件 JSON 数组）
	public static Map<String, String> employWorkDetail(String strId, Context context) {
		Map<String, String> resMap = new HashMap<String, String>();
		JSONObject jsondata = getEmployDetail("employ/workDetail?", strId, context);
		try {
			if (jsondata != null) {
				resMap.put("desc", jsondata.getString("desc"));
				resMap.put("work_att", jsondata.getString("work_att"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resMap;
	}

	// 请求详情接口，成功返回 data，否则提示服务器信息并返回 null
	private static JSONObject getEmployDetail(String path, String strId, Context context) {
		JSONObject jsondata = null;
		String urlString = ConfigInc.getServiceAdress(context) + path;
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", strId);
		// Uses the first stored user's token, so a user row must exist.
		params.put("token", users.get(0).getToken());
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			// Code "1000" is success. Any other code shows the server's message as a Toast and
			// returns null, and so does an exception.
			if (jsonObject.getString("code").equals("1000")) {
				jsondata = new JSONObject(jsonObject.getString("data"));
			} else {
				Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsondata;
	}
}
