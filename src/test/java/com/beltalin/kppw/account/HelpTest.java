/*
 * Checks the help articles, the about-us text and the feedback form against the stub server,
 * logging in through the Login screen as the seed user first.
 */
package com.beltalin.kppw.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.beltalin.kppw.dataprocess.OtherDP;
import com.beltalin.kppw.dataprocess.UserDP;
import com.beltalin.kppw.server.StubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class HelpTest extends AccountTestBase {

	@Test
	public void helpArticlesAndAboutUsAreRead() {
		Context app = RuntimeEnvironment.getApplication();
		// Before any login the article lookup answers null.
		assertNull(OtherDP.getHelpString(app, "1")); // logged out: no article, and no crash
		login("zhangsan", "123456");
		assertEquals("如何提现", OtherDP.getUserHelp(1, app).get(1).get("title"));
		assertTrue(OtherDP.getHelpString(app, "1").startsWith("在任务大厅选择任务"));
		// An unknown article id also gives null, and the toast that follows tells the user there
		// is no data.
		assertNull(OtherDP.getHelpString(app, "99"));
		assertEquals("无数据", ShadowToast.getTextOfLatestToast());
		assertEquals("关于我们", UserDP.getAboutUs(app).get("title"));
	}

	@Test
	public void feedbackIsKeptAndAnEmptyOneRefused() throws Exception {
		login("zhangsan", "123456");
		Activity page = screen();
		// A lone space counts as empty: it is refused with a toast and the page stays open; a real
		// text finishes the page and is stored under uid 1.
		OtherDP.getUserOpinion(" ", page);
		assertEquals("输入信息有误", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
		OtherDP.getUserOpinion("希望增加夜间模式", page);
		assertTrue(page.isFinishing());
		assertEquals("希望增加夜间模式", StubServer.find("feedback", "uid", "1").getString("desc"));
	}
}
