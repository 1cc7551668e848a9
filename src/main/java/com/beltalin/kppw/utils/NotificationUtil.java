/*
 * Posts one fixed "new message" notification; because it always uses the same id, each call
 * replaces the previous notification instead of adding another.
 */
package com.beltalin.kppw.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.beltalin.kppw.R;

public class NotificationUtil {

	private static final String CHANNEL_ID = "message";
	private static final int NOTIFY_ID = 1;

	// 新消息通知
	public static void add(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From Android 8 a notification needs a channel; creating a channel whose id already
		// exists only updates it, so creating it on every call is harmless.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("新消息")
				.setContentText("您有一条新消息")
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true);
		// The constant id keeps repeated messages as a single notification that is updated;
		// autoCancel removes it when tapped.
		manager.notify(NOTIFY_ID, builder.build());
	}
}
