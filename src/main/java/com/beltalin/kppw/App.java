/*
 * Holds process-wide state for the app. On creation it starts and binds the chat service, keeps
 * the binder proxy in a static field, and registers a receiver for connectivity changes. The other
 * static fields are plain holders that other classes read and write: the chat partner now open,
 * the last network info, and a flag for reconnecting after the network was lost. Static calls that
 * need a context work only after onCreate has run.
 */
package com.beltalin.kppw;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.beltalin.kppw.aidl.IChatService;
import com.beltalin.kppw.receiver.NetWorkReceiver;
import com.beltalin.kppw.service.ChatService;

import java.util.List;

public class App extends Application {

	/**
	 * Application context, set in onCreate; isAppOnForeground depends on it having been set first.
	 */
	private static Context context;
	// 聊天服务的接口，绑定聊天服务后设置
	private static IChatService iChatService;
	// 当前打开的聊天对象
	private static String to_uid;
	// 当前使用的网络
	private static NetworkInfo networkInfo;
	// 网络断开过，恢复时需重新连接聊天服务器
	private static boolean needConnect;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// 启动并绑定聊天服务
		Intent intent = new Intent(this, ChatService.class);
		// Started as well as bound, so the service keeps running while no client is bound to it.
		startService(intent);
		bindService(intent, new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// The connection arrives asynchronously, so until this callback runs
				// getiChatService returns null.
				iChatService = IChatService.Stub.asInterface(service);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Cleared when the service's process goes away, so readers get null rather than a
				// dead proxy.
				iChatService = null;
			}
		}, BIND_AUTO_CREATE);
		// Android 7.0 起清单里注册的接收器收不到网络变化广播，在这里注册
		registerReceiver(new NetWorkReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public static IChatService getiChatService() {
		return iChatService;
	}

	public static String getTo_uid() {
		return to_uid;
	}

	public static void setTo_uid(String to_uid) {
		App.to_uid = to_uid;
	}

	// 本应用是否在前台
	public static boolean isAppOnForeground() {
		// Scans the running processes for one named after this package whose importance is
		// IMPORTANCE_FOREGROUND; a null list or no match gives false.
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (RunningAppProcessInfo process : processes) {
			if (process.processName.equals(context.getPackageName())
					&& process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	public static NetworkInfo getNetworkInfo() {
		return networkInfo;
	}

	public static void setNetworkInfo(NetworkInfo networkInfo) {
		App.networkInfo = networkInfo;
	}

	public static boolean isNeedConnect() {
		return needConnect;
	}

	public static void setNeedConnect(boolean needConnect) {
		App.needConnect = needConnect;
	}
}
