/*
 * Login screen: the back arrow closes it, and the login button hands the trimmed user name and the
 * password to UserDP.userLogin together with this activity.
 */
package com.beltalin.kppw.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beltalin.kppw.R;
import com.beltalin.kppw.dataprocess.UserDP;

/**
 * 用户登录：成功后 UserDP 保存用户并关闭本页
 */
public class Login extends Activity {

	EditText editName, editPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		((TextView) findViewById(R.id.header_title)).setText(R.string.user_login);
		editName = (EditText) findViewById(R.id.edit_username);
		editPwd = (EditText) findViewById(R.id.edit_password);
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is trimmed but the password is passed as typed, so spaces in it count.
				UserDP.userLogin(editName.getText().toString().trim(), editPwd.getText().toString(), Login.this);
			}
		});
	}
}
