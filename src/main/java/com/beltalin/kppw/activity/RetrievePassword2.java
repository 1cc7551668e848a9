/*
 * Final step of password recovery. The token from the verification step comes in as an intent
 * extra, and the OK button sends both password fields and that token to RegisterDP.userRetNewPwd.
 * The fields are sent as typed, with no checks on this page.
 */
package com.beltalin.kppw.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltalin.kppw.R;
import com.beltalin.kppw.dataprocess.RegisterDP;
import com.umeng.analytics.MobclickAgent;

/***
 * 找回密码第二步：用验证得到的 token 设置新密码
 * 
 */
public class RetrievePassword2 extends Activity {

	ImageView imgBack;
	TextView textTitle;
	EditText editPwd1, editPwd2;
	Button btnOk;
	/**
	 * Passed unchanged on every submit; if the extra is missing it stays null.
	 */
	String strToken;// 上一步验证码验证后服务器给的 token

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retrieve_password_2);
		strToken = getIntent().getStringExtra("token");
		ViewInit();
	}

	private void ViewInit() {
		//header部分
		imgBack = (ImageView) findViewById(R.id.img_back);
		textTitle = (TextView) findViewById(R.id.header_title);

		editPwd1 = (EditText) findViewById(R.id.edit_password1);
		editPwd2 = (EditText) findViewById(R.id.edit_password2);
		btnOk = (Button) findViewById(R.id.btn_ok);
		textTitle.setText("找回密码");

		imgBack.setOnClickListener(listener);
		btnOk.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.btn_ok:
				// 两次密码由服务器校验，重置成功后 RegisterDP 关闭本页
				RegisterDP.userRetNewPwd(editPwd1.getText().toString(),
						editPwd2.getText().toString(), strToken, RetrievePassword2.this);
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// The page name is reported here and ended in onPause.
		MobclickAgent.onPageStart("找回密码");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("找回密码");
		MobclickAgent.onPause(this);
	}
}
