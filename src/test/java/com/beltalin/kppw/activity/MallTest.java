/*
 * Checks the mall tab of the main screen and the shop lists behind it. `openMall` opens the main
 * screen, switches to the mall tab and keeps the pull list in fields that the helpers and tests
 * below read. The sort tabs, a search event, pulling down and the load-more footer each reload
 * that list, and the tests check its row count and titles. The last test calls the shop
 * data-process methods directly.
 */
package com.beltalin.kppw.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.beltalin.kppw.R;
import com.beltalin.kppw.dataprocess.MallDP;
import com.beltalin.kppw.dataprocess.ShopDetailDP;
import com.beltalin.kppw.eventbean.TestEvent;
import com.beltalin.kppw.server.StubServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;

public class MallTest extends MallBase {

	/**
	 * Both fields are set only by `openMall`, so it must run before `title` or `tab`.
	 */
	MainActivity main;
	ListView list;

	private void openMall() {
		main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.tab_3).performClick();
		list = (ListView) main.findViewById(R.id.pullListView);
	}

	/** The title on data row n (the pull header sits at position 0). */
	private String title(int n) {
		// Adds one to skip the pull header: title(0) renders adapter position 1.
		return ((TextView) list.getAdapter().getView(n + 1, null, list).findViewById(R.id.tv_work_name)).getText().toString();
	}

	private void tab(int id) {
		main.findViewById(id).performClick();
	}

	@Test
	public void theMallTabsSortTheServicesAndARowOpensItsDetail() {
		openMall();
		assertEquals(12, list.getAdapter().getCount()); // header, the first ten services, footer
		assertEquals("LOGO设计", title(0));
		// The cash tab sorts by price; the first tap puts the dearest service first.
		tab(R.id.tx_cash);
		assertEquals("安卓APP开发", title(0));
		tab(R.id.tx_cash); // again: the cheapest first
		assertEquals("易拉宝设计", title(0));
		tab(R.id.tx_sales);
		assertEquals("名片设计", title(0));
		tab(R.id.tx_new);
		assertEquals("易拉宝设计", title(0));

		TestEvent search = new TestEvent();
		search.setServiceRefesh(true);
		search.setCateId("2"); // 开发
		search.setSearchKey("网");
		EventBus.getDefault().post(search);
		// Three matching services plus the header and footer.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("网页美化", title(0));
		// Position 2 is the second data row, the one with id "6".
		list.performItemClick(null, 2, 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(WorkDetail.class.getName(), next.getComponent().getClassName());
		assertEquals("6", next.getStringExtra("id"));
		assertEquals("2", next.getStringExtra("type"));
	}

	@Test
	public void pullingDownLoadsTheListAgainAndLoadMoreAddsTheNextPage() throws Exception {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // as on a phone: the pull header sits at the top
		openMall();
		// Changed on the server before the pull, so the new title proves the list was fetched
		// again.
		StubServer.find("goods", "id", "1").put("title", "LOGO加急设计");
		// A 1500-pixel drag from the top pulls the header far enough to start a refresh when
		// released.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 1500, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 1500, 0));
		waitFor(() -> title(0).equals("LOGO加急设计"));
		main.findViewById(R.id.list_footview).performClick();
		touchWhileLoading(list);
		// One more service than the first page: header, eleven rows and footer; title(10) is the
		// eleventh row.
		waitFor(() -> list.getAdapter().getCount() == 13);
		assertEquals("易拉宝设计", title(10));
		list.setSelection(0); // back at the top, a pull shows the first page again
		shadowOf(Looper.getMainLooper()).idle();
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 1500, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 1500, 0));
		touchWhileLoading(list);
		// The pull reloads only the first page, so the count drops back to header, ten rows and
		// footer.
		waitFor(() -> list.getAdapter().getCount() == 12);
	}

	@Test
	public void shopListsHotShopsAndAShopsServicesAndCases() {
		Activity a = login("zhangsan", "123456");
		ArrayList<HashMap<String, Object>> shops = MallDP.getMallShop("", "", 0, 1, 1, a);
		assertEquals("李四设计工作室", shops.get(0).get("shop_name")); // most good comments first
		assertEquals("1", shops.get(1).get("isEnterprise"));
		// The second argument narrows the shops to a single one, whose category is checked below.
		shops = MallDP.getMallShop("", "21", 0, 0, 1, a);
		assertEquals(1, shops.size());
		assertEquals("网站开发/APP开发", shops.get(0).get("cate_name"));
		assertEquals("深圳", MallDP.hotShop(a).get(0).get("city_name"));
		// Service prices come back formatted with two decimals and a per-item unit.
		assertEquals("300.00/件", ShopDetailDP.getShopService("1", 1, a).get(0).get("cash"));
		assertEquals("城市音乐节海报", ShopDetailDP.getShopCase("1", 1, a).get(1).get("title"));
	}
}
