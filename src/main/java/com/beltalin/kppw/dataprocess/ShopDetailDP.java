/*
 * Fetches a shop's profile and its paged work, service and success-case lists, and reads, sets or
 * clears the current user's follow on a shop. Each static method builds an endpoint from
 * ConfigInc.getServiceAdress, calls the shared HttpUtils instance, and flattens the JSON reply
 * into plain maps, a list of maps or an int for the caller. Methods that need a login take the
 * token from the first UserBean row of the database opened by ConfigInc.getCreateDB and kept in
 * the static db field. Exceptions inside the try blocks are printed and the method returns
 * whatever it had built, so an empty map, an empty list or 0 also stands for failure.
 */
package com.beltalin.kppw.dataprocess;

import android.content.Context;
import android.widget.Toast;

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

public class ShopDetailDP {

    /**
     * Shared database handle, reassigned on every collectStatus, addShopFocus and delShopFocus
     * call before the UserBean rows are read.
     */
    static FinalDb db;

    //获取店铺详情
    public static Map<String, String> getShopDetails(String shopId, Context context) {
        // Keys are filled one by one, so a field missing part-way leaves a partly filled map, and
        // a failed request or non-1000 code leaves it empty.
        Map<String, String> resMap = new HashMap<String, String>();
        String urlString = ConfigInc.getServiceAdress(context) + "shop/detail?";
        HttpUtils httpUtils = HttpUtils.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        params.put("shop_id", shopId);
        try {
            String strJson = httpUtils.httpGet(urlString, params);
            org.json.JSONObject jsonObject = new org.json.JSONObject(strJson);
            org.json.JSONObject jsondata;
            org.json.JSONArray jArray;
            String resCode = jsonObject.getString("code");
            // message is read before the code is tested, so a reply lacking it ends in the catch
            // block even when the code is 1000.
            String resMsg = jsonObject.getString("message");
            if (resCode.equals("1000")) {
                String resData = jsonObject.getString("data");
                jsondata = new org.json.JSONObject(resData);
                resMap.put("id", jsondata.getString("id"));
                resMap.put("uid", jsondata.getString("uid"));
                resMap.put("shop_pic", jsondata.getString("shop_pic"));
                resMap.put("shop_name", jsondata.getString("shop_name"));
                resMap.put("shop_bg", jsondata.getString("shop_bg"));
                resMap.put("city_name", jsondata.getString("city_name"));
                resMap.put("username", jsondata.getString("username"));
                // cate_name arrives as the text of a JSON array and its entries are joined with
                // slashes, for example ["A","B"] becomes A/B; text that is not an array throws
                // here, leaving cate_name out of the map.
                jArray = new org.json.JSONArray(jsondata.getString("cate_name"));
                //类别数组为空时，直接保存原始的cate_name字符串
                if (jArray.length() == 0) {
                    resMap.put("cate_name", jsondata.getString("cate_name"));
                } else if (jArray.length() == 1) {
                    resMap.put("cate_name", jArray.get(0).toString());
                } else if (jArray.length() == 2) {
                    resMap.put("cate_name", jArray.get(0).toString() + "/" + jArray.get(1).toString());
                } else if (jArray.length() >= 3) {
                    // Up to three categories are shown; with four or more the first three are.
                    resMap.put("cate_name", jArray.get(0).toString() + "/" + jArray.get(1).toString() + "/" + jArray.get(2).toString());
                }
            } else {
                // On any code other than 1000 the server's message is shown and the empty map is
                // returned.
                Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resMap;
    }

    //店铺-获取作品列表
    public static ArrayList<HashMap<String, Object>> getShopWork(String strShopId, int page, Context context) {
        // Each array item becomes one map, kept in server order; the list stays empty when the
        // page has no items or the request fails.
        ArrayList<HashMap<String, Object>> taskList = new ArrayList<HashMap<String, Object>>();
        String urlString = ConfigInc.getServiceAdress(context) + "shop/workList?";
        HttpUtils httpUtils = HttpUtils.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        params.put("shop_id", strShopId);
        // page is sent as its decimal text, so page 2 goes out as "2".
        params.put("page", page + "");
        try {
            String strJson = httpUtils.httpGet(urlString, params);
            org.json.JSONObject jsonObject = new org.json.JSONObject(strJson);
            String resCode = jsonObject.getString("code");
            String resMsg = jsonObject.getString("message");
            if (resCode.equals("1000")) {
                String resData = jsonObject.getString("data");
                org.json.JSONObject jsondata = new org.json.JSONObject(resData);
                // The items sit in a second data object nested inside data, so the path read is
                // data.data rather than a top-level array.
                org.json.JSONArray jsonArray = jsondata.getJSONArray("data");
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        // optJSONObject gives null for an element that is not an object, and the
                        // next getString then throws, ending the loop with only the items added so
                        // far.
                        org.json.JSONObject itemJsonObject = jsonArray.optJSONObject(i);
                        map.put("id", itemJsonObject.getString("id"));
                        map.put("title", itemJsonObject.getString("title"));
                        map.put("unit", itemJsonObject.getString("unit"));
                        map.put("cash", itemJsonObject.getString("cash"));
                        map.put("cover", itemJsonObject.getString("cover"));
                        map.put("sales_num", itemJsonObject.getString("sales_num"));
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

    //店铺-服务列表
    public static ArrayList<HashMap<String, Object>> getShopService(String strShopId, int page, Context context) {
        ArrayList<HashMap<String, Object>> taskList = new ArrayList<HashMap<String, Object>>();
        String urlString = ConfigInc.getServiceAdress(context) + "shop/serviceList?";
        HttpUtils httpUtils = HttpUtils.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", page + "");
        params.put("shop_id", strShopId + "");
        try {
            String strJson = httpUtils.httpGet(urlString, params);
            org.json.JSONObject jsonObject = new org.json.JSONObject(strJson);
            String resCode = jsonObject.getString("code");
            String resMsg = jsonObject.getString("message");
            String resData = jsonObject.getString("data");
            org.json.JSONObject jsondata = new org.json.JSONObject(resData);
            org.json.JSONArray jsonArray = jsondata.getJSONArray("data");
            if (resCode.equals("1000")) {
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        org.json.JSONObject itemJsonObject = jsonArray.optJSONObject(i);
                        map.put("id", itemJsonObject.getString("id"));
                        map.put("title", itemJsonObject.getString("title"));
                        // Price and unit are merged into one string, so cash 100 with unit hour is
                        // stored as 100/hour, and no separate unit key is kept, unlike
                        // getShopWork.
                        map.put("cash", itemJsonObject.getString("cash") + "/" + itemJsonObject.getString("unit"));
                        map.put("cover", itemJsonObject.getString("cover"));
                        map.put("sales_num", itemJsonObject.getString("sales_num"));
                        // city_name is always stored empty, and cate_name is taken as plain text
                        // instead of being parsed and joined as in getShopDetails.
                        map.put("city_name", "");
                        map.put("cate_name", itemJsonObject.getString("cate_name"));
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

    //店铺-成功案例列表
    public static ArrayList<HashMap<String, Object>> getShopCase(String strShopId, int page, Context context) {
        ArrayList<HashMap<String, Object>> taskList = new ArrayList<HashMap<String, Object>>();
        String urlString = ConfigInc.getServiceAdress(context) + "shop/successList?";
        HttpUtils httpUtils = HttpUtils.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", page + "");
        // Concatenating with "" turns a null id into the text null instead of throwing.
        params.put("shop_id", "" + strShopId);
        try {
            String strJson = httpUtils.httpGet(urlString, params);
            org.json.JSONObject jsonObject = new org.json.JSONObject(strJson);
            String resCode = jsonObject.getString("code");
            String resMsg = jsonObject.getString("message");
            if (resCode.equals("1000")) {
                String resData = jsonObject.getString("data");
                org.json.JSONObject jsondata = new org.json.JSONObject(resData);
                org.json.JSONArray jsonArray = jsondata.getJSONArray("data");
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        org.json.JSONObject itemJsonObject = jsonArray.optJSONObject(i);
                        map.put("id", itemJsonObject.getString("id"));
                        map.put("title", itemJsonObject.getString("title"));
                        // Case rows carry only id, title and pic, fewer keys than the work and
                        // service rows.
                        map.put("pic", itemJsonObject.getString("pic"));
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

    //店铺关注状态
    public static int collectStatus(String shopId, Context context) {
        // The result stays 0 when the request, the JSON parsing or the number conversion fails.
        int intResult = 0;
        String urlString = ConfigInc.getServiceAdress(context) + "shop/collectStatus?";
        HttpUtils httpUtils = HttpUtils.getInstance();
        db = ConfigInc.getCreateDB(context);
        List<UserBean> users = db.findAll(UserBean.class);
        Map<String, String> params = new HashMap<String, String>();
        params.put("shop_id", "" + shopId);
        // The token is added only when a user row exists, so a signed-out caller still queries the
        // status without one.
        if (users.size() > 0) {
            params.put("token", "" + users.get(0).getToken());
        }
        try {
            String strJson = httpUtils.httpGet(urlString, params);
            org.json.JSONObject jsonObject = new org.json.JSONObject(strJson);
            org.json.JSONObject jsondata = new org.json.JSONObject(jsonObject.getString("data"));
            // The code field is not checked; status is read from data and converted, so the text 1
            // gives 1 and non-numeric text ends in the catch block with 0.
            intResult = Integer.valueOf(jsondata.getString("status"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intResult;
    }

    //关注店铺
    public static int addShopFocus(String shopId, Context context) {
        int intResult = 0;
        String urlString = ConfigInc.getServiceAdress(context) + "shop/collect";
        HttpUtils httpUtils = HttpUtils.getInstance();
        db = ConfigInc.getCreateDB(context);
        List<UserBean> users = db.findAll(UserBean.class);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("shop_id", shopId));
        // The token is read outside the try block, so a stored user must exist; an empty table
        // throws IndexOutOfBoundsException straight to the caller.
        params.add(new BasicNameValuePair("token", users.get(0).getToken()));
        String strJson;
        try {
            strJson = httpUtils.executeRequest(urlString, params);
            org.json.JSONObject jsonObject = new org.json.JSONObject(strJson);
            // The server's code itself is returned as an int, for example "1000" gives 1000, while
            // 0 means the request or its parsing failed.
            intResult = Integer.valueOf(jsonObject.getString("code"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intResult;
    }

    //取消关注店铺
    public static int delShopFocus(String shopId, Context context) {
        int intResult = 0;
        String urlString = ConfigInc.getServiceAdress(context) + "shop/cancelCollect";
        HttpUtils httpUtils = HttpUtils.getInstance();
        db = ConfigInc.getCreateDB(context);
        List<UserBean> users = db.findAll(UserBean.class);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("shop_id", shopId));
        // As in addShopFocus, a stored user must exist because get(0) runs outside the try block.
        params.add(new BasicNameValuePair("token", users.get(0).getToken()));
        String strJson;
        try {
            strJson = httpUtils.executeRequest(urlString, params);
            org.json.JSONObject jsonObject = new org.json.JSONObject(strJson);
            // Returns the parsed code, such as 1000, or 0 when the call or its parsing fails; the
            // caller decides what each code means.
            intResult = Integer.valueOf(jsonObject.getString("code"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intResult;
    }
}
