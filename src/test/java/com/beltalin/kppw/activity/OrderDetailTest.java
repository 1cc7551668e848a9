/*
 * Checks the order screens and the WorkDP calls behind them against StubServer. OrderServiceDetail
 * shows the buyer's need in its first fragment and the delivered work in its second. The WorkDP
 * confirm, rights and detail calls are run directly with a logged-in activity as context, and
 * their answers and the changed order rows are checked. Each test logs in first so the calls run
 * as a buyer or seller of the stub orders.
 */
package com.beltalin.kppw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.beltalin.kppw.R;
import com.beltalin.kppw.ServerTestBase;
import com.beltalin.kppw.dataprocess.WorkDP;
import com.beltalin.kppw.server.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class OrderDetailTest extends ServerTestBase {

	private String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * The answer is View.VISIBLE, INVISIBLE or GONE, which tells whether an attachment slot was
	 * filled.
	 */
	private int shown(View page, int id) {
		return page.findViewById(id).getVisibility();
	}

	@Test
	public void detailShowsTheNeedThenTheDeliveredWork() {
		login("zhangsan", "123456");
		OrderServiceDetail detail = Robolectric.buildActivity(OrderServiceDetail.class,
				new Intent().putExtra("id", "5")).setup().get();
		View service = detail.fragments[0].getView();
		assertEquals("公司LOGO设计", text(service, R.id.tv_title));
		assertEquals("公司LOGO，简洁", text(service, R.id.tv_content).trim());
		// three attachments, loaded from the server's uploads/
		assertEquals(View.VISIBLE, shown(service, R.id.imageView4));

		detail.findViewById(R.id.tab_2).performClick();
		// Switching tabs posts work to the main looper; idling it makes the second fragment's view
		// exist before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		View work = detail.fragments[1].getView();
		assertEquals("LOGO定稿", text(work, R.id.tv_content).trim());
		// The delivered work fills the second attachment slot and hides the third.
		assertEquals(View.VISIBLE, shown(work, R.id.imageView2));
		assertEquals(View.GONE, shown(work, R.id.imageView3));
	}

	@Test
	public void buyerConfirmsTheDeliveredWorkOnce() {
		Activity ctx = login("zhangsan", "123456");
		// confirmGoods answers 1000 on success and the server's message on refusal, so confirming
		// the same order a second time fails.
		assertEquals("1000", WorkDP.confirmGoods("4", ctx));
		assertEquals("4", StubServer.find("orders", "id", "4").optString("status"));
		assertEquals("订单当前状态不能确认", WorkDP.confirmGoods("4", ctx));
	}

	@Test
	public void eitherPartyAsksForRights() {
		Activity ctx = login("lisi", "654321");
		// Asking for rights moves order 2 to status 6 and files the given text as an order_rights
		// row.
		assertEquals("1000", WorkDP.rightGoods("2", 1, "买家不回复", ctx));
		assertEquals("6", StubServer.find("orders", "id", "2").optString("status"));
		assertEquals("买家不回复", StubServer.find("order_rights", "order_id", "2").optString("desc"));
	}

	@Test
	public void boughtAndSoldDetailsShowTheOtherParty() {
		Activity ctx = login("lisi", "654321");
		// Each detail map names the other party: the buyer's view of order 8 shows the seller, and
		// the seller's view of order 6 shows the buyer. Cash is formatted with currency sign, two
		// decimals and unit.
		Map<String, String> bought = WorkDP.buyGoodsDetail("8", ctx);
		assertEquals("宣传册设计", bought.get("title"));
		assertEquals("￥ 400.00/次", bought.get("cash"));
		assertEquals("zhangsan", bought.get("username"));
		Map<String, String> sold = WorkDP.saleGoodsDetail("6", ctx);
		assertEquals("zhangsan", sold.get("username"));
		assertEquals("设计很用心", sold.get("comment"));
	}

	@Test
	public void anotherUsersOrderIsRefused() {
		Activity ctx = login("lisi", "654321");
		// An order the user is not part of gives an empty map and the server's refusal as a toast.
		assertTrue(WorkDP.buyGoodsDetail("6", ctx).isEmpty());
		assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
	}
}
