/*
 * Opens BatteryFullScreen when the "repeat_alarm" broadcast scheduled by BatteryAlarmService
 * arrives, but only if the stored plug state still says a charger is attached.
 */
package com.weldenia.batteryalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmPlayReceiver extends BroadcastReceiver {

	public AlarmPlayReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		PreferenceSetting prefSetting = PreferenceSetting.getInstance(context);
		if (intent.getAction().equals("repeat_alarm")
				&& prefSetting.getIsPlugged()) {
			Intent fullscreenIntent = new Intent(context,
					BatteryFullScreen.class);
			// NEW_TASK is needed to start an activity from a receiver, and CLEAR_TOP removes
			// activities above an open BatteryFullScreen.
			fullscreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(fullscreenIntent);
		}

	}
}
