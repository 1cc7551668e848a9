/*
 * Keeps one WebSocket connection to the chat server for the logged-in user and relays every
 * incoming text as both a local and an app-scoped global broadcast. onCreate tries to connect at
 * once, and the AIDL binder lets clients send a JSON message or ask for a reconnect. newSocket is
 * the only place the socket field is replaced: it closes the previous client, reads the stored
 * user and builds a client that is not yet connected. Its callers then connect it, blocking in
 * sendMessage and asynchronously in initSocket.
 */
package com.beltalin.kppw.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.beltalin.kppw.aidl.IChatService;
import com.beltalin.kppw.bean.UserBean;
import com.beltalin.kppw.dataprocess.UserDP;
import com.beltalin.kppw.utils.ConfigInc;

import java.net.URI;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * 聊天服务：以登录用户的身份用 WebSocket 连接聊天服务器，发送消息；
 * 收到的每条消息以广播分发（本地广播给聊天页面，全局广播给 MessageReceiver）
 */
public class ChatService extends Service {
	private static final String TAG = "ChatService";
	private static final String MESSAGE_ACTION = "com.beltalin.kppw.message_ACTION";
	private WebSocketClient socket;

	private final IChatService.Stub binder = new IChatService.Stub() {
		@Override
		public void sendMessage(String msgJson) throws RemoteException {
			if (socket == null || !socket.isOpen()) {
				// 启动服务时还未登录，或连接已断开：先连上再发
				try {
					// newSocket() both replaces the socket field and returns it, so the send below
					// goes through the client connected here; connectBlocking waits at most 10 s
					// for the handshake.
					newSocket().connectBlocking(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					// An interrupt during the wait is passed to the caller as a RemoteException
					// that carries only the message text.
					throw new RemoteException(e.getMessage());
				}
			}
			socket.send(msgJson);
		}

		@Override
		public void initSocket() throws RemoteException {
			ChatService.this.initSocket();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		initSocket();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		if (socket != null) {
			// Closing here ends the connection together with the service, so no socket callbacks
			// keep broadcasting after it is gone.
			socket.close();
		}
		super.onDestroy();
	}

	// （重新）连接聊天服务器，未登录时不连接
	private void initSocket() {
		// newSocket returns null when no user is stored, so nothing connects; connect() returns
		// before the handshake, which completes on the client's own thread.
		if (newSocket() != null) {
			socket.connect();
		}
	}

	// 关掉旧连接，按登录用户建新连接（还未连上）；未登录时返回 null
	private WebSocketClient newSocket() {
		// Closing first keeps at most one open connection per service, also on repeated initSocket
		// calls.
		if (socket != null) {
			socket.close();
		}
		final UserBean user = UserDP.getUserInfo(this);
		if (user == null) {
			return socket = null;
		}
		// 聊天服务器在接口服务器的下一个端口
		URI service = URI.create(ConfigInc.getServiceAdress(this));
		URI uri = URI.create("ws://" + service.getHost() + ":" + (service.getPort() + 1) + "/?token=" + user.getToken());
		socket = new WebSocketClient(uri) {
			@Override
			public void onOpen(ServerHandshake handshake) {
				Log.d(TAG, "connected as " + user.getUid());
			}

			@Override
			public void onMessage(String message) {
				Intent intent = new Intent(MESSAGE_ACTION);
				// 指定本应用，全局广播才能送到清单里注册的 MessageReceiver
				intent.setPackage(getPackageName());
				intent.putExtra("message", message);
				// fromUid is the uid of the user the client was built for, captured in newSocket,
				// not taken from the message.
				intent.putExtra("fromUid", user.getUid());
				// The same intent reaches receivers registered with LocalBroadcastManager here
				// and, through the system, receivers registered in the manifest on the next line.
				LocalBroadcastManager.getInstance(ChatService.this).sendBroadcast(intent);
				sendBroadcast(intent);
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				Log.d(TAG, "closed: " + reason);
			}

			@Override
			public void onError(Exception e) {
				e.printStackTrace();
			}
		};
		return socket;
	}
}
