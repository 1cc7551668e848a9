/*
 * Second registration step. The phone number verified earlier arrives as an intent extra, and the
 * user enters a name and the password twice. toRegister checks the input here and then calls
 * RegisterDP.userReg with the phone, password and name.
 */
package com.beltalin.kppw.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltalin.kppw.R;
import com.beltalin.kppw.dataprocess.RegisterDP;
import com.beltalin.kppw.utils.StrFormat;
import com.umeng.analytics.MobclickAgent;

/***
 * 注册第二步：手机号已验证，填写用户名和密码
 * 
 */
public class Register2 extends Activity {

	ImageView imgBack;
	TextView textTitle;
	EditText editName, editPwd1, editPwd2;
	Button btnRegister;
	/**
	 * Passed on unchanged to userReg; if the extra is missing it stays null.
	 */
	String strPhone;// 上一步验证过的手机号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_2);
		strPhone = getIntent().getStringExtra("phone");
		ViewInit();
	}

	private void ViewInit() {
		//header部分
		imgBack = (ImageView) findViewById(R.id.img_back);
		textTitle = (TextView) findViewById(R.id.header_title);

		editName = (EditText) findViewById(R.id.edit_username);
		editPwd1 = (EditText) findViewById(R.id.edit_password1);
		editPwd2 = (EditText) findViewById(R.id.edit_password2);
		btnRegister = (Button) findViewById(R.id.btn_register);
		textTitle.setText("注册");

		imgBack.setOnClickListener(listener);
		btnRegister.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.btn_register:
				toRegister();
				break;
			}
		}
	};

	// 注册成功后 RegisterDP 关闭本页
	protected void toRegister() {
		// The name is trimmed, while the password is kept exactly as typed.
		String strName = editName.getText().toString().trim();
		String strPwd = editPwd1.getText().toString();
		// Name and first password must both pass StrFormat.formatStr before anything else is
		// checked; the confirmation field is only compared, so leaving it empty fails the next
		// test.
		if (!StrFormat.formatStr(strName) || !StrFormat.formatStr(strPwd)) {
			Toast.makeText(this, "请输入用户名和密码", Toast.LENGTH_SHORT).show();
		} else if (!strPwd.equals(editPwd2.getText().toString())) {
			Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
		} else {
			RegisterDP.userReg(strPhone, strPwd, strName, this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("注册");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("注册");
		MobclickAgent.onPause(this);
	}
}
