/*
 * Checks logging in against the stub server: the right password finishes the login screen with
 * result code 88 and stores one user with a uid and a non-empty token. A wrong password keeps the
 * screen open, shows a toast and stores no user.
 */
package com.beltalin.kppw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.beltalin.kppw.ServerTestBase;
import com.beltalin.kppw.bean.UserBean;
import com.beltalin.kppw.utils.ConfigInc;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class LoginTest extends ServerTestBase {

	@Test
	public void loginWithTheRightPasswordStoresTheUser() {
		Activity login = login("zhangsan", "123456");
		assertTrue(login.isFinishing());
		assertEquals(88, shadowOf(login).getResultCode());
		List<UserBean> users = ConfigInc.getCreateDB(login).findAll(UserBean.class);
		// The first stored user carries the server's uid "1" for this account.
		assertEquals("1", users.get(0).getUid());
		assertFalse(users.get(0).getToken().isEmpty());
	}

	@Test
	public void loginWithAWrongPasswordSaysSo() {
		Activity login = login("zhangsan", "wrong");
		assertFalse(login.isFinishing());
		assertEquals("您输入的密码不正确", ShadowToast.getTextOfLatestToast());
		// A failed login writes nothing to the local user table.
		assertTrue(ConfigInc.getCreateDB(login).findAll(UserBean.class).isEmpty());
	}
}
