/*
 * Handles the message broadcast by parsing the JSON in the "message" extra into a Msg and stamping
 * it with the "fromUid" extra. It then saves the Msg through the FinalDb from ConfigInc, and may
 * raise a notification and post a ChatEvent on the default EventBus.
 */
package com.beltalin.kppw.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.beltalin.kppw.App;
import com.beltalin.kppw.bean.Msg;
import com.beltalin.kppw.eventbean.ChatEvent;
import com.beltalin.kppw.utils.ConfigInc;
import com.beltalin.kppw.utils.JsonUtil;
import com.beltalin.kppw.utils.NotificationUtil;
import com.beltalin.kppw.utils.StrFormat;

import net.tsz.afinal.FinalDb;

import org.greenrobot.eventbus.EventBus;

public class MessageReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{

		String action = intent.getAction();
		Log.e("111111111111111", "11111111111111111111");

		if (action.equals("com.beltalin.kppw.message_ACTION"))
		{
			String json = intent.getStringExtra("message");
			// An empty JSON array means there is nothing to store, so the broadcast is ignored.
			if (!json.equals("[]"))
			{
				String fromUid = intent.getStringExtra("fromUid");
				Msg msg = null;
				try
				{
					msg = JsonUtil.fromJson(json, Msg.class);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				if (msg != null)
				{
					msg.setByUserId(fromUid);
					FinalDb db = ConfigInc.getCreateDB(context);
					db.save(msg);

					if (App.isAppOnForeground())
					{
						Log.d("AppOnForeground", "前台");
					}
					else
					{
						// A notification is added only while the app is in the background and the
						// message's sender differs from the broadcast's fromUid.
						if (!msg.getFromUid().equals(fromUid))
						{
							NotificationUtil.add(context);
						}
						Log.d("AppOnForeground", "后台");
					}
					// 分发新消息事件
					if (!msg.getFromUid().equals(fromUid))
					{
						// The event is posted unless formatStr accepts App.getTo_uid() and that id
						// equals the sender.
						if (!StrFormat.formatStr(App.getTo_uid()) || !App.getTo_uid().equals(msg.getFromUid()))
						{
							EventBus.getDefault().post(new ChatEvent(msg));
						}
					}
				}
			}

		}
	}
}
