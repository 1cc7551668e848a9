/*
 * Checks profile reads and edits, the buyer and worker scores, first-time OAuth login and location
 * upload against the stub server. Every test except the OAuth one logs in through the Login screen
 * as the seed user first.
 */
package com.beltalin.kppw.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.beltalin.kppw.bean.UserBean;
import com.beltalin.kppw.dataprocess.UserDP;
import com.beltalin.kppw.server.StubServer;
import com.beltalin.kppw.utils.ConfigInc;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

public class ProfileTest extends AccountTestBase {

	@Test
	public void theProfileIsEditedWithANewAvatar() throws Exception {
		login("zhangsan", "123456");
		Context app = RuntimeEnvironment.getApplication();
		// The seed user starts with no QQ number, so the later value can only come from the edit.
		assertEquals("", UserDP.getInfo(app).get("qq"));
		File avatar = File.createTempFile("avatar", ".png");
		// Three known bytes are enough to check that the avatar file reaches the server unchanged.
		Files.write(avatar.toPath(), new byte[] {1, 2, 3});
		UserDP.updateUserInfo("10001", "zs_wx", avatar.getPath(), app);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		Map<String, String> info = UserDP.getInfo(app);
		assertEquals("10001", info.get("qq"));
		assertEquals("zs_wx", info.get("wechat"));
		// The returned avatar URL is served by the stub server and must give back exactly the
		// uploaded bytes.
		try (InputStream in = new URL(info.get("avatar")).openStream()) {
			assertArrayEquals(new byte[] {1, 2, 3}, in.readAllBytes());
		}
	}

	@Test
	public void buyerAndWorkerInfoShowTheScoresOthersGave() {
		login("zhangsan", "123456");
		Context app = RuntimeEnvironment.getApplication();
		Map<String, Object> worker = UserDP.getWorkerInfo(app);
		// Counts and scores arrive as strings, the scores with one decimal place.
		assertEquals("3", worker.get("taskNum"));
		assertEquals("4.7", worker.get("speed_score"));
		assertEquals("4.0", worker.get("quality_score"));
		assertEquals("5.0", UserDP.getBuyerInfo(app).get("attitude_score"));
	}

	@Test
	public void aFirstOauthLoginCreatesTheUser() throws Exception {
		Activity login = screen();
		// No login beforehand: an unknown OAuth uid makes the server create the user.
		UserDP.oauthLogin("QQ", "qq-778", "小王", "1", login);
		assertTrue(login.isFinishing());
		// The login screen finishes with result code 88 for its caller.
		assertEquals(88, shadowOf(login).getResultCode());
		JSONObject user = StubServer.find("users", "oauth_uid", "qq-778");
		// The provider given as "QQ" is stored lowercased.
		assertEquals("qq", user.getString("oauth_type"));
		// The user saved locally is the one the server just created.
		assertEquals(user.getString("id"), ConfigInc.getCreateDB(login).findAll(UserBean.class).get(0).getUid());
	}

	@Test
	public void theLocationReachesTheServer() throws Exception {
		login("zhangsan", "123456");
		UserDP.userLoc(RuntimeEnvironment.getApplication(), "39.90", "116.40", "北京");
		assertEquals("北京", StubServer.find("users", "name", "zhangsan").getString("area"));
	}
}
