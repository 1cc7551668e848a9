package com.beltalin.kppw.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.beltalin.kppw.ServerTestBase;
import com.beltalin.kppw.server.StubServer;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** What the account tests share: a plain screen to call from, typing, and the code the server kept for a phone. */
abstract class AccountTestBase extends ServerTestBase {

	protected Activity screen() {
		// A bare activity that DP calls can toast from and start screens from.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	protected void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected String code(String phone) throws Exception {
		// Reads the code straight from the server's sms_codes table, so no SMS is involved.
		return StubServer.find("sms_codes", "phone", phone).getString("code");
	}

	/** The screen the activity started last, launched with its intent. */
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent it returns. The class is checked before the
		// screen is launched.
		Intent intent = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
