/*
 * Keeps an ongoing battery notification current and raises the full-charge alarm. onCreate takes a
 * wake lock and registers mBatInfoReceiver for battery broadcasts. Each broadcast estimates the
 * time to the target level, saves level, temperature, health and plug state to PreferenceSetting,
 * and rebuilds the notification. When the target or a full status is reached while the alarm is on
 * and a charger is plugged, it schedules the "repeat_alarm" broadcast that AlarmPlayReceiver
 * checks for and stops itself. onDestroy undoes what onCreate set up.
 */
package com.weldenia.batteryalarm;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.text.DecimalFormat;

public class BatteryAlarmService extends Service {
	


	// Notification ID
	int notId = 1;
//notofication builder
	NotificationCompat.Builder mBuilder;

	// Notification Manager
	NotificationManager mNotifyManager;

	// wake lock variable
	PowerManager.WakeLock wakeLock;
	
	//PreferenceSetting class instance
	PreferenceSetting prefSetting;
	
	public BatteryAlarmService() {

	}



	@Override
	public void onCreate() {

		super.onCreate();
		try {
			// Set Wakelock
			PowerManager mgr = (PowerManager) this
					.getSystemService(Context.POWER_SERVICE);
			// The wake lock has no timeout, so it stays held until onDestroy releases it.
			wakeLock = mgr
					.newWakeLock(
							(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP),
							"MyWakeLock");
			wakeLock.acquire();
			prefSetting = PreferenceSetting.getInstance(this);
			
			// Initialize Notification manager and builder
			mNotifyManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// One builder is reused for every broadcast, so options set on an earlier update carry
			// over; the battery-changed broadcast is sticky, so the receiver gets the current
			// state soon after registering.
			mBuilder = new NotificationCompat.Builder(this);
			

			// Register Battery information listener
			registerReceiver(this.mBatInfoReceiver, new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED));
			

		} catch (Exception ce) {
			ce.printStackTrace();
		}

	}
	

	

	

	/**
	 * Intercepting Battery full charge alarm intent
	 */

	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			try {
				
				//Calculate after how much time battery will full charge
				if (prefSetting.getLevel()!=-1 && prefSetting.getLevel()!= intent.getIntExtra("level", -1) && !prefSetting.getPastTime().equals("0") ) {
					long presentTimeMillis=System.currentTimeMillis();
					long pastTimeMillis=Long.parseLong(prefSetting.getPastTime());
					long diff=(presentTimeMillis - pastTimeMillis)/1000;
					int levelRemaning=prefSetting.getMAXLevel() - intent.getIntExtra("level", 0); //Estimate full charge battery
					String remainingTime=FunctionUtill.convertSecondsToHMm(levelRemaning*diff);
					if(diff > 0L)
					prefSetting.setRemaningTime(remainingTime);
					prefSetting.setPastTime(String.valueOf(presentTimeMillis));
				}
				prefSetting.setLevel(intent.getIntExtra("level", -1));
				prefSetting.setTemprature(intent.getIntExtra("temperature", -1));
				prefSetting.setHealth(intent.getIntExtra("health", -1));
				// Show Notification
				mBuilder.setContentIntent(PendingIntent.getActivity(
						BatteryAlarmService.this, 0, new Intent(
								BatteryAlarmService.this, MainActivity.class),
						PendingIntent.FLAG_UPDATE_CURRENT));
				mBuilder.setLargeIcon(drawableToBitmap(getResources()
						.getDrawable(R.drawable.ic_launcher)));
				if(prefSetting.getLevel()>0){
					// battery_level is drawn at drawable level level−1; at level 0 the icon from
					// the last update stays.
					mBuilder.setSmallIcon(R.drawable.battery_level, prefSetting.getLevel()-1); 
				}
				
				// Temperature arrives in tenths of a degree Celsius; after dividing by ten it is
				// converted with F = 9C/5 + 32, so 30 °C gives 86, and "#.#" shows at most one
				// decimal.
				float celsius = prefSetting.getTemprature() / 10;
				float fahrenheit = (9 * celsius / 5) + 32;
				DecimalFormat df = new DecimalFormat("#.#"); 
				String strTempInF = df.format(fahrenheit);
							String strAlarm="ON";
							if(!prefSetting.getAlarmON())
								strAlarm="OFF";
				mBuilder.setContentTitle(prefSetting.getLevel() + "%  "
										+ getResources().getString(
												R.string.text_alarmstatus)
										+ " : " + strAlarm);
				mBuilder.setOngoing(true);
				// The remaining-time line needs both a computed estimate ("-" means none) and a
				// plugged charger; otherwise health and temperature are shown.
				if(!prefSetting.getRemaningTime().equals("-") && prefSetting.getIsPlugged())
				mBuilder.setContentText(getResources().getString(R.string.text_remainingtime)+" "+prefSetting.getRemaningTime()+" (Target:"+prefSetting.getMAXLevel()+")");
				else
				mBuilder.setContentText(getResources().getString(
								R.string.text_health)+" : "+ getHealth()  +" ("+ celsius + " \u00b0C / "+ strTempInF +" \u00b0F)");
				mNotifyManager.notify(notId, mBuilder.build());

				// Running behavior
				boolean isPlugged = false;
				// AC and USB count as plugged here; any other value, including -1 for a missing
				// extra, leaves it false.
				int plugged = intent.getIntExtra("plugged", -1);
				isPlugged = plugged == BatteryManager.BATTERY_PLUGGED_AC
						|| plugged == BatteryManager.BATTERY_PLUGGED_USB;
				// Wireless charging counts as plugged only above Jelly Bean.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
					isPlugged = isPlugged
							|| plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
				}

				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
						-1);
				prefSetting.setIsPlugged(isPlugged);
				// The first broadcast only sets the start time, so estimates begin at the next
				// level change.
				if (prefSetting.getPastTime().equals("0")) {
					prefSetting.setPastTime(String.valueOf(System
							.currentTimeMillis()));
				}
				// Either the stored level reaching the target or a full status can trigger the
				// alarm, but only while alarms are on and a charger is plugged.
				if ((prefSetting.getLevel() >= prefSetting
						.getMAXLevel() || status == BatteryManager.BATTERY_STATUS_FULL)
						&& prefSetting
								.getAlarmON() && isPlugged) {
					AlarmManager alarm = (AlarmManager) getApplicationContext()
							.getSystemService(Context.ALARM_SERVICE);
					Intent intentALarm = new Intent("repeat_alarm");

					// The same action and request code 0 yield the same PendingIntent, so each new
					// set replaces an alarm still pending; stopSelf then leads to onDestroy, which
					// cancels the notification.
					PendingIntent pi = PendingIntent.getBroadcast(
							getApplicationContext(), 0, intentALarm, 0);
					alarm.set(AlarmManager.RTC_WAKEUP,
							System.currentTimeMillis() + 200, pi);
					stopSelf();
				}

			} catch (Exception e) {
				Log.v("e", "Battery Info Error");
			}
		}

	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(mBatInfoReceiver);
		if (wakeLock != null) {
			if (wakeLock.isHeld())
				wakeLock.release();
			wakeLock = null;
		}
		if (mNotifyManager != null) {
			mNotifyManager.cancel(notId);
			mNotifyManager = null;
		}
	}

	/**
	 * Convert driwable to bitmap
	 * 
	 * @param drawable
	 * @return bmp
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bmp;
		// A BitmapDrawable's own bitmap is returned as is; any other drawable is drawn into a new
		// ARGB_8888 bitmap of its intrinsic size.
		if (drawable instanceof BitmapDrawable) {
			bmp = ((BitmapDrawable) drawable).getBitmap();
		} else {
			bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return bmp;
	}
	/**
	 * Any health code not listed, including -1 stored for a missing extra, gives the unknown text.
	 */
	public String getHealth() {
		String ret = getResources().getString(R.string.text_health_unknown);
		switch (prefSetting.getHealth()) {
		case BatteryManager.BATTERY_HEALTH_GOOD:
			ret = getResources().getString(R.string.text_health_good);
			break;
		case BatteryManager.BATTERY_HEALTH_OVERHEAT:
			ret = getResources().getString(R.string.text_health_overheat);
			break;
		case BatteryManager.BATTERY_HEALTH_COLD:
			ret = getResources().getString(R.string.text_health_cold);
			break;
		case BatteryManager.BATTERY_HEALTH_DEAD:
			ret = getResources().getString(R.string.text_health_dead);
			break;
		case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
			ret = getResources().getString(R.string.text_health_overvolatge);
			break;
		case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
			ret = getResources().getString(R.string.text_health_unfailure);
			break;
		}

		return ret;
	}

}
