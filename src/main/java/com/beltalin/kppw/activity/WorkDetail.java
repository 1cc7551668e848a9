/*
 * Shows a shop work or a service with its details, its content and a list of reviews, and handles
 * buying it. All three data sets are fetched synchronously in onCreate before ViewInit fills the
 * views. Buying is a chain: buy creates an order and stores strOrderId, then a dialog offers three
 * ways to pay. Balance payment goes through a password dialog and cashPay. Alipay runs PayTask on
 * a background thread and reports back through mHandler. WeChat builds a PayReq from the server's
 * JSON and sends it through the IWXAPI. Server replies use code "1000" for success; otherwise
 * showMsg shows the server's message or a generic one.
 */
package com.beltalin.kppw.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.beltalin.kppw.R;
import com.beltalin.kppw.alipay.PayResult;
import com.beltalin.kppw.bean.UserBean;
import com.beltalin.kppw.dataprocess.WorkDP;
import com.beltalin.kppw.dataprocess.WorkDetailDP;
import com.beltalin.kppw.utils.ConfigInc;
import com.beltalin.kppw.utils.StrFormat;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 作品/服务详情：内容、评价与购买
 */
public class WorkDetail extends Activity {

	ImageView imgBack, imgPic;
	TextView textTitle, tvName, tvCash, tvSales, tvCity, tvUserName, tvPercent,
			tvRating1, tvRating2, tvRating3, tvContent;
	LinearLayout lyEvaluate;
	Button button1;
	Dialog dialog, dialog1;
	EditText mPetPwd;

	String strId;
	/**
	 * Picks the page title ("1" gives the works title, anything else the services title) and is
	 * passed unchanged to every WorkDetailDP request.
	 */
	String strType;// 1店铺作品 2服务
	/**
	 * Set by buy and read by cashPay and thirdPay, so payment can only follow a successful order
	 * made in the same page instance.
	 */
	String strOrderId;// 购买生成的订单
	Map<String, String> workMap;
	Map<String, String> contentMap;
	ArrayList<HashMap<String, Object>> evaluateList;

	private IWXAPI api;
	/**
	 * Tag on Alipay result messages, so mHandler can tell them apart from other messages.
	 */
	private static final int SDK_PAY_FLAG = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_detail);
		// Created here so that the WeChat branch of thirdPay can send its request through it.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		strId = getIntent().getStringExtra("id");
		strType = getIntent().getStringExtra("type");
		workMap = WorkDetailDP.getWorkDetails(strType, strId, this);
		contentMap = WorkDetailDP.getWorkContent(strType, strId, this);
		// This is the only review request, so only the reviews it returns are ever listed on the
		// page.
		evaluateList = WorkDetailDP.getWorkEvsluate(strType, strId, 0, 1, this);
		ViewInit();
	}

	private void ViewInit() {
		imgBack = (ImageView) findViewById(R.id.img_back);
		textTitle = (TextView) findViewById(R.id.header_title);
		imgPic = (ImageView) findViewById(R.id.img_work_pic);
		tvName = (TextView) findViewById(R.id.tv_work_name);
		tvCash = (TextView) findViewById(R.id.tv_work_cash);
		tvSales = (TextView) findViewById(R.id.tv_work_sales);
		tvCity = (TextView) findViewById(R.id.tv_work_city);
		tvUserName = (TextView) findViewById(R.id.tx_user_name);
		tvPercent = (TextView) findViewById(R.id.text_percent);
		tvRating1 = (TextView) findViewById(R.id.text_rating1);
		tvRating2 = (TextView) findViewById(R.id.text_rating2);
		tvRating3 = (TextView) findViewById(R.id.text_rating3);
		tvContent = (TextView) findViewById(R.id.tv_content);
		lyEvaluate = (LinearLayout) findViewById(R.id.ly_work_evaluate);
		button1 = (Button) findViewById(R.id.button1);

		if ("1".equals(strType)) {
			textTitle.setText("作品详情");
		} else {
			textTitle.setText("服务详情");
		}
		tvName.setText(workMap.get("title"));
		tvCash.setText(workMap.get("cash"));
		tvSales.setText("已售 " + workMap.get("sales_num"));
		tvCity.setText(workMap.get("city_name"));
		tvUserName.setText(workMap.get("username"));
		tvPercent.setText("好评率 " + workMap.get("percent") + "%");
		tvRating1.setText("速度 " + workMap.get("speed_score"));
		tvRating2.setText("质量 " + workMap.get("quality_score"));
		tvRating3.setText("态度 " + workMap.get("attitude_score"));
		Glide.with(this).load(workMap.get("cover")).placeholder(R.drawable.erha)
				.error(R.drawable.erha).into(imgPic);
		// formatStr gates the HTML description; when it returns false, tvContent keeps whatever
		// text the layout gave it.
		if (StrFormat.formatStr(contentMap.get("desc"))) {
			tvContent.setText(Html.fromHtml(contentMap.get("desc")));
		}

		// 每条评价一行
		LayoutInflater inflater = LayoutInflater.from(this);
		// Each review map must hold name, created_at, comment_desc, cash and avatar, because every
		// value is read with toString.
		for (HashMap<String, Object> map : evaluateList) {
			// Inflating against lyEvaluate with attachToRoot false applies its layout params
			// without attaching; addView below attaches the row.
			View item = inflater.inflate(R.layout.work_evaluate_item, lyEvaluate, false);
			((TextView) item.findViewById(R.id.tv_name)).setText(map.get("name").toString());
			((TextView) item.findViewById(R.id.tv_time)).setText(map.get("created_at").toString());
			((TextView) item.findViewById(R.id.tv_content)).setText(map.get("comment_desc").toString());
			((TextView) item.findViewById(R.id.tv_cash)).setText(map.get("cash").toString());
			Glide.with(this).load(map.get("avatar").toString()).placeholder(R.drawable.erha)
					.error(R.drawable.erha).into((ImageView) item.findViewById(R.id.iv_avatar));
			lyEvaluate.addView(item);
		}

		imgBack.setOnClickListener(listener);
		button1.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.button1:
				buy();
				break;
			// These three ids and the two button ids below belong to dialog layouts inflated
			// later; buy and payType1 attach this same listener to them.
			case R.id.layout_pay_1:
				payType1();
				break;
			case R.id.layout_pay_2:
				thirdPay("alipay");
				break;
			case R.id.layout_pay_3:
				thirdPay("wechat");
				break;
			case R.id.button_quxiao:
				dialog1.cancel();
				break;
			case R.id.button_queding:
				if (StrFormat.formatStr(mPetPwd.getText().toString())) {
					cashPay();
				} else {
					Toast.makeText(WorkDetail.this, "请输入支付密码", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	/**
	 * 下单，成功后选择支付方式
	 */
	protected void buy() {
		// A user row in the local database counts as being logged in; an empty table stops the
		// purchase before any request is sent.
		List<UserBean> users = ConfigInc.getCreateDB(this).findAll(UserBean.class);
		if (users.size() == 0) {
			Toast.makeText(this, "您还未登陆，请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> resMap = WorkDP.buyGoods(strId, this);
		// On success the order id from the reply is kept and the pay-type dialog opens. The custom
		// layout is set on the window after show(), because AlertDialog installs its own layout
		// when it is first shown.
		if ("1000".equals(resMap.get("code"))) {
			strOrderId = resMap.get("order_id");
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pay_view, null);
			dialog = new AlertDialog.Builder(this).create();
			dialog.show();
			dialog.getWindow().setContentView(layout);
			layout.findViewById(R.id.layout_pay_1).setOnClickListener(listener);
			layout.findViewById(R.id.layout_pay_2).setOnClickListener(listener);
			layout.findViewById(R.id.layout_pay_3).setOnClickListener(listener);
		} else {
			showMsg(resMap);
		}
	}

	protected void payType1() {// 支付密码
		// Closes the pay-type dialog before opening the password dialog, so only one of them is on
		// screen.
		dialog.cancel();
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pwd_editview, null);
		dialog1 = new Dialog(this);
		dialog1.setContentView(layout);
		dialog1.setTitle("支付密码");
		dialog1.show();
		mPetPwd = (EditText) layout.findViewById(R.id.pet_pwd);
		layout.findViewById(R.id.button_quxiao).setOnClickListener(listener);
		layout.findViewById(R.id.button_queding).setOnClickListener(listener);
	}

	/**
	 * 余额支付
	 */
	protected void cashPay() {
		// On success both the password dialog and the page close; on failure the dialog stays open
		// so the password can be typed again.
		Map<String, String> resMap = WorkDP.cashPayGoods(strOrderId, 0, mPetPwd.getText().toString(), this);
		if ("1000".equals(resMap.get("code"))) {
			dialog1.cancel();
			Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			showMsg(resMap);
		}
	}

	/**
	 * 第三方支付：alipay / wechat
	 */
	protected void thirdPay(String strPayType) {
		// The pay-type dialog closes first, so if the reply is null only the toast is left.
		dialog.cancel();
		final String payInfo = WorkDP.ThirdCashGoodsPay(strOrderId, strPayType, this);
		// A null reply is the only failure checked before payment starts.
		if (payInfo == null) {
			Toast.makeText(this, "服务器请求错误", Toast.LENGTH_SHORT).show();
			return;
		}
		if (strPayType.equals("alipay")) {
			// PayTask.pay 会阻塞，放在线程里
			new Thread(new Runnable() {
				@Override
				public void run() {
					PayTask alipay = new PayTask(WorkDetail.this);
					String result = alipay.pay(payInfo, true);
					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					// The result goes through mHandler so that the toast and finish run on the
					// main thread, not on this worker thread.
					mHandler.sendMessage(msg);
				}
			}).start();
		} else {
			try {
				// The keys appid, partnerid, prepayid, noncestr, timestamp, package and sign fill
				// the PayReq. A missing key throws JSONException, and the catch shows it as a
				// toast.
				JSONObject json = new JSONObject(payInfo);
				PayReq req = new PayReq();
				req.appId = json.getString("appid");
				req.partnerId = json.getString("partnerid");
				req.prepayId = json.getString("prepayid");
				req.nonceStr = json.getString("noncestr");
				req.timeStamp = json.getString("timestamp");
				req.packageValue = json.getString("package");
				req.sign = json.getString("sign");
				req.extData = "app data";
				// sendReq only hands the request to WeChat; this class handles no result for it
				// and the page stays open.
				api.sendReq(req);
			} catch (Exception e) {
				Toast.makeText(this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 空 map 表示请求或解析失败，没有服务器的提示
	 */
	private void showMsg(Map<String, String> resMap) {
		// Only the presence of "msg" is checked; a failed reply without it gets the generic toast.
		if (resMap.containsKey("msg")) {
			Toast.makeText(this, resMap.get("msg"), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "请求异常", Toast.LENGTH_SHORT).show();
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == SDK_PAY_FLAG) {
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// "9000" shows success and closes the page; "8000" only reports that the result is
				// being confirmed and keeps the page open; any other status counts as failure.
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(WorkDetail.this, "支付成功", Toast.LENGTH_SHORT).show();
					finish();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(WorkDetail.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(WorkDetail.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("服务详情");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("服务详情");
		MobclickAgent.onPause(this);
	}

}
