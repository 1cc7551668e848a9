/*
 * Covers three password flows against the stub server: resetting a forgotten login password with
 * an SMS code, changing the login password with the old one, and resetting the pay password.
 * userRegPin makes the server keep a code for the phone, which code() then reads back from its
 * sms_codes table. A successful Login screen is recognized by its finishing.
 */
package com.beltalin.kppw.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.beltalin.kppw.R;
import com.beltalin.kppw.activity.RetrievePassword2;
import com.beltalin.kppw.bean.UserBean;
import com.beltalin.kppw.dataprocess.RegisterDP;
import com.beltalin.kppw.server.StubServer;
import com.beltalin.kppw.utils.ConfigInc;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PasswordResetTest extends AccountTestBase {

	@Test
	public void aForgottenPasswordIsResetWithTheCode() throws Exception {
		Activity start = screen();
		// The order matters: the code has to exist on the server before userRetPwd checks it, and
		// a correct check opens RetrievePassword2.
		RegisterDP.userRegPin("13800000001", start);
		RegisterDP.userRetPwd("13800000001", code("13800000001"), start);
		RetrievePassword2 retrieve = next(start, RetrievePassword2.class);
		type(retrieve, R.id.edit_password1, "newpass");
		type(retrieve, R.id.edit_password2, "newpass");
		retrieve.findViewById(R.id.btn_ok).performClick();
		assertTrue(retrieve.isFinishing());
		assertEquals("重置成功，请用新的密码登录", ShadowToast.getTextOfLatestToast());
		// Logging in with the new password finishing the Login screen shows the server kept it.
		assertTrue(login("zhangsan", "newpass").isFinishing());
	}

	@Test
	public void changingThePasswordNeedsTheOldOne() throws Exception {
		login("zhangsan", "123456");
		Context app = RuntimeEnvironment.getApplication();
		RegisterDP.userChangePwd("wrong", "n12345", "n12345", app);
		assertEquals("原密码不正确", ShadowToast.getTextOfLatestToast());
		RegisterDP.userChangePwd("123456", "n12345", "n12345", app);
		assertEquals("修改成功，请用新密码登录", ShadowToast.getTextOfLatestToast());
		assertEquals("n12345", StubServer.find("users", "name", "zhangsan").getString("password"));
		// After a successful change the local user table is empty, so the user is logged out.
		assertTrue(ConfigInc.getCreateDB(app).findAll(UserBean.class).isEmpty());
		// a second change, now logged out, sends nothing
		RegisterDP.userChangePwd("n12345", "m12345", "m12345", app);
		assertEquals("n12345", StubServer.find("users", "name", "zhangsan").getString("password"));
	}

	@Test
	public void thePayPasswordIsResetWithThePhonesCode() throws Exception {
		login("zhangsan", "123456");
		Context app = RuntimeEnvironment.getApplication();
		RegisterDP.userRegPin("13800000001", app);
		// Appending "1" makes the code wrong whatever the server generated.
		RegisterDP.payPwdReset("13800000001", code("13800000001") + "1", "135790", "135790", app);
		assertEquals("手机验证码错误", ShadowToast.getTextOfLatestToast());
		RegisterDP.payPwdReset("13800000001", code("13800000001"), "135790", "135790", app);
		assertEquals("135790", StubServer.find("users", "name", "zhangsan").getString("pay_password"));
	}
}
