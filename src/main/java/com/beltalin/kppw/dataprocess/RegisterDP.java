/*
 * Runs the phone-based account flows against the server: sending an SMS code, checking it,
 * registering, recovering and changing the login password, and resetting the pay password. Each
 * static method builds an endpoint URL from ConfigInc.getServiceAdress and calls the shared
 * HttpUtils instance, with either a GET or a list of name/value pairs. It then reads the reply's
 * code string and reacts with a Toast, an activity start or finish, or an EventBus TestEvent.
 * Registration moves through userRegPin, then phoneCodeVertiy, which opens Register2 carrying the
 * phone, then userReg. Recovery moves through userRetPwd, which opens RetrievePassword2 carrying a
 * token, then userRetNewPwd. Exceptions inside each try block are only printed, and every method
 * returns void, so callers get no result or error back.
 */
package com.beltalin.kppw.dataprocess;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.beltalin.kppw.activity.Register2;
import com.beltalin.kppw.activity.RetrievePassword2;
import com.beltalin.kppw.bean.UserBean;
import com.beltalin.kppw.eventbean.TestEvent;
import com.beltalin.kppw.utils.ConfigInc;
import com.beltalin.kppw.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;

/**
 * 注册相关的数据处理类
 */

public class RegisterDP {

    /**
     * Holds the last Intent built by phoneCodeVertiy or userRetPwd; being static it is shared by
     * all calls and is reassigned before each use.
     */
    static Intent intent;
    /**
     * Local database handle, reassigned from ConfigInc.getCreateDB at the start of userChangePwd
     * and payPwdReset; the first UserBean row read through it supplies the session token.
     */
    static FinalDb db;

    //用户登记
    public static void userReg(String strPhone, String strPwd, String strName, Context context) {
        String urlString = ConfigInc.getServiceAdress(context) + "user/register";
        HttpUtils httpUtils = HttpUtils.getInstance();
        // 设置请求的参数
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("phone", strPhone));
        params.add(new BasicNameValuePair("username", strName));
        params.add(new BasicNameValuePair("password", strPwd));
        // The source field is always sent as the fixed value "2", whatever the caller passes.
        params.add(new BasicNameValuePair("source", "2"));
        String strJson;
        try {
            strJson = httpUtils.executeRequest(urlString, params);
            org.json.JSONObject jsonObject = new org.json.JSONObject(strJson);
            // The code is compared as a string; getString also converts a numeric code such as
            // 1000 to "1000", so either JSON form matches, and codes not listed below are ignored
            // without any toast.
            String resString = jsonObject.getString("code");
            if (resString.equals("1000")) {
                // On code 1000 the toast is shown first, then context is cast to Register2 and
                // finished; context must be that activity, since any other type makes the cast
                // throw into the catch block and the TestEvent is never posted.
                Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT).show();
                ((Register2) context).finish();
                TestEvent event = new TestEvent();
                event.setRegone(true);
                // Subscribers to TestEvent learn that registration completed through the regone
                // flag, after Register2 has been finished.
                EventBus.getDefault().post(event);
            } else if (resString.equals("1001")) {
                Toast.makeText(context, "验证错误信息", Toast.LENGTH_SHORT).show();
            } else if (resString.equals("1003")) {
                Toast.makeText(context, "找不到对应的验证码", Toast.LENGTH_SHORT).show();
            } else if (resString.equals("1004")) {
                Toast.makeText(context, "手机验证码已过期", Toast.LENGTH_SHORT).show();
            } else if (resString.equals("1005")) {
                Toast.makeText(context, "手机验证码错误", Toast.LENGTH_SHORT).show();
            } else if (resString.equals("1008")) {
                Toast.makeText(context, "注册失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //用户注册-提交手机号码
    public static void userRegPin(String strPhone, Context context) {
        String urlString = ConfigInc.getServiceAdress(context) + "smsSend?phone=" + strPhone;
        // Both the request URL and, below, the raw reply are written to the log under the tag aaa;
        // the phone is concatenated into the query string as given.
        Log.i("aaa", urlString);
        HttpUtils httpUtils = HttpUtils.getInstance();
        try {
            String strJson = httpUtils.httpGet(urlString);
            org.json.JSONObject jsonObject = new org.json.JSONObject(strJson);
            String resString = jsonObject.getString("code");
            Log.i("aaa", strJson);
            // Code 1000 shows nothing, and the method returns void, so the caller gets no signal
            // of success or failure from here.
            if (resString.equals("1000")) {

            } else if (resString.equals("1001")) {
                Toast.makeText(context, "验证错误信息", Toast.LENGTH_SHORT).show();
            } else if (resString.equals("1002")) {
                Toast.makeText(context, "手机验证码发送失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //用户注册-检测短信验证码
    //验证码验证成功后直接跳转
    public static void phoneCodeVertiy(String strPhone, String strCode, Context context) {
        // Unlike userRegPin, phone and smscode go in the map handed to httpGet instead of being
        // concatenated into the URL, which ends in a question mark.
        String urlString = ConfigInc.getServiceAdress(context) + "checkCode?";
        HttpUtils httpUtils = HttpUtils.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", strPhone);
        params.put("smscode", strCode);
        try {
            String strJson = httpUtils.httpGet(urlString, params);
            org.json.JSONObject jsonObject = new org.json.JSONObject(strJson);
            String resString = jsonObject.getString("code");
            Log.i("aaa", strJson);
            // Either 1000 or 1 counts as success here; the new Register2 activity receives the
            // verified phone as the phone extra.
            if (resString.equals("1000")||resString.equals("1")) {
                intent = new Intent(context, Register2.class);
                intent.putExtra("phone", strPhone);
                context.startActivity(intent);
            } else if (resString.equals("1001")) {
                Toast.makeText(context, "验证错误信息", Toast.LENGTH_SHORT).show();
            } else if (resString.equals("1003")) {
                Toast.makeText(context, "找不到对应的验证码", Toast.LENGTH_SHORT).show();
            } else if (resString.equals("1004")) {
                Toast.makeText(context, "手机验证码已过期", Toast.LENGTH_SHORT).show();
            } else if (resString.equals("1005")) {
                Toast.makeText(context, "手机验证码错误", Toast.LENGTH_SHORT).show();
            } else {
                // Any unlisted code shows the server's msg field, so no code passes silently here;
                // a reply without msg throws and is swallowed by the catch block.
                Toast.makeText(context, jsonObject.getString("msg") + "", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //找回密码-提交验证码
    //验证成功后，直接跳转页面
    public static void userRetPwd(String strPhone, String strCode, Context context) {
        String urlString = ConfigInc.getServiceAdress(context) + "user/vertify?phone=" + strPhone + "&code=" + strCode;
        HttpUtils httpUtils = HttpUtils.getInstance();
        try {
            String strJson = httpUtils.httpGet(urlString);
            org.json.JSONObject jsonObject = new org.json.JSONObject(strJson);
            org.json.JSONObject jsondata;
            String resString = jsonObject.getString("code");
            if (resString.equals("1000")) {
                // On success data is read as text and parsed again as an object; its token is
                // handed to RetrievePassword2 as the token extra, the same parameter name
                // userRetNewPwd sends.
                String strdata = jsonObject.getString("data");
                jsondata = new org.json.JSONObject(strdata);
                String strtoken = jsondata.getString("token");
                intent = new Intent(context, RetrievePassword2.class);
                intent.putExtra("token", strtoken);
                context.startActivity(intent);
            } else if (resString.equals("1001")) {
                Toast.makeText(context, "验证错误信息", Toast.LENGTH_SHORT).show();
            } else if (resString.equals("1008")) {
                Toast.makeText(context, "找不到对应的用户信息", Toast.LENGTH_SHORT).show();
            } else if (resString.equals("1009")) {
                Toast.makeText(context, "手机验证码错误", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //找回密码-重新设置密码
    public static void userRetNewPwd(String strPassWord1, String strPassWord2, String strToken, Context context) {
        String urlString = ConfigInc.getServiceAdress(context) + "user/passwordReset";
        HttpUtils httpUtils = HttpUtils.getInstance();
        // 设置请求的参数
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Both password fields are forwarded unchanged and no local comparison is made; mismatches
        // can only surface through the codes the server returns.
        params.add(new BasicNameValuePair("password", strPassWord1));
        params.add(new BasicNameValuePair("repassword", strPassWord2));
        params.add(new BasicNameValuePair("token", strToken));
        String strJson;
        try {
            strJson = httpUtils.executeRequest(urlString, params);
            org.json.JSONObject jsonObject = new org.json.JSONObject(strJson);
            String resString = jsonObject.getString("code");
            if (resString.equals("1000")) {
                Toast.makeText(context, "重置成功，请用新的密码登录", Toast.LENGTH_SHORT).show();
                // The TestEvent with retrieve set is posted before the cast and finish, so
                // subscribers still receive it even if context is not RetrievePassword2 and the
                // cast throws.
                TestEvent testEvent = new TestEvent();
                testEvent.setRetrieve(true);
                EventBus.getDefault().post(testEvent);
                ((RetrievePassword2) context).finish();
            } else if (resString.equals("1001")) {
                Toast.makeText(context, "验证的错误信息", Toast.LENGTH_SHORT).show();
            } else if (resString.equals("1021")) {
                Toast.makeText(context, "传入的token不合法", Toast.LENGTH_SHORT).show();
            } else if (resString.equals("1022")) {
                Toast.makeText(context, "手机号传送错误", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //修改密码
    public static void userChangePwd(String strOldPwd, String strPassWord, String strRePassWord, Context context) {
        String urlString = ConfigInc.getServiceAdress(context) + "user/updatePassword";
        HttpUtils httpUtils = HttpUtils.getInstance();
        db = ConfigInc.getCreateDB(context);
        // findAll runs outside the try block, but get(0) is called inside it, so an empty UserBean
        // table ends in the catch block before any request is sent.
        List<UserBean> users = db.findAll(UserBean.class);
        // 设置请求的参数
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("oldPass", strOldPwd));
        params.add(new BasicNameValuePair("password", strPassWord));
        params.add(new BasicNameValuePair("repassword", strRePassWord));
        String strJson;
        try {
            params.add(new BasicNameValuePair("token", users.get(0).getToken()));
            strJson = httpUtils.executeRequest(urlString, params);
            org.json.JSONObject jsonObject = new org.json.JSONObject(strJson);
            String resString = jsonObject.getString("code");
            if (resString.equals("1000")) {
                // A successful change deletes that stored user row by id, dropping the saved
                // token, so the user has to sign in again as the toast says.
                db.deleteById(UserBean.class, users.get(0).getId());
                Toast.makeText(context, "修改成功，请用新密码登录", Toast.LENGTH_SHORT).show();
            } else if (resString.equals("1001")) {
                Toast.makeText(context, "验证的错误信息", Toast.LENGTH_SHORT).show();
            } else if (resString.equals("1023")) {
                Toast.makeText(context, "手机号传送错误", Toast.LENGTH_SHORT).show();
            } else if (resString.equals("1024")) {
                Toast.makeText(context, "原密码不正确", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //找回支付密码
    public static void payPwdReset(String strPhone, String strPin, String strNewPwd, String strReNewPwd, Context context) {
        String urlString = ConfigInc.getServiceAdress(context) + "user/payCodeReset";
        HttpUtils httpUtils = HttpUtils.getInstance();
        db = ConfigInc.getCreateDB(context);
        // As in userChangePwd, the token comes from the first UserBean row and is added inside the
        // try block, alongside the phone and SMS code.
        List<UserBean> users = db.findAll(UserBean.class);
        // 设置请求的参数
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("phone", strPhone));
        params.add(new BasicNameValuePair("code", strPin));
        params.add(new BasicNameValuePair("password", strNewPwd));
        params.add(new BasicNameValuePair("repassword", strReNewPwd));
        String strJson;
        try {
            params.add(new BasicNameValuePair("token", users.get(0).getToken()));
            strJson = httpUtils.executeRequest(urlString, params);
            org.json.JSONObject jsonObject = new org.json.JSONObject(strJson);
            String resString = jsonObject.getString("code");
            // Code 1000 produces no toast or navigation here, and unlisted codes are ignored, so
            // the caller learns nothing of the outcome.
            if (resString.equals("1000")) {
            } else if (resString.equals("1001")) {
                Toast.makeText(context, "验证的错误信息", Toast.LENGTH_SHORT).show();
            } else if (resString.equals("1025")) {
                Toast.makeText(context, "找不到对应的用户信息", Toast.LENGTH_SHORT).show();
            } else if (resString.equals("1026")) {
                Toast.makeText(context, "手机验证码错误", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
