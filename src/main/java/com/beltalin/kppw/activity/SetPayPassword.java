/*
 * Shows the pay-password layout and reports the page to Umeng analytics while the activity is in
 * the foreground.
 */
package com.beltalin.kppw.activity;

import android.app.Activity;
import android.os.Bundle;

import com.beltalin.kppw.R;
import com.umeng.analytics.MobclickAgent;

/***
 * 支付密码设置
 * 
 */
public class SetPayPassword extends Activity {
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_payment_password);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd so the visit is paired.
		MobclickAgent.onPageStart("支付密码");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("支付密码");
		MobclickAgent.onPause(this);
	}


}
