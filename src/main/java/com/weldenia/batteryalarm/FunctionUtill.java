/*
 * Static helpers for the app: a network check, formatting of epoch milliseconds and of second
 * counts, and checks for whether BatteryAlarmService or PlaySoundService is running.
 */
package com.weldenia.batteryalarm;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class FunctionUtill {
	
	
	
	public static boolean CheckNetwork(Context mContext) {
		ConnectivityManager connectivity = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netinfo = connectivity.getActiveNetworkInfo();

		// With no active network, getActiveNetworkInfo returns null, which counts as not
		// connected.
		return netinfo != null && netinfo.isConnected();
	}

	public static String convertMillSecondsToDate(Context context,
			long millisecond) {

		// This text is returned if formatting throws; the pattern gives a 12-hour time with an
		// AM/PM marker in the default locale.
		String date = "0000-00-00 00:00:00";
		String formate = "EEE, d MMM yyyy hh:mm:ss aaa";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(formate, Locale.getDefault());

			// java.sql.Date extends java.util.Date, so SimpleDateFormat formats it with the time
			// of day included.
			Date resultDate = new Date(millisecond);
			date = sdf.format(resultDate);
		} catch (Exception e) {

			e.printStackTrace();
		}

		return date;
	}
	public static String convertSecondsToHMm(long seconds) {
	    // Hours wrap at 24: 3725 s gives "1:02:05", and 90000 s (25 h) gives "1:00:00".
	    long s = seconds % 60;
	    long m = (seconds / 60) % 60;
	    long h = (seconds / (60 * 60)) % 24;
	    return String.format("%d:%02d:%02d", h,m,s);
	}
	/**
	 * Return boolean value for running BatteryAlarmService
	 * @param context
	 * @return isService
	 */
	public static boolean isServiceRunning(Context context) {
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    // Returns true at the first running service whose class name matches, and false if none
	    // does.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (BatteryAlarmService.class.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	/**
	 * Return boolean value for running PlaySoundService
	 * @param context
	 * @return isService
	 */
	public static boolean isPlaySoundServiceRunning(Context context) {
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    // Same scan as isServiceRunning, matched against PlaySoundService instead.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (PlaySoundService.class.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	/**
	 * Return boolean value for running BatteryAlarmService
	 * @param context
	 * @return isService
	 */
	public static boolean isActivityRunning(Context context) {
	    // Checks BatteryAlarmService, the same check as isServiceRunning.
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (BatteryAlarmService.class.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	
	
	
	
	
}
