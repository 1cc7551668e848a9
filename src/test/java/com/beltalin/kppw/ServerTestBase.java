package com.beltalin.kppw;

import android.app.Activity;
import android.widget.EditText;

import com.beltalin.kppw.activity.Login;
import com.beltalin.kppw.server.StubServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;

/** Starts the server's stand-in on the port of the service_url setting, from its seed, before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	@Before
	public void startServer() throws Exception {
		StubServer.start(URI.create(RuntimeEnvironment.getApplication().getString(R.string.service_url)).getPort());
		// no subscriber of an earlier test's screens hears this test's events
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
	}

	/** Logs in through the Login screen, as a user does; answers the screen. */
	protected Activity login(String name, String password) {
		Activity login = Robolectric.setupActivity(Login.class);
		((EditText) login.findViewById(R.id.edit_username)).setText(name);
		((EditText) login.findViewById(R.id.edit_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}
}
