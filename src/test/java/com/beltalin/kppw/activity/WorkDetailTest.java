/*
 * Robolectric tests for WorkDetail, the screen that shows a service or shop work and sells it. The
 * header reads 服务详情 for type "2" and 作品详情 for type "1". Each test opens WorkDetail with id and
 * type, clicks button1 to buy, and picks a pay way from the dialog that opens. It then checks the
 * toast, the last order row and the buyer's balance on StubServer. Paying from the balance adds a
 * pay-password dialog, which payWithPassword fills in and confirms.
 */
package com.beltalin.kppw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltalin.kppw.R;
import com.beltalin.kppw.server.StubServer;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class WorkDetailTest extends MallBase {

	/**
	 * Each test sets this through open before calling buy, which clicks on it.
	 */
	WorkDetail detail;

	/** Buys the work shown, then picks a way to pay (layout_pay_1..3). */
	private void buy(int payWay) {
		detail.findViewById(R.id.button1).performClick();
		// payWay is a view id inside the pay-way dialog that the button1 click brings up.
		dialog().findViewById(payWay).performClick();
	}

	private void payWithPassword(String password) {
		// The dialog used is the latest one shown, so this only works right after buy picked
		// balance pay.
		Dialog pwd = ShadowDialog.getLatestDialog();
		((EditText) pwd.findViewById(R.id.pet_pwd)).setText(password);
		pwd.findViewById(R.id.button_queding).performClick();
	}

	@Test
	public void aServiceShowsItsDetailAndIsPaidFromTheBalance() throws Exception {
		login("zhangsan", "123456");
		detail = open(WorkDetail.class, "id", "1", "type", "2");
		assertEquals("服务详情", text(detail, R.id.header_title));
		assertEquals("LOGO设计", text(detail, R.id.tv_work_name));
		assertEquals("￥ 300.00/件", text(detail, R.id.tv_work_cash));
		assertEquals("lisi", text(detail, R.id.tx_user_name));
		assertEquals("好评率 50%", text(detail, R.id.text_percent));
		assertEquals("速度 4.0", text(detail, R.id.text_rating1));
		assertEquals("原创LOGO设计，三稿可选", text(detail, R.id.tv_content).trim());
		LinearLayout evaluations = (LinearLayout) detail.findViewById(R.id.ly_work_evaluate);
		// The layout holds two evaluation rows, and the second row's content reads 速度一般.
		assertEquals(2, evaluations.getChildCount());
		assertEquals("速度一般", ((TextView) evaluations.getChildAt(1).findViewById(R.id.tv_content)).getText().toString());

		buy(R.id.layout_pay_1);
		payWithPassword("123456");
		assertEquals("支付成功", toast());
		assertTrue(detail.isFinishing());
		JSONObject order = lastOrder();
		assertEquals("1", order.getString("goods_id"));
		assertEquals("1", order.getString("uid"));
		assertEquals("2", order.getString("shop_uid"));
		assertEquals("1", order.getString("employ_type"));
		// Status "1" marks the order paid. The balance drops from 500.00 to 200.00, which is the
		// 300.00 price, and the work's sales_num becomes 13.
		assertEquals("1", order.getString("status"));
		assertEquals("200.00", StubServer.find("users", "id", "1").getString("balance"));
		assertEquals("13", StubServer.find("goods", "id", "1").getString("sales_num"));
	}

	@Test
	public void aShopWorkAsksAThirdPartyToPayAndStaysUnpaid() throws Exception {
		login("zhangsan", "123456");
		detail = open(WorkDetail.class, "id", "12", "type", "1");
		assertEquals("作品详情", text(detail, R.id.header_title));
		buy(R.id.layout_pay_2);
		waitFor(() -> "支付失败".equals(toast())); // the Alipay stand-in answers unpaid
		// The Alipay order is kept before the WeChat buy, because lastOrder will return the newer
		// order after that.
		JSONObject alipay = lastOrder();
		buy(R.id.layout_pay_3);
		// The WeChat pay request carries "goods" followed by the new order's id as its prepayId.
		assertEquals("goods" + lastOrder().getString("id"), ((PayReq) WXAPIFactory.lastReq).prepayId);
		assertEquals("12", alipay.getString("goods_id"));
		assertEquals("0", alipay.getString("status"));
		// Neither third-party way paid anything: the Alipay order stays at status "0" and the
		// balance stays at 500.00.
		assertEquals("500.00", StubServer.find("users", "id", "1").getString("balance"));
	}

	@Test
	public void theServerRefusesBuyingOnesOwnWorkAndAWrongPayPassword() throws Exception {
		login("zhangsan", "123456");
		detail = open(WorkDetail.class, "id", "3", "type", "2");
		// Work 3 belongs to the logged-in user, so button1 only shows the server's refusal.
		detail.findViewById(R.id.button1).performClick();
		assertEquals("不能购买自己的商品", toast());
		detail = open(WorkDetail.class, "id", "2", "type", "2");
		buy(R.id.layout_pay_1);
		payWithPassword("000000");
		assertEquals("支付密码错误", toast());
		// A wrong pay password still leaves an order row, with status "0" and the balance
		// unchanged.
		assertEquals("0", lastOrder().getString("status"));
		assertEquals("500.00", StubServer.find("users", "id", "1").getString("balance"));
	}

	@Test
	public void buyingWhenLoggedOutAsksToLogIn() {
		// The order count is taken first, so an equal count afterwards shows that no order was
		// created while logged out.
		int orders = StubServer.table("orders").size();
		detail = open(WorkDetail.class, "id", "1", "type", "2");
		detail.findViewById(R.id.button1).performClick();
		assertEquals("您还未登陆，请先登录", toast());
		assertEquals(orders, StubServer.table("orders").size());
	}
}
