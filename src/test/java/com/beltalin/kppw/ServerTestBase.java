package com.beltalin.kppw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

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
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
		// setupActivity runs the activity through resume, so its views exist before typing.
		Activity login = Robolectric.setupActivity(Login.class);
		((EditText) login.findViewById(R.id.edit_username)).setText(name);
		((EditText) login.findViewById(R.id.edit_password)).setText(password);
		// The click sends the login. Callers check isFinishing() to see whether it succeeded.
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	/** Waits until the list's worker thread has posted its answer, then touches the first row before that runs. */
	protected static void touchWhileLoading(ListView list) throws InterruptedException {
		// First runs what is already posted. Then it waits up to 10 s (100 × 100 ms) for the
		// worker to post something new, without running it.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(100);
		}
		// 5 px below the row's top, so the touch lands inside that row.
		int y = list.getChildAt(1).getTop() + 5;
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
	}

	/**
	 * The server holds its answers on these paths until go is counted down (5 s at most), as a
	 * stalled network does; closing puts the paths' answers back.
	 */
	protected static AutoCloseable stall(CountDownLatch go, String... paths) {
		// The live route map. The copy keeps the original handlers, which the stalled ones call
		// after the wait.
		Map<String, StubServer.Api> routes = ReflectionHelpers.getStaticField(StubServer.class, "routes");
		Map<String, StubServer.Api> before = new HashMap<>(routes);
		for (String path : paths) {
			StubServer.route(path, r -> {
				// The await's result is ignored: after 5 s the server answers anyway.
				go.await(5, TimeUnit.SECONDS);
				return before.get(path).handle(r);
			});
		}
		// Restores the original handlers for the stalled paths.
		return () -> routes.putAll(before);
	}
}
