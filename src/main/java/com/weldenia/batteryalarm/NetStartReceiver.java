/*
 * Reacts to connectivity broadcasts. When NetworkUtil reports Wi-Fi or mobile data, and the stored
 * licence value differs from the text_appendpassword resource string, it restarts
 * CheckLiecenseService. A running instance is stopped first, so each such broadcast leads to a
 * fresh start.
 */
package com.weldenia.batteryalarm;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetStartReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			String connStatus = NetworkUtil.getConnectivityStatusString(context);
			// mContext must be set before isServiceRunning, which reads it.
			mContext = context;
			if (connStatus.equals("Wifi enabled") || connStatus.equals("Mobile data enabled"))
			{
				PreferenceSetting preferenceSetting = PreferenceSetting.getInstance(context);

				if (!preferenceSetting.getLiecensedValue().equals(context.getResources().getString(R.string.text_appendpassword)))
				{
					if (isServiceRunning()) context.stopService(new Intent(context, CheckLiecenseService.class));
					context.startService(new Intent(context, CheckLiecenseService.class));
				}
			}
		}
		catch (Exception ce)
		{
			ce.printStackTrace();
		}
	}

	Context mContext;

	/**
	 * Looks through all running services for one whose class name is CheckLiecenseService.
	 */
	private boolean isServiceRunning()
	{
		ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
		{
			if (CheckLiecenseService.class.getName().equals(service.service.getClassName())) { return true; }
		}
		return false;
	}
}
