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
import com.beltalin.kppw.dataprocess.HireDP;
import com.beltalin.kppw.dataprocess.WorkDP;
import com.beltalin.kppw.server.StubServer;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class OrderDetailTest extends ServerTestBase {

	private String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private int shown(View page, int id) {
		return page.findViewById(id).getVisibility();
	}

	@Test
	public void detailShowsTheNeedThenTheDeliveredWork() throws Exception {
		login("zhangsan", "123456");
		OrderServiceDetail detail = Robolectric.buildActivity(OrderServiceDetail.class,
				new Intent().putExtra("id", "4")).setup().get();
		View service = detail.fragments[0].getView();
		assertEquals("公众号推广", text(service, R.id.tv_title));
		assertEquals("转发推广一周", text(service, R.id.tv_content).trim());
		assertEquals(View.GONE, shown(service, R.id.imageView2));

		detail.findViewById(R.id.tab_2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("推广报告已交付", text(detail.fragments[1].getView(), R.id.tv_content).trim());

		// attachments come as [{type, url}] under the server's uploads/
		JSONArray atts = new JSONArray(HireDP.employServiceDetail("5", detail).get("employ_att"));
		assertEquals(3, atts.length());
		assertEquals("http://127.0.0.1:8089/uploads/logo_a.jpg", atts.getJSONObject(0).getString("url"));
	}

	@Test
	public void buyerConfirmsTheDeliveredWorkOnce() {
		Activity ctx = login("zhangsan", "123456");
		assertEquals("1000", WorkDP.confirmGoods("4", ctx));
		assertEquals("4", StubServer.find("orders", "id", "4").optString("status"));
		assertEquals("订单当前状态不能确认", WorkDP.confirmGoods("4", ctx));
	}

	@Test
	public void eitherPartyAsksForRights() {
		Activity ctx = login("lisi", "654321");
		assertEquals("1000", WorkDP.rightGoods("2", 1, "买家不回复", ctx));
		assertEquals("6", StubServer.find("orders", "id", "2").optString("status"));
		assertEquals("买家不回复", StubServer.find("order_rights", "order_id", "2").optString("desc"));
	}

	@Test
	public void boughtAndSoldDetailsShowTheOtherParty() {
		Activity ctx = login("lisi", "654321");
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
		assertTrue(WorkDP.buyGoodsDetail("6", ctx).isEmpty());
		assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
	}
}
