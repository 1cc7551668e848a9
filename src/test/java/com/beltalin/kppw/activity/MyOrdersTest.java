/*
 * Checks the user's bought and sold order lists, each a pull list whose worker thread fetches rows
 * and posts them back to the main looper. `open` sets the screen and its list, `waitForRows` idles
 * the looper until the expected count arrives, and `pull` drags the list to refresh it. The tests
 * cover paging with the footer, refreshing by pulling, filtering with the status tabs, opening an
 * order's detail, and the toast when the server refuses the list.
 */
package com.beltalin.kppw.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.beltalin.kppw.R;
import com.beltalin.kppw.ServerTestBase;
import com.beltalin.kppw.server.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

public class MyOrdersTest extends ServerTestBase {

	/**
	 * Set together by `open`, which must run before the helpers below.
	 */
	Activity screen;
	ListView list;

	private void open(Class<? extends Activity> type) {
		screen = Robolectric.setupActivity(type);
		list = (ListView) screen.findViewById(R.id.pullListView);
	}

	/** A text of data row n (the pull header sits at position 0). */
	private String row(int n, int id) {
		// Adds one to skip the pull header: row(0, id) renders adapter position 1.
		return ((TextView) list.getAdapter().getView(n + 1, null, list).findViewById(id)).getText().toString();
	}

	/** Lets the list's worker thread (it waits two seconds) fetch and post back, until the list has rows rows. */
	private void waitForRows(int rows) throws Exception {
		// The adapter also counts the header and footer, hence rows + 2; 100 tries of 100 ms give
		// the fetch up to ten seconds.
		for (int i = 0; i < 100 && list.getAdapter().getCount() != rows + 2; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails here if the count never arrived.
		assertEquals(rows + 2, list.getAdapter().getCount());
	}

	/** Pulls the list down from its top and lets go. */
	private void pull() {
		// All three events share one timestamp; the drag from y 10 to 900 is long enough to
		// trigger a refresh.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 900, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
	}

	@Test
	public void boughtOrdersPageByStatusAndOpenTheDetail() throws Exception {
		login("zhangsan", "123456");
		// Touch mode is set before the screen opens, so the list starts with the pull header at
		// the top.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		open(MyOrderBuy.class);
		waitForRows(5);
		assertEquals("名片设计", row(0, R.id.tv_title));
		assertEquals("5", row(0, R.id.tv_status));
		// The footer loads the next page, which adds one order to the five shown.
		screen.findViewById(R.id.list_footview).performClick();
		touchWhileLoading(list);
		waitForRows(6);
		assertEquals("活动海报设计", row(5, R.id.tv_title));
		list.setSelection(0); // back at the top, a pull shows the first page again
		shadowOf(Looper.getMainLooper()).idle();
		pull();
		touchWhileLoading(list);
		// The pull replaces the list with the first page, back to five rows.
		waitForRows(5);

		// Each status tab reloads the list with only its orders.
		screen.findViewById(R.id.tx_2).performClick();
		waitForRows(2);
		assertEquals("APP图标设计", row(0, R.id.tv_title));
		assertEquals("企业网站首页", row(1, R.id.tv_title));
		screen.findViewById(R.id.tx_3).performClick();
		waitForRows(2);
		assertEquals("公司LOGO设计", row(0, R.id.tv_title));

		// Position 1 is the first data row, whose order has id "5".
		list.performItemClick(null, 1, 0);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(OrderServiceDetail.class.getName(), next.getComponent().getClassName());
		assertEquals("5", next.getStringExtra("id"));
	}

	@Test
	public void soldOrdersShowTheBuyerAndPullingRefreshes() throws Exception {
		login("zhangsan", "123456");
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // as on a phone: the pull header sits at the top
		open(MyOrderSale.class);
		waitForRows(2);
		assertEquals("宣传册设计", row(0, R.id.tv_title));
		assertEquals("lisi", row(0, R.id.tv_name));

		// lisi hires zhangsan meanwhile
		StubServer.insert("orders", new JSONObject().put("uid", "2").put("shop_uid", "1").put("title", "新的雇佣")
				.put("status", "0").put("cash", "90.00").put("employ_type", "0").put("img", "").put("type", "2").put("created_at", "2026-12-20 10:00:00"));
		pull();
		touchWhileLoading(list);
		waitForRows(3);
		// The newest order comes first after the refresh.
		assertEquals("新的雇佣", row(0, R.id.tv_title));
		screen.findViewById(R.id.tx_1).performClick();
		waitForRows(2);
		assertEquals("APP下载推广", row(1, R.id.tv_title));
	}

	@Test
	public void aRefusedListSaysWhy() {
		login("zhangsan", "123456");
		// Without the stored token the server refuses the list request.
		StubServer.find("users", "id", "1").remove("token");
		open(MyOrderBuy.class);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// Only the header and footer remain when the list is refused.
		assertEquals(2, list.getAdapter().getCount());
	}
}
