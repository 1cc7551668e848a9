/*
 * Drives the chat feature end to end against the stub server's WebSocket relay. Robolectric only
 * records service bindings, so startChat creates ChatService itself and hands its binder to the
 * first connection the application recorded. A second user is a java.net.http WebSocket client
 * that joins the relay with a token written into the stub users table. until idles the main looper
 * between checks because broadcast receivers and posted UI updates run there, while socket
 * callbacks arrive on other threads. closeChat clears App's to_uid and destroys the service after
 * each test, so no socket outlives it.
 */
package com.beltalin.kppw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beltalin.kppw.App;
import com.beltalin.kppw.R;
import com.beltalin.kppw.ServerTestBase;
import com.beltalin.kppw.server.StubServer;
import com.beltalin.kppw.service.ChatService;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

public class ChatTest extends ServerTestBase {

	/**
	 * Null until startChat runs; closeChat destroys it only if it was created.
	 */
	private ServiceController<ChatService> service;

	/** zhangsan logs in; the chat service the App binds runs (Robolectric only records the binding) and connects. */
	private void loginAndConnect() throws Exception {
		login("zhangsan", "123456");
		startChat();
		until(this::connected);
	}

	private void startChat() {
		// The first recorded binding is taken as the App's binding to ChatService and is given the
		// service's binder directly, with no component name.
		service = Robolectric.buildService(ChatService.class).create();
		shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0)
				.onServiceConnected(null, service.get().onBind(null));
	}

	private boolean connected() {
		// The private socket field is read by reflection; newSocket replaces it on every
		// reconnect, so it is read fresh on every check.
		WebSocketClient socket = ReflectionHelpers.getField(service.get(), "socket");
		return socket != null && socket.isOpen();
	}

	@After
	public void closeChat() {
		// App.setTo_uid is static, so it is reset to keep one test's value out of the next.
		App.setTo_uid(null);
		if (service != null) {
			service.destroy();
		}
	}

	/** lisi on another phone: a plain client of the relay; answers what lisi receives. */
	private BlockingQueue<String> lisi(String send) throws Exception {
		// User 2 gets a known token, which the relay URI below presents.
		StubServer.find("users", "id", "2").put("token", "lisi-token");
		BlockingQueue<String> got = new LinkedBlockingQueue<>();
		URI server = URI.create(RuntimeEnvironment.getApplication().getString(R.string.service_url));
		// The relay listens one port above the service URL, the same rule ChatService uses.
		URI relay = URI.create("ws://" + server.getHost() + ":" + (server.getPort() + 1) + "/?token=lisi-token");
		WebSocket ws = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(relay,
				new WebSocket.Listener() {
					@Override
					public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
						got.add(data.toString());
						// The default onText requests the next message; without that call the
						// listener would receive no further texts.
						return WebSocket.Listener.super.onText(ws, data, last);
					}
				}).get(10, TimeUnit.SECONDS);
		// With null the client only connects and listens.
		if (send != null) {
			ws.sendText(send, true).get(10, TimeUnit.SECONDS);
		}
		return got;
	}

	private ChatActivity chatWithLisi() {
		// toUid "2" opens the talk with user 2.
		return Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("toUid", "2")
				.putExtra("nickname", "lisi").putExtra("toAvatar", "")).setup().get();
	}

	private static ListView talkList(TalkActivity talk, String tag) {
		return talk.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.lv_chatlist);
	}

	/** The text of a view in row i as the list shows it. */
	private static String shown(ListView list, int i, int id) {
		// getView with no recycled view builds a fresh row, so rows not laid out on screen can
		// still be read.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the condition holds, at most 10 s. */
	private static void until(BooleanSupplier condition) throws Exception {
		// 200 rounds of 50 ms give the 10 s limit; idling after each sleep runs work the socket
		// threads posted to the main thread.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void twoUsersExchangeAMessageThroughTheRelay() throws Exception {
		loginAndConnect();
		BlockingQueue<String> lisi = lisi(null);
		ChatActivity chat = chatWithLisi();
		ListView list = chat.findViewById(R.id.list_msg);
		// The talk opens with the 10 newest seed messages.
		assertEquals(10, list.getCount());

		((EditText) chat.findViewById(R.id.et_msg)).setText("你好");
		chat.findViewById(R.id.btn_send).performClick();
		// The relay delivers the message as JSON with fromUid 1, the logged-in user.
		JSONObject got = new JSONObject(lisi.poll(10, TimeUnit.SECONDS));
		assertEquals("你好", got.getString("content"));
		assertEquals("1", got.getString("fromUid"));
		until(() -> list.getCount() == 11);
		assertEquals("你好", shown(list, 10, R.id.tv_chatcontent));

		lisi("{\"toUid\": \"1\", \"content\": \"收到\"}");
		until(() -> list.getCount() == 12);
		assertEquals("收到", shown(list, 11, R.id.tv_chatcontent));
		// 13 counts the server's 11 stored messages (the talk showed the newest 10 of them, as
		// scrollingToTheTopLoadsOlderMessages shows) plus the two exchanged here.
		assertEquals(13, StubServer.table("chat_messages").size());

		// clearing empties the talk, and a message after it shows
		chat.findViewById(R.id.layout_clear).performClick();
		// Clearing empties the list at once, with no server round trip to wait for.
		assertEquals(0, list.getCount());
		lisi("{\"toUid\": \"1\", \"content\": \"再见\"}");
		until(() -> list.getCount() == 1);
	}

	@Test
	public void aUserWhoLogsInAfterTheStartIsConnected() throws Exception {
		Robolectric.setupActivity(MainActivity.class);
		startChat();
		// The service started while no user was stored, so initSocket did not connect.
		assertFalse(connected());
		login("zhangsan", "123456");
		// Logging in alone, with no further call from the test, must lead the service to connect.
		until(this::connected);
	}

	@Test
	public void listsShowFollowedAndRecentTalksAndCountNewMessages() throws Exception {
		loginAndConnect();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.tab_4).performClick();
		CountDownLatch go = new CountDownLatch(1);
		TalkActivity talk;
		// Both list requests are held until go counts down; closing the resource restores the
		// routes after the held requests were released.
		try (AutoCloseable stalled = stall(go, "user/myAttention", "user/myTalk")) {
			talk = Robolectric.buildActivity(TalkActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
			// the lists show before the server has answered
			assertEquals(0, talkList(talk, "chat_list").getCount() + talkList(talk, "temp_chat_list").getCount());
			go.countDown();
		}
		ListView followed = talkList(talk, "chat_list"), recent = talkList(talk, "temp_chat_list");
		until(() -> followed.getCount() == 1 && recent.getCount() == 1);
		assertEquals("lisi", shown(followed, 0, R.id.tv_nickname));
		assertEquals("lisi", shown(recent, 0, R.id.tv_nickname));
		// tv_number shows the unread count: 2 unread seed messages from user 2.
		assertEquals("2", shown(recent, 0, R.id.tv_number));

		// One more message from user 2 must raise the unread count to 3 in both lists.
		lisi("{\"toUid\": \"1\", \"content\": \"在吗\"}");
		until(() -> shown(followed, 0, R.id.tv_number).equals("3") && shown(recent, 0, R.id.tv_number).equals("3"));

		// A null view is enough; the item click listener acts on the position.
		recent.performItemClick(null, 0, 0);
		Intent open = shadowOf(talk).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("2", open.getStringExtra("toUid"));
		// the talk shows the message received before it was opened as the newest
		ListView list = chatWithLisi().findViewById(R.id.list_msg);
		// The message received before the talk opened must be its last row.
		assertEquals("在吗", shown(list, list.getCount() - 1, R.id.tv_chatcontent));
	}

	@Test
	public void followAndUnfollowFromTheMenu() throws Exception {
		login("zhangsan", "123456");
		ChatActivity chat = chatWithLisi();
		View follow = chat.findViewById(R.id.layout_attention), unfollow = chat.findViewById(R.id.layout_remove);
		// The follow button starts hidden because the seed user already follows user 2.
		assertEquals(View.GONE, follow.getVisibility());
		chat.findViewById(R.id.iv_menu).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.layout_menu).getVisibility());

		unfollow.performClick();
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
		// Unfollowing removes the only row in the attentions table and shows the follow button
		// again.
		assertTrue(StubServer.table("attentions").isEmpty());
		assertEquals(View.VISIBLE, follow.getVisibility());

		follow.performClick();
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertEquals("2", StubServer.table("attentions").get(0).getString("focus_uid"));
		assertEquals(View.GONE, follow.getVisibility());
	}

	@Test
	public void scrollingToTheTopLoadsOlderMessages() throws Exception {
		login("zhangsan", "123456");
		ListView list = chatWithLisi().findViewById(R.id.list_msg);
		// m2 is the oldest of the newest 10 messages; m1 is older and not loaded yet.
		assertEquals("m2", shown(list, 0, R.id.tv_chatcontent));
		// opening the talk marks lisi's messages read
		assertEquals("1", StubServer.find("chat_messages", "id", "10").getString("read"));

		// The list is put at its top, then a touch scroll followed by idle is reported through the
		// private reportScrollStateChange so the scroll listener sees the same transitions a
		// finger would cause.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		ReflectionHelpers.callInstanceMethod(list, "reportScrollStateChange", ClassParameter.from(int.class, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL));
		ReflectionHelpers.callInstanceMethod(list, "reportScrollStateChange", ClassParameter.from(int.class, AbsListView.OnScrollListener.SCROLL_STATE_IDLE));
		// Loading older messages brings in m1 only, giving 11 rows with m1 on top.
		assertEquals(11, list.getCount());
		assertEquals("m1", shown(list, 0, R.id.tv_chatcontent));
	}

	private static NetworkInfo radio(int type, String name, boolean connected) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
		// mTypeName is set directly so that getTypeName() on the object answers the given name.
		ReflectionHelpers.setField(info, "mTypeName", name);
		return info;
	}

	@Test
	public void aReturningNetworkReconnectsTheChat() throws Exception {
		loginAndConnect();
		WebSocketClient before = ReflectionHelpers.getField(service.get(), "socket");
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// the network goes on a device with wifi alone: no mobile radio, wifi disconnected
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, radio(ConnectivityManager.TYPE_WIFI, "WIFI", false));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// The lost network must leave App marking the chat as needing a reconnect.
		assertTrue(App.isNeedConnect());

		shadowOf(cm).setActiveNetworkInfo(radio(ConnectivityManager.TYPE_WIFI, "WIFI", true));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Waits for a different socket object that is open, which only a new newSocket call
		// produces.
		until(() -> ReflectionHelpers.<WebSocketClient>getField(service.get(), "socket") != before
				&& ReflectionHelpers.<WebSocketClient>getField(service.get(), "socket").isOpen());
		// newSocket closes the previous client before building the new one, so the old one is
		// closing or closed.
		assertTrue(before.isClosing() || before.isClosed());
	}
}
