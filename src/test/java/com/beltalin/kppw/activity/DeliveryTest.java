/*
 * Drives the task-delivery flows through real screens and the stub server after logging in, and
 * checks both what each screen shows and the rows it leaves on the server. Each flow opens a
 * screen with string extras, taps a button, follows the screen it started with `next`, and reads
 * the server row back with `row` or `StubServer.find`. A worker delivers and then appeals, an
 * owner agrees to pay, and the two sides rate each other. The last tests call the data-process
 * methods directly for the user's lists and the other delivery call.
 */
package com.beltalin.kppw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.beltalin.kppw.R;
import com.beltalin.kppw.dataprocess.ManuscriptDP;
import com.beltalin.kppw.dataprocess.ManuscriptPullDP;
import com.beltalin.kppw.dataprocess.TaskDP;
import com.beltalin.kppw.dataprocess.TestData;
import com.beltalin.kppw.dataprocess.WitKeyDP;
import com.beltalin.kppw.server.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Delivery under the agreement, rights, paying, the evaluations both ways, and the user's lists. */
public class DeliveryTest extends FlowBase {

	/**
	 * Replaces the field's whole text, so it also clears any earlier input in that field.
	 */
	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void theWinnerDeliversThenAppeals() throws Exception {
		// Set before logging in, like every flow here; 1 is the value the worker-side flows use
		// and 0 the owner-side ones.
		TestData.intUserType = 1;
		login("zhangsan", "123456");
		TaskDetails1 details = open(TaskDetails1.class, extras("task_id", "3"));
		assertEquals("协议交付", text(details, R.id.btn_task_tougao));
		details.findViewById(R.id.btn_task_tougao).performClick();
		ManuscriptCreate create = next(details, ManuscriptCreate.class);
		assertEquals("lisi", text(create, R.id.text_guzhu));
		type(create, R.id.edit_manu_desc, "LOGO源文件");
		create.strFile = "logo.zip";
		create.findViewById(R.id.btn_manu_submit).performClick();
		// Submitting the delivery moves work 4's agreeStatus to "1" and stores the chosen file
		// name on the same row.
		assertEquals("1", row("works", "4").getString("agreeStatus"));
		assertEquals("logo.zip", row("works", "4").getString("delivery_file"));

		// Reopened so the button reads the updated row; it now says the delivery waits for
		// acceptance instead of offering delivery.
		details = open(TaskDetails1.class, extras("task_id", "3"));
		assertEquals("等待验收", text(details, R.id.btn_task_tougao));
		details.findViewById(R.id.btn_task_tougao).performClick();
		ManuscriptDelivery delivery = next(details, ManuscriptDelivery.class);
		assertEquals("LOGO源文件", text(delivery, R.id.text_desc));
		assertEquals("等待验收", text(delivery, R.id.button2));
		delivery.findViewById(R.id.button1).performClick();
		AppealRights appeal = next(delivery, AppealRights.class);
		type(appeal, R.id.edit_desc, "雇主迟迟不验收");
		appeal.findViewById(R.id.btn_submit).performClick();
		// The appeal moves the work from agreeStatus "1" to "3" and the task's status to "11".
		assertEquals("3", row("works", "4").getString("agreeStatus"));
		assertEquals("11", row("tasks", "3").getString("status"));

		details = open(TaskDetails1.class, extras("task_id", "3"));
		details.findViewById(R.id.btn_task_tougao).performClick();
		next(details, ManuscriptDelivery.class);
		// `next` already consumed the one started intent, so null here proves that a single tap
		// started exactly one screen.
		assertNull(shadowOf(details).getNextStartedActivity());
	}

	@Test
	public void aTaskWithOthersWorksOpensOneSignUpAndAnUnchosenWorkShowsGrey() throws Exception {
		TestData.intUserType = 1;
		login("zhangsan", "123456");
		// Moves work 1 onto task 9, so the task has someone else's work when the details open.
		row("works", "1").put("task_id", "9");
		TaskDetails1 details = open(TaskDetails1.class, extras("task_id", "9"));
		details.findViewById(R.id.btn_task_tougao).performClick();
		next(details, ManuscriptAdd.class);
		// One sign-up screen and nothing else is started for that tap.
		assertNull(shadowOf(details).getNextStartedActivity());

		// Gives work 3 to the logged-in user and sets task 9 to status "9", the case where this
		// user's work was not chosen.
		row("works", "3").put("uid", "1");
		row("tasks", "9").put("status", "9");
		details = open(TaskDetails1.class, extras("task_id", "9"));
		TextView button = (TextView) details.findViewById(R.id.btn_task_tougao);
		assertEquals("未中标", button.getText().toString());
		assertEquals(details.getResources().getColor(R.color.light_gray3), button.getCurrentTextColor());
	}

	@Test
	public void theOwnerAgreesToPay() throws Exception {
		TestData.intUserType = 0;
		login("zhangsan", "123456");
		ViewGroup page = Robolectric.setupActivity(ProtocolDelivery.class).findViewById(android.R.id.content);
		// The agreement page's first text, two view levels down from the content root, must
		// mention agreeing to pay.
		assertTrue(((TextView) ((ViewGroup) page.getChildAt(0)).getChildAt(0)).getText().toString().contains("同意付款"));
		ManuscriptDelivery delivery = open(ManuscriptDelivery.class, extras("task_id", "4", "uid", "2", "work_id", "5",
				"work_Status", "1", "task_Status", "7", "task_title", "活动海报一张", "pic", ""));
		assertEquals("lisi", text(delivery, R.id.text_witkeyname));
		assertEquals("海报源文件已交付", text(delivery, R.id.text_desc));
		assertEquals("同意付款", text(delivery, R.id.button2));
		// Paying closes the screen, marks work 5 as agreeStatus "2", moves task 4 to status "8"
		// and leaves user 2 with a balance of "320.00".
		delivery.findViewById(R.id.button2).performClick();
		assertTrue(delivery.isFinishing());
		assertEquals("2", row("works", "5").getString("agreeStatus"));
		assertEquals("8", row("tasks", "4").getString("status"));
		assertEquals("320.00", row("users", "2").getString("balance"));
	}

	@Test
	public void theWorkerRatesTheOwnerAndReadsTheOwnersEvaluation() throws Exception {
		TestData.intUserType = 1;
		login("zhangsan", "123456");
		EvaluationEmployer rate = open(EvaluationEmployer.class, extras("task_id", "5", "task_title", "企业官网开发",
				"name", "lisi", "work_id", "6", "pic", ""));
		rate.findViewById(R.id.layout_radio_1).performClick();
		type(rate, R.id.edit_manu_desc, "验收及时");
		rate.findViewById(R.id.button1).performClick();
		assertTrue(rate.isFinishing());
		// The rating is stored as an evaluation row keyed by the rater's uid "1", with type "1"
		// for a worker rating the owner; rating also moves task 5 to status "9".
		assertEquals("1", StubServer.find("evaluations", "from_uid", "1").getString("type"));
		assertEquals("9", row("tasks", "5").getString("status"));

		EvaluateShow show = open(EvaluateShow.class, extras("work_id", "6", "task_title", "企业官网开发", "name", "lisi", "pic", ""));
		assertEquals("来自雇主的评价", text(show, R.id.header_title));
		assertEquals("按时交付，质量很好", text(show, R.id.text_comment));
		// The shown score is the evaluation's score with one decimal, "4.0".
		assertEquals("4.0", text(show, R.id.TextView01));
	}

	@Test
	public void theOwnerRatesTheWorkerWithQualityOnceAndNeedsAComment() throws Exception {
		TestData.intUserType = 0;
		login("zhangsan", "123456");
		android.content.Intent intent = extras("task_id", "6", "task_title", "小程序开发", "name", "lisi", "work_id", "7", "pic", "");
		EvaluationWitkey rate = open(EvaluationWitkey.class, intent);
		// Submitting with no comment only toasts a request for evaluation text and stores nothing.
		rate.findViewById(R.id.button1).performClick();
		assertEquals("请输入评价信息", ShadowToast.getTextOfLatestToast());
		rate.findViewById(R.id.layout_radio_2).performClick();
		type(rate, R.id.edit_manu_desc, "按时完成");
		rate.findViewById(R.id.button1).performClick();
		// The owner's rating of work 7 is stored with type "2" and a quality score of "5.0" after
		// the second radio option is picked.
		assertEquals("2", StubServer.find("evaluations", "work_id", "7").getString("type"));
		assertEquals("5.0", StubServer.find("evaluations", "work_id", "7").getString("quality_score"));

		// The same intent is reused, so the second attempt targets the same task and work.
		rate = open(EvaluationWitkey.class, intent);
		type(rate, R.id.edit_manu_desc, "再评一次");
		rate.findViewById(R.id.button1).performClick();
		assertTrue(ShadowToast.showedToast("以评论过，请等待任务结束"));
		// The refused second attempt leaves the first comment in place.
		assertEquals("按时完成", StubServer.find("evaluations", "work_id", "7").getString("comment"));
	}

	@Test
	public void theUsersListsAndTheOtherCalls() {
		login("zhangsan", "123456");
		Application app = RuntimeEnvironment.getApplication();
		// These calls run with the session from `login`; the list sizes and first rows come from
		// the stub server's seeded tables.
		assertEquals(6, TaskDP.getGoodTask(0, 1, app).size());
		assertEquals("2", TaskDP.getShenheTask(0, 1, app).get(0).get("id"));
		assertEquals(2, TaskDP.getWitkeyTask(0, 1, app).size());
		assertEquals("年会海报", TaskDP.getTaskDraft(1, app).get(0).get("title"));
		assertEquals("店铺招牌设计", TaskDP.getMyFocus(1, app).get(0).get("title"));
		assertEquals("设计公司LOGO", ManuscriptPullDP.getWorkDetails("4", app).get("taskName"));
		assertEquals("官网已上线", ManuscriptPullDP.guestDelivery("5", app).get("desc"));
		assertEquals("来自雇主的评价", ManuscriptPullDP.getEvaluate("6", app).get("comment_by"));
		assertTrue(ManuscriptDP.agreementDetail("task_delivery", app).contains("同意付款"));
		Map<String, Object> worker = WitKeyDP.getWitkeyDetails("1", app);
		assertEquals("100%", worker.get("percent"));
		assertEquals("4.0", worker.get("quality_score"));
		// a case list keeps the cases read before one that is not an object
		assertEquals(1, WitKeyDP.getMySuccessfulCase("[{\"id\":\"1\",\"uid\":\"2\",\"desc\":\"\",\"url\":\"\",\"title\":\"LOGO\",\"pic\":\"\","
				+ "\"cate_id\":\"1\",\"type\":\"1\",\"pub_uid\":\"1\",\"view_count\":\"0\",\"created_at\":\"\"}, 0]").size());
	}

	@Test
	public void theOtherDeliveryCallSendsItsFileToo() throws Exception {
		login("zhangsan", "123456");
		// The direct call stores the file on work 4 just as the delivery screen did in the first
		// test.
		ManuscriptPullDP.createDelivery("LOGO源文件", "3", "logo.zip", RuntimeEnvironment.getApplication());
		assertEquals("logo.zip", row("works", "4").getString("delivery_file"));
	}
}
