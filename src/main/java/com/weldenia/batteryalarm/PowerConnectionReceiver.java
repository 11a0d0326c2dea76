/*
 * Handles charger connect and disconnect broadcasts. On connect it resets the stored level and
 * times, marks the device plugged, and starts BatteryAlarmService. On disconnect it marks the
 * device unplugged and keeps that service only if run-always is on. With plug sound enabled, each
 * event also starts PlaySoundService: type 1 on connect, 2 on disconnect.
 */
package com.weldenia.batteryalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PowerConnectionReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		PreferenceSetting prefSetting = PreferenceSetting.getInstance(context);
		if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED))
		{
			// -1, "0" and "-" are the store's defaults for these keys, and the same reset
			// MainActivity writes when the limit changes.
			prefSetting.setLevel(-1);
			prefSetting.setPastTime("0");
			prefSetting.setRemaningTime("-");
			prefSetting.setIsPlugged(true);
			context.startService(new Intent(context, BatteryAlarmService.class));
			if(prefSetting.getIsPlugSound())
			{
				// Either branch ends by starting the service with this event's type; an instance
				// that is already running is stopped first.
				if (!FunctionUtill.isPlaySoundServiceRunning(context)) 
				{
					context.startService(new Intent(context, PlaySoundService.class).putExtra("type", 1));
				}
				else 
				{
					context.stopService(new Intent(context, PlaySoundService.class));
					context.startService(new Intent(context, PlaySoundService.class).putExtra("type", 1));
				}
			}
		}
		else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED))
		{
			prefSetting.setIsPlugged(false);
			if (prefSetting.getRunAlways())
			{
				if (!FunctionUtill.isServiceRunning(context)) context.startService(new Intent(context, BatteryAlarmService.class));
			}
			else
			{
				// The service stays only under run-always, the same rule the activity's checkbox
				// applies when unplugged.
				if (FunctionUtill.isServiceRunning(context)) context.stopService(new Intent(context, BatteryAlarmService.class));
			}
			if(prefSetting.getIsPlugSound())
			{
				if (!FunctionUtill.isPlaySoundServiceRunning(context)) 
				{
					context.startService(new Intent(context, PlaySoundService.class).putExtra("type", 2));
				}
				else 
				{
					context.stopService(new Intent(context, PlaySoundService.class));
					context.startService(new Intent(context, PlaySoundService.class).putExtra("type", 2));
				}
			}
		}
	}
}
