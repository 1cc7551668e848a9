/*
 * Runs OrderEvaluation against StubServer. evaluate fills the comment, picks the first radio
 * option and a three-star quality rating, and submits. The tests then read the toast the server's
 * answer produces, the order row, and the saved comment as BuyEvaluateShow displays it. The answer
 * arrives off the main thread, so answer polls the main looper until a toast appears; the
 * stalled-server test uses this to show the screen is not held while the reply is pending.
 */
package com.beltalin.kppw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.beltalin.kppw.R;
import com.beltalin.kppw.ServerTestBase;
import com.beltalin.kppw.server.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

public class OrderEvaluationTest extends ServerTestBase {

	/** zhangsan evaluates lisi's work of order id, writing desc. */
	private Activity evaluate(String id, String desc) {
		login("zhangsan", "123456");
		Activity screen = Robolectric.buildActivity(OrderEvaluation.class, new Intent().putExtra("id", id)
				.putExtra("title", "公司LOGO设计").putExtra("name", "lisi").putExtra("pic", "").putExtra("type", "1")).setup().get();
		((EditText) screen.findViewById(R.id.edit_manu_desc)).setText(desc);
		screen.findViewById(R.id.layout_radio_1).performClick();
		RatingBar quality = screen.findViewById(R.id.ratingBar1);
		// The listener is called directly with fromUser true, so the screen records 3 as if the
		// user had dragged the bar.
		quality.getOnRatingBarChangeListener().onRatingChanged(quality, 3, true);
		screen.findViewById(R.id.button1).performClick();
		return screen;
	}

	/** The toast the screen shows once the server has answered. */
	private static String answer() throws Exception {
		// ReleaseTest.waitFor gives up after about five seconds without failing, and a missing
		// toast then fails the caller's assertEquals.
		ReleaseTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void evaluatingEndsTheOrderAndReadsBack() throws Exception {
		Activity screen = evaluate("5", "按时交付，很满意");
		assertEquals("感谢评价", answer());
		assertTrue(screen.isFinishing());
		// A successful evaluation moves order 5 from status 4, where the empty-comment test shows
		// it starts, to 5.
		assertEquals("5", StubServer.find("orders", "id", "5").optString("status"));

		Activity show = Robolectric.buildActivity(BuyEvaluateShow.class, new Intent().putExtra("id", "5")
				.putExtra("order", "公司LOGO设计")).setup().get();
		assertEquals("zhangsan", text(show, R.id.text_name));
		assertEquals("公司LOGO设计", text(show, R.id.text_tasktitle));
		assertEquals("按时交付，很满意", text(show, R.id.text_comment));
		// The show screen reads the stored evaluation back: radio0 matches the first option chosen
		// on submit, and the 3.0 rating is the one sent, beside a 5.0 that evaluate never set.
		assertTrue(((RadioButton) show.findViewById(R.id.radio0)).isChecked());
		assertEquals("3.0", text(show, R.id.TextView01));
		assertEquals("5.0", text(show, R.id.textView36));
	}

	@Test
	public void anEmptyCommentIsNotSent() {
		Activity screen = evaluate("5", "");
		// The empty comment is caught on the screen itself, so this toast is there at once with no
		// waiting.
		assertEquals("请输入评价信息", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertEquals("4", StubServer.find("orders", "id", "5").optString("status"));
	}

	@Test
	public void anUnconfirmedOrderIsRefused() throws Exception {
		Activity screen = evaluate("4", "还没交付");
		assertEquals("确认作品后才能评价", answer());
		assertFalse(screen.isFinishing());
		// No comment row is written for an order the server refuses.
		assertEquals(null, StubServer.find("order_comments", "order_id", "4"));
	}

	@Test
	public void aStalledServerDoesNotHoldTheScreen() throws Exception {
		CountDownLatch go = new CountDownLatch(1);
		// stall holds the server's reply to the commentGoods path until go counts down, and the
		// try block keeps the stall scoped to this test.
		try (AutoCloseable stalled = stall(go, "user/commentGoods")) {
			evaluate("5", "按时交付，很满意");
			assertNull(ShadowToast.getTextOfLatestToast()); // the screen goes on while the server has not answered
			go.countDown();
			assertEquals("感谢评价", answer());
		}
	}
}
