/*
 * Tests the task-release tab of MainActivity and the city-picking Map screen against StubServer.
 * openRelease logs in and shows the tab, and release fills every field and submits. The tests then
 * check the toast, the stored task row, and what the hall and the release form show afterwards.
 * Uploads and server replies are posted back to the main looper, so the static waitFor, which
 * other test classes also use, is how each test lets them land. FragmentRelease keeps the uploaded
 * picture and the chosen city codes in static fields, which the tests reset or read directly.
 */
package com.beltalin.kppw.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.model.Marker;
import com.beltalin.kppw.R;
import com.beltalin.kppw.ServerTestBase;
import com.beltalin.kppw.server.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.concurrent.Callable;

public class ReleaseTest extends ServerTestBase {

	MainActivity main;

	/** Runs the main thread's work until done (threads post their answers there). */
	static void waitFor(Callable<Boolean> done) throws Exception {
		// The loop runs at most 100 rounds of 50 ms, about five seconds. It returns without
		// failing when time runs out, so the caller's next assertion is what reports a timeout.
		// The condition is checked before the first sleep, so one that is already true costs
		// nothing.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void openRelease() {
		login("zhangsan", "123456");
		main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.tab_2).performClick();
	}

	private void type(int id, String text) {
		((TextView) main.findViewById(id)).setText(text);
	}

	private void release(String title) {
		type(R.id.edit_task_title, title);
		type(R.id.edit_task_desc, "转发到朋友圈并截图");
		type(R.id.edit_task_bounty, "2");
		type(R.id.edit_task_worker, "100");
		// text_all_city picks the nationwide option, which the stored task shows as its district.
		main.findViewById(R.id.text_all_city).performClick();
		main.findViewById(R.id.btn_task_submit).performClick();
	}

	@Test
	public void releaseFromTheTabShowsTheTaskInTheHall() throws Exception {
		openRelease();
		// strFile1 is static and outlives the activity, so it is cleared here; otherwise the wait
		// below could pass on an earlier upload.
		FragmentRelease.strFile1 = null;
		// a camera picture in the first slot is uploaded
		main.findViewById(R.id.img_manuAdd_1).performClick();
		shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.photograph).performClick();
		IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		Uri file = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The app reads the photo from the Uri it asked the camera to write, so the test writes a
		// tiny PNG there before answering RESULT_OK.
		Bitmap.createBitmap(3, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file.getPath()));
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		waitFor(() -> FragmentRelease.strFile1 != null);
		// The reference is kept so the stored task's picture can be compared with the uploaded
		// file.
		String picture = FragmentRelease.strFile1;

		release("转发新店开业");
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		JSONObject task = StubServer.find("tasks", "title", "转发新店开业");
		assertEquals("1", task.getString("uid"));
		assertEquals("全国", task.getString("district"));
		assertEquals(picture, task.getString("picture"));

		// the hall is shown again, and its next page holds the new task
		main.findViewById(R.id.list_footview).performClick();
		waitFor(() -> main.taskHall.tasklist.size() > 10);
		HashMap<String, Object> last = main.taskHall.tasklist.get(main.taskHall.tasklist.size() - 1);
		assertEquals("转发新店开业", last.get("title"));
		main.findViewById(R.id.tab_2).performClick(); // the release tab shows again
		// the next release, with no picture, sends none rather than the last one's
		release("转发新品上市");
		assertEquals("", StubServer.find("tasks", "title", "转发新品上市").getString("picture"));
	}

	@Test
	public void releaseChecksSayWhatIsMissingInTurn() {
		openRelease();
		// The count is taken first so the end can check that no refused submit stored a task.
		int tasks = StubServer.table("tasks").size();
		// Each step types one value (0 means type nothing), submits, and expects the toast naming
		// the next missing or wrong field. A worker count of 0 is refused like an empty one, and
		// with a bounty of 2 and 50 workers the count check still refuses.
		Object[][] steps = { { 0, "", "请填入任务名称" }, { R.id.edit_task_title, "转发", "请填入任务详情描述" },
				{ R.id.edit_task_desc, "转发并截图", "请填入中标人数" }, { R.id.edit_task_worker, "0", "请填入中标人数" },
				{ R.id.edit_task_worker, "50", "请选择所在城市" }, { R.id.text_task_city, "全国", "请输入奖励" },
				{ R.id.edit_task_bounty, "0.5", "每人奖励不能少于1元" }, { R.id.edit_task_bounty, "2", "任务数量不能少于100个" } };
		for (Object[] step : steps) {
			if ((int) step[0] != 0) {
				type((int) step[0], (String) step[1]);
			}
			main.findViewById(R.id.btn_task_submit).performClick();
			assertEquals(step[2], ShadowToast.getTextOfLatestToast());
		}
		assertEquals(tasks, StubServer.table("tasks").size());
	}

	@Test
	public void citiesPickedOnTheMapComeBackToTheRelease() throws Exception {
		openRelease();
		main.findViewById(R.id.text_task_city).performClick();
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		// This keeps the map SDK off the network, so only the markers the screen places itself
		// appear.
		MapsInitializer.setNetworkEnable(false);
		Map map = Robolectric.buildActivity(Map.class, pick.intent).setup().get();
		waitFor(() -> !map.aMap.getMapScreenMarkers().isEmpty());
		Marker beijing = map.aMap.getMapScreenMarkers().get(0);
		assertEquals("北京", beijing.getTitle());
		// Clicks on one marker toggle it: the second click clears the selection text, and the
		// third chooses the city again before ok returns it.
		map.onMarkerClick(beijing);
		map.onMarkerClick(beijing);
		assertEquals("", map.tv.getText().toString());
		map.onMarkerClick(beijing);
		map.findViewById(R.id.ok).performClick();
		// Map's own result code and intent are fed back to the release tab, as the system would do
		// when Map finishes.
		shadowOf(main).receiveResult(pick.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		// The chosen cities come back as names, each followed by a comma.
		assertEquals("北京,", ((TextView) main.findViewById(R.id.text_task_city)).getText().toString());
		assertEquals("010_", FragmentRelease.strCityID); // the city's code, not its name
	}
}
