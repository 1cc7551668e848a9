/*
 * Fetches category and skill lists from the configured service address and flattens each JSON item
 * into a HashMap of string fields. Each fetch method issues a GET through the shared HttpUtils
 * instance, accepts the reply only when its code is "1000", and copies a fixed set of keys from
 * every element of data. Caught failures are printed, and an empty or partly filled list is
 * returned, so the list methods never return null. The skill methods read the stored login token
 * from the first UserBean row through the static db field, which each of those calls reassigns.
 */
package com.beltalin.kppw.dataprocess;

import android.content.Context;
import android.content.Intent;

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
import org.json.JSONException;
import org.json.JSONObject;

public class IndustryDP {
	static Intent intent;
	/**
	 * Shared by secondSkill and skillSave: each call replaces it with
	 * ConfigInc.getCreateDB(context) before reading UserBean rows, so it holds whatever the last
	 * call set.
	 */
	static FinalDb db;
	/**
	 * 获取热门行业
	 * @param context
	 * @return 热门行业类别
	 */
	public static ArrayList<HashMap<String, Object>> getHotCate(Context context){
		ArrayList<HashMap<String, Object>> hotCateList = new ArrayList<>();
		String urlString = ConfigInc.getServiceAdress(context)+"hotCate";
		HttpUtils httpUtils = HttpUtils.getInstance();
		try {
			String strJson = httpUtils.httpGet(urlString);
			JSONObject jsonObject = new JSONObject(strJson);
			// Any other code skips parsing and falls through to return the empty list; a reply
			// with no code key throws and is caught the same way.
			if(jsonObject.getString("code").equals("1000")){
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for(int i = 0;i<jsonArray.length();i++){
					HashMap<String, Object> map = new HashMap<>();
					// getString throws on a missing key, so one incomplete item ends the loop and
					// the caller gets only the items parsed before it.
					JSONObject itemJsonObject = jsonArray.optJSONObject(i);
					map.put("id", itemJsonObject.getString("id"));
					map.put("name", itemJsonObject.getString("name"));
					map.put("pid", itemJsonObject.getString("pid"));
					map.put("sort", itemJsonObject.getString("sort"));
					map.put("choose_num", itemJsonObject.getString("choose_num"));
					hotCateList.add(map);
				}
				return hotCateList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when the code is not "1000" or an exception was caught; the same list instance
		// is returned either way.
		return hotCateList;
	}
	/**
	 * 获取大分类
	 * @param context
	 * @return 大分类category
	 */
	public static ArrayList<HashMap<String,Object>> getBigCate(Context context){
		ArrayList<HashMap<String ,Object>> allCateList = new ArrayList<>();
		String urlString = ConfigInc.getServiceAdress(context)+"taskCate";
		HttpUtils httpUtils = HttpUtils.getInstance();
		try {
			String strJson = httpUtils.httpGet(urlString);
			JSONObject jsonObject = new JSONObject(strJson);
			if(jsonObject.getString("code").equals("1000")){
				JSONArray jsonArray =  jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					HashMap<String, Object> map = new HashMap<>();
					JSONObject itemJsonObject = jsonArray.optJSONObject(i);
					map.put("id", itemJsonObject.getString("id"));
					map.put("name", itemJsonObject.getString("name"));
					map.put("sort", itemJsonObject.getString("sort"));
					map.put("choose_num", itemJsonObject.getString("choose_num"));
					// children_task is kept as text so getCate can later parse this category's
					// second-level entries without another request.
					map.put("children_task", itemJsonObject.getString("children_task"));
					
					allCateList.add(map);
				}
				return allCateList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return allCateList;
	}
	
	/**
	 * 根据对应的大类获取二级task
	 * @param strJson  大类对应的二级task
	 * @return 二级task
	 */
	public static ArrayList<HashMap<String ,Object>> getCate(String strJson){
		ArrayList<HashMap<String ,Object>> allCateList = new ArrayList<>();
		try {
			// strJson must be a JSON array, such as a children_task value from getBigCate; unlike
			// the fetch methods there is no code check, and only JSONException is caught.
			JSONArray jsonArray = new JSONArray(strJson);
			for (int i = 0; i < jsonArray.length(); i++) {
				HashMap<String, Object> map = new HashMap<>();
				JSONObject itemJsonObject = jsonArray.optJSONObject(i);
				map.put("id", itemJsonObject.getString("id"));
				map.put("pid", itemJsonObject.getString("pid"));
				map.put("name", itemJsonObject.getString("name"));
				map.put("sort", itemJsonObject.getString("sort"));
				map.put("choose_num", itemJsonObject.getString("choose_num"));
				allCateList.add(map);
			}
			return allCateList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return allCateList;
	}
	/**
	 * 获取技能
	 * @param context
	 * @return  一级技能
	 */
	public static ArrayList<HashMap<String, Object>> getSkill(Context context){
		ArrayList<HashMap<String ,Object>> allCateList = new ArrayList<>();
		String urlString = ConfigInc.getServiceAdress(context)+"user/skill";
		HttpUtils httpUtils = HttpUtils.getInstance();
		try {
			String strJson = httpUtils.httpGet(urlString);
			JSONObject jsonObject = new JSONObject(strJson);
			if(jsonObject.getString("code").equals("1000")){
				JSONArray jsonArray =  jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					HashMap<String, Object> map = new HashMap<>();
					JSONObject itemJsonObject = jsonArray.optJSONObject(i);
					map.put("id", itemJsonObject.getString("id"));
					map.put("pid", itemJsonObject.getString("pid"));
					map.put("name", itemJsonObject.getString("name"));
					map.put("type", itemJsonObject.getString("type"));
					map.put("sort", itemJsonObject.getString("sort"));
					map.put("pic", itemJsonObject.getString("pic"));
					map.put("choose_num", itemJsonObject.getString("choose_num"));
					allCateList.add(map);
				}
				return allCateList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return allCateList;
	}
	/**
	 * 获取二级技能
	 * @param strId 一级ID
	 * @param context
	 * @return 二级技能
	 */
	public static ArrayList<HashMap<String, Object>> secondSkill(String strId, Context context){
		ArrayList<HashMap<String ,Object>> allCateList = new ArrayList<>();
		String urlString = ConfigInc.getServiceAdress(context)+"user/secondSkill?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		Map<String, String> params = new HashMap<>();
		params.put("id", strId);
		// The token is optional here: with no stored user the request goes out with only id.
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users =  db.findAll(UserBean.class);
		if(users.size()>0)
			params.put("token", users.get(0).getToken());
		try {
			String strJson = httpUtils.httpGet(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			if(jsonObject.getString("code").equals("1000")){
				JSONArray jsonArray =  jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					HashMap<String, Object> map = new HashMap<>();
					JSONObject itemJsonObject = jsonArray.optJSONObject(i);
					map.put("id", itemJsonObject.getString("id"));
					map.put("pid", itemJsonObject.getString("pid"));
					map.put("name", itemJsonObject.getString("name"));
					map.put("type", itemJsonObject.getString("type"));
					map.put("sort", itemJsonObject.getString("sort"));
					map.put("pic", itemJsonObject.getString("pic"));
					map.put("choose_num", itemJsonObject.getString("choose_num"));
					// isChecked is read only when a token was sent, so anonymous results carry no
					// isChecked key, while a signed-in reply lacking it throws and ends the loop.
					if(users.size()>0)
						map.put("isChecked", itemJsonObject.getString("isChecked"));
					allCateList.add(map);
				}
				return allCateList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return allCateList;
	}
	/**
	 * 技能的取消和添加
	 * @param strId 技能ID
	 * @param strCheck 检查是否被选中
	 * @param context
	 * @return 返回码
	 */
	public static String skillSave(String strId, String strCheck, Context context){
		String resString = null;
		String urlString = ConfigInc.getServiceAdress(context)+"user/skillSave";
		HttpUtils httpUtils = HttpUtils.getInstance();
		db = ConfigInc.getCreateDB(context);
		List<UserBean> users = db.findAll(UserBean.class);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Unlike secondSkill, a stored user is required: get(0) runs outside the try, so an empty
		// UserBean table throws to the caller instead of returning null.
		params.add(new BasicNameValuePair("token", users.get(0).getToken()));
		// strCheck "1" marks the skill as already selected, so it is sent as cancel_id to remove
		// it; any other value sends id to add it, e.g. strId "12" with strCheck "0" sends token
		// and id=12.
		if(strCheck.equals("1")){//  取消
			params.add(new BasicNameValuePair("cancel_id", strId));
		}else{// 添加
			params.add(new BasicNameValuePair("id", strId));
		}
		
		try {
			String strJson = httpUtils.executeRequest(urlString, params);
			resString = new JSONObject(strJson).getString("code");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when the request or parsing failed; otherwise the raw code string, e.g. "1000",
		// left for the caller to interpret.
		return resString;
	}
}
