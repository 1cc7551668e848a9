/*
 * Checks the task hall list of MainActivity against StubServer's tasks. The list's adapter carries
 * a pull-to-refresh header at position 0 and a load-more footer at the end, so title and tap shift
 * data rows by one. The tests switch the sort tabs and the category popup, drive a pull by raw
 * touch events, and press the footer. They compare the rows shown with the task id each tap hands
 * to TaskDetails. Loads finish on the main looper, so rows change only after it is idled.
 */
package com.beltalin.kppw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltalin.kppw.R;
import com.beltalin.kppw.ServerTestBase;
import com.beltalin.kppw.dataprocess.TaskDP;
import com.beltalin.kppw.server.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class TaskHallTest extends ServerTestBase {

	MainActivity main;
	ListView list;

	private void openHall() {
		main = Robolectric.setupActivity(MainActivity.class);
		list = (ListView) main.findViewById(R.id.pullListView);
	}

	/** The title shown on data row n (the pull header sits at position 0). */
	private String title(int n) {
		// The row view is built from the adapter rather than taken from the screen, so it reflects
		// the adapter's data even for rows out of view.
		return ((TextView) list.getAdapter().getView(n + 1, null, list).findViewById(R.id.text_task_title)).getText().toString();
	}

	/** Taps data row n and answers the task id the opened TaskDetails gets. */
	private String tap(int n) {
		// Position n + 1 skips the header.
		list.performItemClick(null, n + 1, 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(TaskDetails.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("task_id");
	}

	@Test
	public void hallListsTheServersTasks() {
		login("zhangsan", "123456");
		openHall();
		// header + first page of ten + footer
		assertEquals(12, list.getAdapter().getCount());
		assertEquals("转发公众号文章", title(0));
		// Called directly, getTask answers rows as maps of strings, here holding the first task's
		// worker count.
		assertEquals("100", TaskDP.getTask("", 0, 1, "", main).get(0).get("worker_num"));
		assertEquals("1", tap(0));
		main.findViewById(R.id.tab_1).performClick(); // the hall's own tab keeps it shown
		assertTrue(main.taskHall.isVisible());
	}

	@Test
	public void tabsAndCategoryShowTheirRowsAndTapOpensTheRowShown() {
		login("zhangsan", "123456");
		openHall();
		// tx_cash and tx_new re-sort the list; each tap is checked against the row shown at that
		// place, so the id follows the sort.
		main.findViewById(R.id.tx_cash).performClick();
		assertEquals("企业官网开发", title(0));
		assertEquals("6", tap(1));
		main.findViewById(R.id.tx_new).performClick();
		assertEquals("安卓APP修复", title(0));
		assertEquals("12", tap(0));

		main.findViewById(R.id.img_industry).performClick();
		GridView grid = (GridView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gridView1);
		// populateItems makes the popup's grid build its item views, so the click reaches its
		// listener.
		shadowOf(grid).populateItems();
		grid.performItemClick(null, 0, 0); // LOGO设计
		// The four entries are the header, two matching tasks and the footer.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("店铺招牌设计", title(1));
		assertEquals("9", tap(1));
	}

	@Test
	public void whileThePullOrMoreLoadsTheShownRowsStayAndATapOpensTheRowShown() throws Exception {
		login("zhangsan", "123456");
		openHall();
		// Removing the first task from the server before the pull lets the test tell old rows from
		// refreshed ones.
		StubServer.table("tasks").remove(0); // 转发公众号文章 is taken down meanwhile
		// A down, a 1500-pixel drag and an up act as a pull past the header, which starts a
		// refresh.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 1500, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 1500, 0));
		touchWhileLoading(list);
		// Mid-load the list still shows the old rows, so row 0 still opens task 1 even though it
		// is gone from the server.
		assertEquals("1", tap(0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("下载注册APP", title(0));
		main.findViewById(R.id.list_footview).performClick();
		touchWhileLoading(list);
		shadowOf(Looper.getMainLooper()).idle();
		// After the refresh and one more page the adapter has 13 entries: 11 task rows plus header
		// and footer.
		assertEquals(13, list.getAdapter().getCount());
	}

	@Test
	public void loadMoreWhenLoggedOutOffersLogin() {
		openHall();
		// Logged out, the list holds only the header and footer.
		assertEquals(2, list.getAdapter().getCount());
		main.findViewById(R.id.list_footview).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The dialog's positive button starts Login, and logging in afterwards refills the list to
		// the 12 entries of a first page.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		login("zhangsan", "123456");
		assertEquals(12, list.getAdapter().getCount());
	}
}
