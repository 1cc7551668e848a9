/*
 * Withdrawal screen: it shows the current balance from UserDP and lets the user toggle between the
 * two payout types. It then posts the amount, type, account and pay password through
 * UserDP.postCashOut. The chosen type is kept in strType, and its highlight is updated in the same
 * call, so the two always match; it starts as "1".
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
import com.beltalin.kppw.dataprocess.UserDP;
import com.umeng.analytics.MobclickAgent;

/***
 * 提现：选择提现到支付宝或银行卡，填写金额、账户和支付密码
 * 
 */
public class UserCashOut extends Activity {

	ImageView imgBack;
	TextView textTitle, textBalance, textAlipay, textBank;
	EditText editCash, editAccount, editPwd;
	Button btnCashOut;
	/**
	 * Never null once ViewInit has run, because choiceType("1") runs there before any listener is
	 * attached.
	 */
	String strType;// 提现方式：1 支付宝，2 银行卡

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_cashout);
		ViewInit();
	}

	private void ViewInit() {
		//header部分
		imgBack = (ImageView) findViewById(R.id.img_back);
		textTitle = (TextView) findViewById(R.id.header_title);

		textBalance = (TextView) findViewById(R.id.text_user_balance);
		textAlipay = (TextView) findViewById(R.id.text_choice_alipay);
		textBank = (TextView) findViewById(R.id.text_choice_bank);
		editCash = (EditText) findViewById(R.id.edit_user_cash);
		editAccount = (EditText) findViewById(R.id.edit_account);
		editPwd = (EditText) findViewById(R.id.edit_pay_pwd);
		btnCashOut = (Button) findViewById(R.id.btn_cash_out);
		textTitle.setText(R.string.user_wallet_cash);
		// The balance is read once, at creation; it is not refreshed if it changes while the page
		// is open.
		textBalance.setText(getString(R.string.user_balance) + UserDP.getBalance(this));
		// Selecting the first type here both sets the default value and paints the first
		// highlight.
		choiceType("1");

		imgBack.setOnClickListener(listener);
		textAlipay.setOnClickListener(listener);
		textBank.setOnClickListener(listener);
		btnCashOut.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.text_choice_alipay:
				choiceType("1");
				break;
			case R.id.text_choice_bank:
				choiceType("2");
				break;
			case R.id.btn_cash_out:
				// 提交成功后 UserDP 关闭本页
				UserDP.postCashOut(editCash.getText().toString(), strType,
						editAccount.getText().toString(), editPwd.getText().toString(),
						UserCashOut.this);
				break;
			}
		}
	};

	// 选中的提现方式用底色标出
	private void choiceType(String type) {
		// Each call gives one option the highlight colour and the other the page background: "1"
		// highlights the alipay view and "2" the bank view.
		strType = type;
		textAlipay.setBackgroundResource(type.equals("1") ? R.color.light_blue2 : R.color.main_bg);
		textBank.setBackgroundResource(type.equals("2") ? R.color.light_blue2 : R.color.main_bg);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("提现");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("提现");
		MobclickAgent.onPause(this);
	}
}
