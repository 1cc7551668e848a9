/*
 * Registers a new user through SMS code verification and the Register2 screen, and checks that
 * wrong and expired codes are refused.
 */
package com.beltalin.kppw.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.beltalin.kppw.R;
import com.beltalin.kppw.activity.Register2;
import com.beltalin.kppw.dataprocess.RegisterDP;
import com.beltalin.kppw.server.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegistrationTest extends AccountTestBase {

	@Test
	public void theCheckedPhoneRegistersAUserWhoCanLogIn() throws Exception {
		Activity start = screen();
		RegisterDP.userRegPin("13900000009", start);
		// A correct code opens Register2, which next() checks and launches with the started
		// intent.
		RegisterDP.phoneCodeVertiy("13900000009", code("13900000009"), start);
		Register2 register = next(start, Register2.class);
		type(register, R.id.edit_username, "sunqi");
		type(register, R.id.edit_password1, "abc123");
		type(register, R.id.edit_password2, "abc123");
		register.findViewById(R.id.btn_register).performClick();
		assertTrue(register.isFinishing());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13900000009", StubServer.find("users", "name", "sunqi").getString("phone"));
		// The new account can log in through the Login screen right away.
		assertTrue(login("sunqi", "abc123").isFinishing());
	}

	@Test
	public void aWrongOrExpiredCodeSaysSo() throws Exception {
		Activity start = screen();
		RegisterDP.userRegPin("13900000009", start);
		// Appending "1" makes the code wrong whatever the server generated.
		RegisterDP.phoneCodeVertiy("13900000009", code("13900000009") + "1", start);
		assertEquals("手机验证码错误", ShadowToast.getTextOfLatestToast());
		// Moving the expiry 1 ms into the past makes the otherwise correct code expired.
		StubServer.find("sms_codes", "phone", "13900000009").put("expires", System.currentTimeMillis() - 1);
		RegisterDP.phoneCodeVertiy("13900000009", code("13900000009"), start);
		assertEquals("手机验证码已过期", ShadowToast.getTextOfLatestToast());
		// Neither refused code opened the next registration step.
		assertNull(shadowOf(start).getNextStartedActivity());
	}
}
