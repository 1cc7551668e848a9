/*
 * Covers a visitor's view of someone else's shop through ShopDetail against StubServer: its
 * header, collecting and uncollecting it, opening one of its works, and hiring its owner through
 * the Hire form that hire fills and submits. Each check reads the StubServer rows the clicks
 * produced, or the MallDP and ShopDetailDP calls that list them. That way one collect click is
 * seen both as a table row and through the app's own queries. collect clicks on whatever
 * ShopDetail was last stored in the shop field, which the tests or hire set.
 */
package com.beltalin.kppw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.beltalin.kppw.R;
import com.beltalin.kppw.dataprocess.MallDP;
import com.beltalin.kppw.dataprocess.ShopDetailDP;
import com.beltalin.kppw.server.StubServer;

import org.json.JSONObject;
import org.junit.Test;

public class ShopTest extends MallBase {

	ShopDetail shop;

	private void collect() {
		shop.findViewById(R.id.img_task_collection).performClick();
	}

	/** Hires the shop's owner through ShopDetail and Hire, as a user fills the form; answers Hire. */
	private Hire hire(String shopId) {
		shop = open(ShopDetail.class, "shopId", shopId);
		shop.findViewById(R.id.btn_task_tougao).performClick();
		// The tougao button starts Hire, which shows the shop owner's name.
		Hire hire = next(shop, Hire.class);
		((EditText) hire.findViewById(R.id.edit_task_title)).setText("公司LOGO");
		((EditText) hire.findViewById(R.id.edit_task_desc)).setText("做一个公司LOGO");
		((EditText) hire.findViewById(R.id.edit_task_bounty)).setText("800");
		((EditText) hire.findViewById(R.id.edit_phone)).setText("13800000001");
		hire.findViewById(R.id.tv_endtime).performClick();
		// The month given to date is zero-based, so 0 here is stored as 2027-01-15.
		date(2027, 0, 15);
		hire.findViewById(R.id.btn_submit).performClick();
		return hire;
	}

	@Test
	public void aShopShowsItsWorksIsCollectedAndUncollectedAndAWorkOpens() throws Exception {
		login("zhangsan", "123456");
		shop = open(ShopDetail.class, "shopId", "1");
		assertEquals("李四设计工作室", text(shop, R.id.tx_name));
		assertEquals("服务范围:LOGO设计/海报设计", text(shop, R.id.tx_cate));
		assertEquals("深圳", text(shop, R.id.tv_city));

		// A first click adds the collect row and the second removes it, so the button toggles.
		collect();
		assertNotNull(StubServer.find("shop_collects", "shop_id", "1"));
		assertEquals(1, ShopDetailDP.collectStatus("1", shop));
		assertEquals("李四设计工作室", MallDP.getShopColl(1, shop).get(0).get("shop_name"));
		collect();
		assertNull(StubServer.find("shop_collects", "shop_id", "1"));

		// The shop lists two works; clicking position 1 opens the second, passing its id and type
		// as extras to WorkDetail.
		GridView grid = (GridView) shop.findViewById(R.id.gridView1);
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		Intent work = shadowOf(shop).getNextStartedActivity();
		assertEquals(WorkDetail.class.getName(), work.getComponent().getClassName());
		assertEquals("13", work.getStringExtra("id"));
		assertEquals("1", work.getStringExtra("type"));
	}

	@Test
	public void hiringTheOwnerAddsAnOrderOfTheBuyerAndTheSeller() throws Exception {
		login("zhangsan", "123456");
		Hire hire = hire("1");
		assertEquals("lisi", text(hire, R.id.tv_name));
		assertEquals("雇佣成功", toast());
		assertTrue(hire.isFinishing());
		// The order row holds the buyer as uid and the owner of shop 1 as shop_uid, with the typed
		// cash and the picked deadline.
		JSONObject order = lastOrder();
		assertEquals("1", order.getString("uid"));
		assertEquals("2", order.getString("shop_uid"));
		assertEquals("0", order.getString("employ_type"));
		assertEquals("800", order.getString("cash"));
		assertEquals("2027-01-15", order.getString("delivery_deadline"));
	}

	@Test
	public void theServerRefusesHiringOneself() {
		login("zhangsan", "123456");
		// The order count is taken first so the check can show the refusal stored nothing.
		int orders = StubServer.table("orders").size();
		hire("2");
		assertEquals("不能雇佣自己", toast());
		assertEquals(orders, StubServer.table("orders").size());
	}

	@Test
	public void loggedOutCollectingAndHiringAskToLogIn() {
		// With no login, the collect click asks for one and stores nothing, and the tougao click
		// starts no screen.
		shop = open(ShopDetail.class, "shopId", "1");
		collect();
		assertEquals("您还未登陆，请先登录", toast());
		assertTrue(StubServer.table("shop_collects").isEmpty());
		assertTrue(MallDP.getShopColl(1, shop).isEmpty());
		shop.findViewById(R.id.btn_task_tougao).performClick();
		assertNull(shadowOf(shop).getNextStartedActivity());
	}
}
