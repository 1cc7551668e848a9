/*
 * Exercises TaskBill, the payment screen for a released task. open logs in, stores a 3 by 5 PNG
 * with StubServer.keep, and starts the bill with task extras for 100 workers. The tests pay from
 * the balance, through Alipay or through WeChat, or save a draft, then check toasts, whether the
 * screen finished, and the task, user and pay-order rows. The Alipay answer arrives off the main
 * thread, so those tests poll with ReleaseTest.waitFor. PayTask.answerNext scripts the next Alipay
 * answer, and WXAPIFactory.lastReq exposes the WeChat request that was sent.
 */
package com.beltalin.kppw.activity;

import static com.beltalin.kppw.activity.ReleaseTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.beltalin.kppw.R;
import com.beltalin.kppw.ServerTestBase;
import com.beltalin.kppw.server.StubServer;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

public class TaskBillTest extends ServerTestBase {

	/** The bill the release host opens, for 100 workers, with a picture uploaded 3 x 5. */
	private TaskBill open(String title, String bounty) {
		login("zhangsan", "123456");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(3, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// keep stores the bytes in the stub server and answers the reference the bill is given to
		// load the picture.
		String picture = StubServer.keep(png.toByteArray(), "a.png");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), TaskBill.class).putExtra("id", "1")
				.putExtra("title", title).putExtra("desc", "转发并截图").putExtra("bounty", bounty)
				.putExtra("worker_num", "100").putExtra("district", "北京_天津").putExtra("picture", picture)
				.putExtra("type_id", "1");
		return Robolectric.buildActivity(TaskBill.class, in).setup().get();
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private void payByBalance(TaskBill bill, String password) {
		bill.mPetPwd.setText(password);
		bill.queding.performClick();
	}

	@Test
	public void payTheBountyFromTheBalance() throws Exception {
		TaskBill bill = open("转发新品", "2");
		// The total is bounty times workers: 2 × 100 shows as 200 元.
		assertEquals("200 元", ((TextView) bill.findViewById(R.id.text_task_bbbb)).getText().toString());
		ImageView picture = (ImageView) bill.findViewById(R.id.img_manuAdd_1);
		waitFor(() -> picture.getDrawable() != null);
		// A height of 5 shows the image displayed is the uploaded 3 by 5 PNG.
		assertEquals(5, ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight());

		// button2 opens the payment dialog; layout_pay_1, _2 and _3 choose balance, Alipay and
		// WeChat, as the tests' expectations show.
		bill.findViewById(R.id.button2).performClick();
		bill.dialog.findViewById(R.id.layout_pay_1).performClick();
		payByBalance(bill, "123456");
		assertEquals("支付成功", toast());
		assertTrue(bill.isFinishing());
		assertEquals("4", StubServer.find("tasks", "id", bill.taskId).getString("status"));
		// The balance drops from 500.00 (see the refusal test) by the 200 total to 300.00, and the
		// task moves to status 4.
		assertEquals("300.00", StubServer.find("users", "id", "1").getString("balance"));
	}

	@Test
	public void balancePaymentRefusals() throws Exception {
		TaskBill bill = open("转发新品", "10");
		bill.findViewById(R.id.button2).performClick();
		bill.dialog.findViewById(R.id.layout_pay_1).performClick();
		payByBalance(bill, "");
		assertEquals("请输入支付密码", toast());
		payByBalance(bill, "000000");
		assertEquals("支付密码不正确", toast());
		payByBalance(bill, "123456"); // 1000 元 is more than the balance
		assertEquals("余额支付失败", toast());
		assertFalse(bill.isFinishing());
		// After three refused tries the balance is still 500.00 and the bill stays open.
		assertEquals("500.00", StubServer.find("users", "id", "1").getString("balance"));
	}

	@Test
	public void alipayAndWechatAnswerUnpaid() throws Exception {
		TaskBill bill = open("转发新品", "2");
		bill.findViewById(R.id.button2).performClick();
		bill.dialog.findViewById(R.id.layout_pay_2).performClick();
		// The Alipay answer comes back off the main thread, so the toast is polled; without a
		// scripted answer the payment ends unpaid.
		waitFor(() -> "支付失败".equals(toast()));
		assertEquals("支付失败", toast());
		assertFalse(bill.isFinishing());

		bill.dialog.findViewById(R.id.layout_pay_3).performClick();
		// The WeChat prepayId is the pay order's id with the prefix prepay, and that order is
		// stored as a wechat payment with status 0.
		PayReq req = (PayReq) WXAPIFactory.lastReq;
		JSONObject order = StubServer.find("pay_orders", "id", req.prepayId.replace("prepay", ""));
		assertEquals("wechat", order.getString("pay_type"));
		assertEquals("0", order.getString("status"));
		assertFalse(bill.isFinishing());

		// The answer queued here is used by the next Alipay payment, which then finishes the bill.
		PayTask.answerNext("resultStatus={9000};memo={};result={paid}");
		bill.dialog.findViewById(R.id.layout_pay_2).performClick();
		waitFor(() -> bill.isFinishing());
		assertEquals("支付成功", toast());
	}

	@Test
	public void draftSavesTheTaskUnpaid() throws Exception {
		TaskBill bill = open("草稿任务", "2");
		// button1 saves a draft, which stores the task for the user with status 2.
		bill.findViewById(R.id.button1).performClick();
		assertEquals("草稿保存成功", toast());
		assertTrue(bill.isFinishing());
		JSONObject task = StubServer.find("tasks", "title", "草稿任务");
		assertEquals("1", task.getString("uid"));
		assertEquals("2", task.getString("status"));
	}
}
