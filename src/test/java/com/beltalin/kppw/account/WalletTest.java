/*
 * Checks cash-out, its refusals, the wallet lists and the pay-password page, logged in as the seed
 * user with a balance of 500.00.
 */
package com.beltalin.kppw.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltalin.kppw.R;
import com.beltalin.kppw.activity.SetPayPassword;
import com.beltalin.kppw.activity.UserCashOut;
import com.beltalin.kppw.dataprocess.UserDP;
import com.beltalin.kppw.server.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

public class WalletTest extends AccountTestBase {

	/**
	 * Fills in amount, account and pay password on a fresh UserCashOut screen and presses cash
	 * out; the caller checks the toast and whether the page finished.
	 */
	private UserCashOut cashOut(String cash, String password) {
		UserCashOut page = Robolectric.setupActivity(UserCashOut.class);
		type(page, R.id.edit_user_cash, cash);
		type(page, R.id.edit_account, "zhangsan@alipay.test");
		type(page, R.id.edit_pay_pwd, password);
		page.findViewById(R.id.btn_cash_out).performClick();
		return page;
	}

	@Test
	public void aCashOutWaitsForPaymentAndIsNoLongerWithdrawable() throws Exception {
		login("zhangsan", "123456");
		UserCashOut page = cashOut("100", "123456");
		// The page shows the balance loaded from the server before the request.
		assertEquals("账户余额：500.00", ((TextView) page.findViewById(R.id.text_user_balance)).getText().toString());
		assertTrue(page.isFinishing());
		assertEquals("等待后台审查打款", ShadowToast.getTextOfLatestToast());
		assertEquals("100.00", StubServer.find("cashouts", "uid", "1").getString("cash"));
		// Withdrawable drops by the 100 asked for (500 to 400) while the balance stays 500 until
		// the payment is made.
		assertEquals("400.00", UserDP.getMoneyConfig(page).get("withdrawals"));
		assertEquals("500.00", UserDP.getMoneyConfig(page).get("balance"));
	}

	@Test
	public void refusedCashOutsShowTheServersMessage() {
		login("zhangsan", "123456");
		// Wrong pay password: the page stays open and shows the server's message.
		assertFalse(cashOut("100", "000000").isFinishing());
		assertEquals("支付密码不正确", ShadowToast.getTextOfLatestToast());
		// 500.01 is one cent more than the 500.00 that can be withdrawn.
		assertFalse(cashOut("500.01", "123456").isFinishing());
		assertEquals("可提现余额不足", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theWalletListsTheUsersAccountsAndRecords() {
		login("zhangsan", "123456");
		Context app = RuntimeEnvironment.getApplication();
		assertEquals("500.00", UserDP.getBalance(app));
		assertEquals("(北京分行)", UserDP.getBankAccount(app).get(0).get("deposit_name"));
		assertEquals("zhangsan", UserDP.getAlipayAccount(app).get(0).get("username"));
		List<HashMap<String, Object>> records = UserDP.getFinanceList(1, 0, app);
		// The finance list for page 1 holds the seed user's two records.
		assertEquals(2, records.size());
		assertEquals("P20261105001", records.get(0).get("pay_code"));
	}

	@Test
	public void setPayPasswordShowsItsPage() {
		ViewGroup content = Robolectric.setupActivity(SetPayPassword.class).findViewById(android.R.id.content);
		// The page title is the first child of the layout's root view.
		assertEquals("支付密码", ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString());
	}
}
