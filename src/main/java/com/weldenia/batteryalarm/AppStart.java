/*
 * Prepares preferences each time the process starts. When the stored version code is lower than
 * the installed one, it writes the settings back, records the new version, and starts
 * BatteryAlarmService if run-always is set. In that case it also starts the license check service
 * if a network is up. It then stores the system default ringtone if none is set. Any exception is
 * printed and startup goes on.
 */
package com.weldenia.batteryalarm;

import android.app.Application;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

public class AppStart extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			PreferenceSetting pref = PreferenceSetting.getInstance(this);

			int vCode = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionCode;
			pref.setLiecensedValue("-");

			if (pref.getAppFirstTime() < vCode) { // First time run or new
													// version
				pref.setIsPlugSound(pref.getIsPlugSound());
				pref.setAlarmON(pref.getAlarmON());
				pref.setAppFirstTime(vCode);
				pref.setRunAlways(pref.getRunAlways());
				if (pref.getRunAlways()) {
					this.startService(new Intent(this,BatteryAlarmService.class));
				}
				
				pref.setRingtone(pref.getRingtone());
				pref.setRingtoneName(pref.getRingtoneName());
				pref.setRepeatAlarm(pref.getRepeatAlarm());
				
				if (FunctionUtill.CheckNetwork(this)) {
					startService(new Intent(this, CheckLiecenseService.class));
				}
			}
			if(pref.getRingtone().equals("-"))
			{
				//Set default ringtone
				Uri notification = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
				pref.setRingtone(notification.toString());
				Ringtone r = RingtoneManager.getRingtone(this,
						notification);
				pref.setRingtoneName(r.getTitle(this));
				if (pref.getRunAlways()) {
					this.startService(new Intent(this,BatteryAlarmService.class));
				}
			}

		
		} catch (Exception ce) {
			ce.printStackTrace();
		}
	}

}
