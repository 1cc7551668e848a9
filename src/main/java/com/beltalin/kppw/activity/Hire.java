/*
 * Sends a hire request to a shop owner. The user's name, service id, title and content arrive as
 * intent extras, and title and content prefill editable fields. The user adds a bounty, a phone
 * number and a deadline picked from a date dialog. On submit every field must pass
 * StrFormat.formatStr; then employCreate posts them to "employ/create" with the stored user's
 * token. The page closes when the server answers code "1000" and otherwise shows the server's
 * message.
 */
package com.beltalin.kppw.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltalin.kppw.R;
import com.beltalin.kppw.bean.UserBean;
import com.beltalin.kppw.utils.ConfigInc;
import com.beltalin.kppw.utils.HttpUtils;
import com.beltalin.kppw.utils.StrFormat;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 雇佣：向店铺主人发出雇佣
 */
public class Hire extends Activity {

	ImageView imgBack;
	TextView textTitle, tvName, tvEndTime;
	EditText editTitle, editDesc, editBounty, editPhone;
	Button btnSubmit;

	String strUid;// 被雇佣人
	String strUserName;
	String strServiceId;
	String strTitle;
	String strContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hire);
		strUid = getIntent().getStringExtra("uid");
		strUserName = getIntent().getStringExtra("username");
		// The key read here is "srevice_id"; a launching intent must use exactly that key, or
		// strServiceId stays null.
		strServiceId = getIntent().getStringExtra("srevice_id");
		strTitle = getIntent().getStringExtra("title");
		strContent = getIntent().getStringExtra("content");
		ViewInit();
	}

	private void ViewInit() {
		imgBack = (ImageView) findViewById(R.id.img_back);
		textTitle = (TextView) findViewById(R.id.header_title);
		tvName = (TextView) findViewById(R.id.tv_name);
		editTitle = (EditText) findViewById(R.id.edit_task_title);
		editDesc = (EditText) findViewById(R.id.edit_task_desc);
		editBounty = (EditText) findViewById(R.id.edit_task_bounty);
		editPhone = (EditText) findViewById(R.id.edit_phone);
		tvEndTime = (TextView) findViewById(R.id.tv_endtime);
		btnSubmit = (Button) findViewById(R.id.btn_submit);

		textTitle.setText("雇佣");
		tvName.setText(strUserName);
		editTitle.setText(strTitle);
		editDesc.setText(strContent);

		imgBack.setOnClickListener(listener);
		tvEndTime.setOnClickListener(listener);
		btnSubmit.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.tv_endtime:
				selectDate();
				break;
			case R.id.btn_submit:
				toHire();
				break;
			}
		}
	};

	/**
	 * 选择交付截止日期，格式 yyyy-MM-dd
	 */
	protected void selectDate() {
		// The dialog opens on today's date from the default Calendar.
		Calendar c = Calendar.getInstance();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// DatePicker months count from 0, hence month + 1; month 2, day 5 gives "-03-05"
				// after the year, padded to two digits each.
				tvEndTime.setText(String.format("%d-%02d-%02d", year, month + 1, day));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	protected void toHire() {
		// All five values must be accepted, including the deadline text, which holds whatever
		// selectDate last set.
		if (StrFormat.formatStr(editTitle.getText().toString())
				&& StrFormat.formatStr(editDesc.getText().toString())
				&& StrFormat.formatStr(editBounty.getText().toString())
				&& StrFormat.formatStr(editPhone.getText().toString())
				&& StrFormat.formatStr(tvEndTime.getText().toString())) {
			employCreate();
		} else {
			Toast.makeText(this, "请完善雇佣信息", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 提交雇佣：employ/create，成功后关闭页面，否则显示服务器的提示
	 */
	private void employCreate() {
		// The token sent is taken from the first UserBean row in the local FinalDb.
		FinalDb db = ConfigInc.getCreateDB(this);
		List<UserBean> users = db.findAll(UserBean.class);
		String urlString = ConfigInc.getServiceAdress(this) + "employ/create";
		HttpUtils httpUtils = HttpUtils.getInstance();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", strUid));
		params.add(new BasicNameValuePair("service_id", strServiceId));
		params.add(new BasicNameValuePair("title", editTitle.getText().toString()));
		params.add(new BasicNameValuePair("desc", editDesc.getText().toString()));
		params.add(new BasicNameValuePair("bounty", editBounty.getText().toString()));
		params.add(new BasicNameValuePair("phone", editPhone.getText().toString()));
		params.add(new BasicNameValuePair("delivery_deadline", tvEndTime.getText().toString()));
		params.add(new BasicNameValuePair("token", users.get(0).getToken()));
		try {
			// The request runs and its reply is parsed right here; any exception, such as a
			// missing "code" key, is only printed and leaves the page open with no toast.
			String strJson = httpUtils.executeRequest(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			String resCode = jsonObject.getString("code");
			// "1000" is the value this check treats as success; any other code shows the reply's
			// "message" field instead.
			if (resCode.equals("1000")) {
				Toast.makeText(this, "雇佣成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("雇佣");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("雇佣");
		MobclickAgent.onPause(this);
	}

}
