/*
 * Reacts to connectivity broadcasts by keeping App's record of the current network, Wi-Fi or
 * mobile. It asks the chat service to reopen its socket when a network comes back after a loss or
 * when the connected type changes. App.isNeedConnect is set when connectivity is lost and cleared
 * once a network is available, so the reconnect in the first branch runs once per recovery.
 */
package com.beltalin.kppw.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.RemoteException;

import com.beltalin.kppw.App;

public class NetWorkReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getNetworkInfo returns null for a network type the device lacks, hence the null checks
		// on gprs.
		NetworkInfo gprs = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		if (App.getNetworkInfo() == null)
		{
			if (wifi.isConnected())
			{
				App.setNetworkInfo(wifi);
			}
			else if (gprs != null && gprs.isConnected())
			{
				App.setNetworkInfo(gprs);
			}
		}

		if (netInfo != null && netInfo.isAvailable())
		{
			if (App.isNeedConnect())
			{
				try
				{
					App.getiChatService().initSocket();
					if (wifi.isAvailable())
					{
						App.setNetworkInfo(wifi);
					}
					else if (gprs != null && gprs.isAvailable())
					{
						App.setNetworkInfo(gprs);
					}
					else
					{
						App.setNetworkInfo(null);
					}
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
			}
			else if (wifi.isConnected() && !App.getNetworkInfo().getTypeName().equals(wifi.getTypeName()))
			{
				try
				{
					App.getiChatService().initSocket();
					App.setNetworkInfo(wifi);
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
			}
			else if (gprs != null && gprs.isConnected() && !App.getNetworkInfo().getTypeName().equals(gprs.getTypeName()))
			{
				try
				{
					App.getiChatService().initSocket();
					App.setNetworkInfo(gprs);
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
			}
			App.setNeedConnect(false);
		}
		else
		{
			App.setNeedConnect(true);
			App.setNetworkInfo(null);
		}
	}
}
