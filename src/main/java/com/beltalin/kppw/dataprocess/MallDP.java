/*
 * Loads paged shop and commodity listings, a user's favourite shops and popular shops from the
 * service, and turns each JSON item into a HashMap of display strings. Each method builds its
 * query parameters, performs a GET through the shared HttpUtils instance, requires code "1000",
 * and copies fixed keys from each item. A non-1000 reply shows its message in a Toast, and an
 * empty item array shows "无数据". Every method returns the list it created at the start, so callers
 * get an empty list, never null, on a caught failure. The static db field is reassigned by
 * getShopColl to read the stored token.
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
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
  * @ClassName: MallDP
  * @Description: 商城数据
  *
 */
public class MallDP {
	/**
	 * Set by getShopColl on each call; holds the database from ConfigInc.getCreateDB that is used
	 * for the token lookup.
	 */
	static FinalDb db;
	/**
	 * 商城店铺列表
	 * @param strName 搜索字
	 * @param strCateId 分类ID
	 * @param intNew 最新排序
	 * @param intOrder 好评排序
	 * @param page 当前页数
	 * @param context
	 * @return 店铺列表
	 */
	public static ArrayList<HashMap<String, Object>> getMallShop(String strName, String strCateId, int intNew 
			, int intOrder, int page, Context context){
		ArrayList<HashMap<String, Object>> taskList = new ArrayList<>();
		String urlString = ConfigInc.getServiceAdress(context)+"shopList?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		Map<String, String> params = new HashMap<>();
		// Filters are added only when present: name and cate_id only if StrFormat.formatStr
		// accepts them, and the sort flags only when non-zero, while page is always sent. Example:
		// intNew 0, intOrder 2, page 1 sends good_order=2 and page=1 only.
		if(StrFormat.formatStr(strName))
			params.put("name", strName);
		if(StrFormat.formatStr(strCateId))
			params.put("cate_id", strCateId);
		if(intNew != 0)
			params.put("new", intNew+"");
		if(intOrder != 0)
			params.put("good_order",intOrder+"");
		params.put("page", page+"");
		try {
			String strJson = httpUtils.httpGet(urlString,params);
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			String resMsg = jsonObject.getString("message");
			// The paged payload nests the item array one level down, data.data; message is read
			// before the code check, so an error reply without it throws and shows no toast.
			if(resCode.equals("1000")){
				String resData =  jsonObject.getString("data");
				JSONObject jsondata = new JSONObject(resData);
				JSONArray jsonArray =  jsondata.getJSONArray("data");
				// An empty data array shows the Toast and falls through to return the still empty
				// list.
				if(jsonArray.length()>0){
					for(int i = 0;i<jsonArray.length();i++){
						HashMap<String, Object> map = new HashMap<String, Object>();
						JSONObject itemJsonObject =  jsonArray.optJSONObject(i);
						map.put("id", itemJsonObject.getString("id"));//店铺ID
						map.put("uid", itemJsonObject.getString("uid"));
						map.put("shop_pic", itemJsonObject.getString("shop_pic"));
						map.put("shop_name", itemJsonObject.getString("shop_name"));
						map.put("total_comment", itemJsonObject.getString("total_comment"));
						map.put("good_comment", itemJsonObject.getString("good_comment"));
						map.put("cate_name", itemJsonObject.getString("cate_name"));
						map.put("city_name", itemJsonObject.getString("city_name"));
						map.put("isEnterprise", itemJsonObject.getString("isEnterprise"));//店铺是否为企业
						taskList.add(map);
					}
					return taskList;
				}else
					Toast.makeText(context,"无数据", Toast.LENGTH_SHORT).show();
			}else
				Toast.makeText(context,resMsg, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return taskList;
	}
	/**
	 * 商城服务列表
	 * @param type 判断是商品还是服务
	 * @param strName 搜索字
	 * @param strCateId 类别ID
	 * @param intNew 最新排序
	 * @param intSales 销量排序
	 * @param intCash 价格排序
	 * @param page 当前页数
	 * @param context
	 * @return 商城服务列表
	 */
	public static ArrayList<HashMap<String, Object>> getMallWork(int type,String strName, String strCateId, int intNew 
			, int intSales, int intCash, int page, Context context){
		ArrayList<HashMap<String, Object>> taskList = new ArrayList<>();
		String urlString = ConfigInc.getServiceAdress(context)+"commodityList?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		Map<String, String> params = new HashMap<>();
		if(StrFormat.formatStr(strName))
			params.put("name", strName);
		if(StrFormat.formatStr(strCateId))
			params.put("cate_id", strCateId);
		if(intNew!= 0)
			params.put("new", intNew+"");
		if(intSales != 0)
			params.put("sales_order",intSales+"");
		if(intCash != 0)
			params.put("cash_order",intCash+"");
		params.put("page", page+"");
		// type is always sent, unlike the sort flags that are skipped at zero.
		params.put("type", type+"");
		try {
			String strJson = httpUtils.httpGet(urlString,params);
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			String resMsg = jsonObject.getString("message");
			// Unlike getMallShop, data.data is parsed before the code check, so an error reply
			// without a data object throws into the catch and shows no Toast.
			String resData =  jsonObject.getString("data");
			JSONObject jsondata = new JSONObject(resData);
			JSONArray jsonArray =  jsondata.getJSONArray("data");
			if(resCode.equals("1000")){
				if(jsonArray.length()>0){
					for(int i = 0;i<jsonArray.length();i++){
						HashMap<String, Object> map = new HashMap<String, Object>();
						JSONObject itemJsonObject =  jsonArray.optJSONObject(i);
						map.put("id", itemJsonObject.getString("id"));
						map.put("uid", itemJsonObject.getString("uid"));
						map.put("shop_id", itemJsonObject.getString("shop_id"));//所属的店铺
						map.put("cate_id", itemJsonObject.getString("cate_id"));
						map.put("title", itemJsonObject.getString("title"));
						// Price and unit are joined into one display string, e.g. cash "50" and
						// unit "件" give "50/件".
						map.put("cash", itemJsonObject.getString("cash")+"/"+itemJsonObject.getString("unit"));
						map.put("cover", itemJsonObject.getString("cover"));
						map.put("sales_num", itemJsonObject.getString("sales_num"));//商品销量
						map.put("city_name", itemJsonObject.getString("city_name"));
						map.put("cate_name", itemJsonObject.getString("cate_name"));
						taskList.add(map);
					}
					return taskList;
				}else
					Toast.makeText(context,"无数据", Toast.LENGTH_SHORT).show();
			}else
				Toast.makeText(context,resMsg, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return taskList;
	}
	/**
	 * 收藏的店铺
	 *  @param page 当前页数
	 *  @param context
	 *  @return 收藏的店铺
	 */
	public static ArrayList<HashMap<String, Object>> getShopColl(int page, Context context){
		ArrayList<HashMap<String, Object>> taskList = new ArrayList<>();
		String urlString = ConfigInc.getServiceAdress(context)+"shop/myCollect?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		Map<String, String> params = new HashMap<>();
		db = ConfigInc.getCreateDB(context);
		try {
			// The token lookup is inside the try, so with no stored user get(0) throws, is caught,
			// and an empty list comes back without a Toast.
			params.put("token", db.findAll(UserBean.class).get(0).getToken());
			params.put("page", page+"");
			String strJson = httpUtils.httpGet(urlString,params);
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			String resMsg = jsonObject.getString("message");
			// As in getMallWork, the nested array is parsed before the code check.
			String resData =  jsonObject.getString("data");
			JSONObject jsondata = new JSONObject(resData);
			JSONArray jsonArray =  jsondata.getJSONArray("data");
			if(resCode.equals("1000")){
				if(jsonArray.length()>0){
					for(int i = 0;i<jsonArray.length();i++){
						HashMap<String, Object> map = new HashMap<String, Object>();
						JSONObject itemJsonObject =  jsonArray.optJSONObject(i);
						// These maps carry no uid or isEnterprise keys, unlike getMallShop's.
						map.put("id", itemJsonObject.getString("id"));
						map.put("shop_pic", itemJsonObject.getString("shop_pic"));
						map.put("shop_name", itemJsonObject.getString("shop_name"));
						map.put("total_comment", itemJsonObject.getString("total_comment"));
						map.put("good_comment", itemJsonObject.getString("good_comment"));
						map.put("cate_name", itemJsonObject.getString("cate_name"));//分类名称
						map.put("city_name", itemJsonObject.getString("city_name"));
						taskList.add(map);
					}
					return taskList;
				}else
					Toast.makeText(context,"无数据", Toast.LENGTH_SHORT).show();
			}else
				Toast.makeText(context,resMsg, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return taskList;
	}
	
	/**
	 * 热门店铺
	 * @param context
	 * @return 热门店铺数据
	 */
	public static ArrayList<HashMap<String, Object>> hotShop(Context context){
		ArrayList<HashMap<String, Object>> taskList = new ArrayList<>();
		// No token or paging parameters are sent, so one request returns the whole list.
		String urlString = ConfigInc.getServiceAdress(context)+"user/hotShop?";
		HttpUtils httpUtils = HttpUtils.getInstance();
		try {
			String strJson = httpUtils.httpGet(urlString);
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			String resMsg = jsonObject.getString("message");
			// Here data is the item array itself rather than a paged object, and it is read before
			// the code check.
			JSONArray jsonArray =  jsonObject.getJSONArray("data");
			if(resCode.equals("1000")){
				if(jsonArray.length()>0){
					for(int i = 0;i<jsonArray.length();i++){
						HashMap<String, Object> map = new HashMap<String, Object>();
						JSONObject itemJsonObject =  jsonArray.optJSONObject(i);
						map.put("id", itemJsonObject.getString("id"));
						map.put("uid", itemJsonObject.getString("uid"));
						map.put("shop_pic", itemJsonObject.getString("shop_pic"));
						map.put("shop_name", itemJsonObject.getString("shop_name"));
						map.put("total_comment", itemJsonObject.getString("total_comment"));
						map.put("good_comment", itemJsonObject.getString("good_comment"));
						// cate_name is filled from tags, and isEnterprise is set to an empty
						// string, so these maps have exactly the keys getMallShop produces.
						map.put("cate_name", itemJsonObject.getString("tags"));
						map.put("city_name", itemJsonObject.getString("city_name"));
						map.put("isEnterprise","");//店铺是否为企业
						taskList.add(map);
					}
					return taskList;
				}else
					Toast.makeText(context,"无数据", Toast.LENGTH_SHORT).show();
			}else
				Toast.makeText(context,resMsg, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached on a non-1000 code, an empty array or a caught exception.
		return taskList;
	}
	
}
