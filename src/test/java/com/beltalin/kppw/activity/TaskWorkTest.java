/*
 * Robolectric tests for the task flow. They cover the TaskDetails screen, the hand-in screens
 * ManuscriptAdd and ManuscriptUpdate, and the review screen ManuscriptDetails, all run against
 * StubServer. Each test first sets up server rows through row or StubServer.find, then opens a
 * screen, clicks its views and reads back texts, toasts, started intents and server rows. The pick
 * helper clicks an image slot, then an entry in the popup that opens, and returns the activity
 * that entry started for a result; the test then answers it with receiveResult. Tests that keep an
 * ActivityController pause and resume TaskDetails and idle the main looper before they check how
 * its button text changed.
 */
package com.beltalin.kppw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.beltalin.kppw.R;
import com.beltalin.kppw.server.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Task details, taking a task, handing in screenshots and the owner's review. */
public class TaskWorkTest extends FlowBase {

	/** Picks a picture through the photo popup of ManuscriptAdd or ManuscriptUpdate. */
	private IntentForResult pick(Activity screen, int slot, int choice) {
		// The slot must be clicked first: the next line looks for the choice in the latest popup
		// window, which this click is expected to show.
		screen.findViewById(slot).performClick();
		shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
		// The caller uses the returned intent to check the action and to answer it with
		// receiveResult on the same screen.
		return shadowOf(screen).getNextStartedActivityForResult();
	}

	@Test
	public void detailsShowTheTaskItsPicturesAndCollect() throws Exception {
		login("zhangsan", "123456");
		// The picture's bytes are kept on StubServer under the returned name. Task 1's picture
		// column is set to that name, so the screen has a picture to load and the save check knows
		// which file name to look for.
		String name = StubServer.keep(Files.readAllBytes(picture(sdcard("p.png")).toPath()), "p.png");
		row("tasks", "1").put("picture", name);
		TaskDetails details = open(TaskDetails.class, extras("task_id", "1"));
		assertEquals("转发公众号文章", text(details, R.id.text_task_title));
		assertEquals("领取任务", text(details, R.id.btn_task_tougao));
		assertEquals("分享文案:", text(details, R.id.textView4));
		ImageView img = (ImageView) details.findViewById(R.id.img_manuAdd_1);
		// The drawable is set only after the picture has loaded, so the test waits on it rather
		// than asserting at once.
		waitFor(() -> img.getDrawable() != null);

		// The collect icon toggles: the first click adds a focus row for task 1 and the second
		// click removes it.
		details.findViewById(R.id.img_task_collection).performClick();
		assertNotNull(StubServer.find("focus", "task_id", "1"));
		details.findViewById(R.id.img_task_collection).performClick();
		assertNull(StubServer.find("focus", "task_id", "1"));

		details.findViewById(R.id.copy).performClick();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, shadowOf(details).getNextStartedActivity().getAction());
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The public pictures folder is created first so the save has a place to write. Success is
		// then proven by a file with the kept picture's name plus the toast.
		pictures.mkdirs();
		details.findViewById(R.id.save).performClick();
		assertTrue(new File(pictures, name).isFile());
		assertEquals("已保存至相册", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void takeTheTaskThenHandInACameraScreenshot() throws Exception {
		login("zhangsan", "123456");
		// A controller is kept instead of calling open, so that this same TaskDetails can later be
		// paused and resumed and its button checked again.
		ActivityController<TaskDetails> controller = Robolectric.buildActivity(TaskDetails.class, extras("task_id", "1")).setup();
		TaskDetails details = controller.get();
		details.findViewById(R.id.btn_task_tougao).performClick();
		// Taking the task creates a works row for task 1 with status "10".
		assertEquals("10", StubServer.find("works", "task_id", "1").getString("status"));
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(text(details, R.id.btn_task_tougao).startsWith("继续任务:23:"));

		// ManuscriptUpdate is built from the intent TaskDetails started when the task was taken,
		// so it receives the extras TaskDetails put there.
		ActivityController<ManuscriptUpdate> screen = Robolectric.buildActivity(ManuscriptUpdate.class, shadowOf(details).getNextStartedActivity()).setup();
		IntentForResult camera = pick(screen.get(), R.id.img_manuAdd_1, R.id.photograph);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera intent's EXTRA_OUTPUT names the file. A picture is written at that path, as a
		// camera would do before returning.
		picture(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// the system recreates the screen while the camera is in front
		ManuscriptUpdate update = screen.recreate().get();
		// The result goes to the recreated instance, so this checks that the photo is still
		// handled after recreation.
		shadowOf(update).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// a submit before the upload has answered is refused, not sent with the device's path
		update.findViewById(R.id.btn_manu_submit).performClick();
		assertEquals("必须要有图片后，才能提交成功", ShadowToast.getTextOfLatestToast());
		// The upload has answered once strPath1 holds a name starting with "1-". Only then is the
		// next submit expected to go through.
		waitFor(() -> update.strPath1 != null && update.strPath1.startsWith("1-"));
		update.findViewById(R.id.btn_manu_submit).performClick();
		assertTrue(update.isFinishing());
		// After a submit, the works row has status "0" and its file column equals the uploaded
		// name held in strPath1.
		assertEquals("0", StubServer.find("works", "task_id", "1").getString("status"));
		assertEquals(update.strPath1, StubServer.find("works", "task_id", "1").getString("file"));
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("等待审核", text(details, R.id.btn_task_tougao));
	}

	@Test
	public void handInWithoutAPictureIsRefusedThenOneFromTheGalleryGoesIn() throws Exception {
		login("zhangsan", "123456");
		ManuscriptAdd add = open(ManuscriptAdd.class, extras("task_id", "1"));
		add.findViewById(R.id.btn_manu_submit).performClick();
		assertEquals("必须要有图片后，才能提交成功", ShadowToast.getTextOfLatestToast());
		// A refused submit sends nothing to the server, so no works row exists for task 1.
		assertNull(StubServer.find("works", "task_id", "1"));

		IntentForResult gallery = pick(add, R.id.img_manuAdd_1, R.id.albums);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// The gallery answer is a file: Uri for a picture written under the sdcard's DCIM folder.
		shadowOf(add).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(sdcard("DCIM/g.png")))));
		add.findViewById(R.id.btn_manu_submit).performClick();
		// A submit right after picking is still refused, because the upload has not answered yet.
		// The server therefore still has no works row.
		assertNull(StubServer.find("works", "task_id", "1"));
		waitFor(() -> "1-g.png".equals(add.strPath1));
		add.findViewById(R.id.btn_manu_submit).performClick();
		assertTrue(add.isFinishing());
		assertEquals("1-g.png", StubServer.find("works", "task_id", "1").getString("file"));
	}

	@Test
	public void anExpiredTakenTaskIsOfferedAgainWithoutReloadingTheScreen() throws Exception {
		login("zhangsan", "123456");
		ActivityController<TaskDetails> controller = Robolectric.buildActivity(TaskDetails.class, extras("task_id", "1")).setup();
		controller.get().findViewById(R.id.btn_task_tougao).performClick();
		// Putting a past date in the works row's onetime column makes the taken task expired.
		StubServer.find("works", "task_id", "1").put("onetime", "2020-01-01 00:00:00");
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		// view_count is read once after the refresh and again after three more seconds of
		// main-looper time. Equal values show that the screen did not load the task from the
		// server again in that time.
		String views = row("tasks", "1").getString("view_count");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(views, row("tasks", "1").getString("view_count"));
		assertEquals("领取任务", text(controller.get(), R.id.btn_task_tougao));
		controller.get().findViewById(R.id.btn_task_tougao).performClick(); // taken again
		// A freshly opened TaskDetails for task 1 shows 继续任务, which proves the second take reached
		// the server.
		assertTrue(text(open(TaskDetails.class, extras("task_id", "1")), R.id.btn_task_tougao).startsWith("继续任务"));
	}

	@Test
	public void withoutALoginATaskWithWorksShowsItsButtonAndPictures() throws Exception {
		// This test has no login; task 2 gets a kept picture, as in the first test.
		String name = StubServer.keep(Files.readAllBytes(picture(sdcard("p.png")).toPath()), "p.png");
		row("tasks", "2").put("picture", name);
		TaskDetails details = open(TaskDetails.class, extras("task_id", "2"));
		assertEquals("领取任务", text(details, R.id.btn_task_tougao));
		ImageView img = (ImageView) details.findViewById(R.id.img_manuAdd_1);
		waitFor(() -> img.getDrawable() != null);
		((ListView) details.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		// When logged out, the first work's button1 is INVISIBLE on ManuscriptDetails.
		assertEquals(View.INVISIBLE, next(details, ManuscriptDetails.class).findViewById(R.id.button1).getVisibility());
	}

	@Test
	public void takingAFullTaskShowsTheServersRefusal() {
		login("zhangsan", "123456");
		// Taking task 9 is refused by the server with 任务名额已满, and no activity is started.
		TaskDetails details = open(TaskDetails.class, extras("task_id", "9"));
		details.findViewById(R.id.btn_task_tougao).performClick();
		assertEquals("任务名额已满", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(details).getNextStartedActivity());
	}

	@Test
	public void theOwnerAcceptsOneWorkAndDeniesAnother() throws Exception {
		login("zhangsan", "123456");
		TaskDetails details = open(TaskDetails.class, extras("task_id", "2"));
		// For zhangsan on task 2, layout_handle is GONE, and the works list holds two rows.
		assertEquals(View.GONE, details.findViewById(R.id.layout_handle).getVisibility());
		ListView works = (ListView) details.findViewById(R.id.listView1);
		assertEquals(2, works.getCount());

		works.performItemClick(null, 0, 0);
		ManuscriptDetails first = next(details, ManuscriptDetails.class);
		assertEquals("lisi", text(first, R.id.text_name));
		// button1 accepts the work: the screen finishes and work 1's status becomes "1".
		first.findViewById(R.id.button1).performClick();
		assertTrue(first.isFinishing());
		assertEquals("1", row("works", "1").getString("status"));

		works.performItemClick(null, 1, 0);
		ManuscriptDetails second = next(details, ManuscriptDetails.class);
		// button2 denies the work: the screen finishes and work 2's status becomes "5".
		second.findViewById(R.id.button2).performClick();
		assertTrue(second.isFinishing());
		assertEquals("5", row("works", "2").getString("status"));
	}
}
