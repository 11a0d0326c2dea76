/*
 * Wraps the app's default SharedPreferences in one process-wide instance. It holds the battery
 * readings, alarm settings and licence value that the activity, receivers and services share. Each
 * setter commits synchronously, so the value is saved when the call returns. Each getter supplies
 * its own default when the key is unset.
 */
package com.weldenia.batteryalarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceSetting

{
	SharedPreferences pref;
	private static PreferenceSetting store;

	private PreferenceSetting(Context context)
	{
		pref = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * The instance is built from the first caller's context; contexts passed on later calls are
	 * ignored.
	 */
	public static PreferenceSetting getInstance(Context context)
	{
		if (store == null)
		{
			store = new PreferenceSetting(context);
		}
		return store;
	}

	/**
	 * These strings are the stored keys. Renaming one leaves values already saved under the old
	 * key unread.
	 */
	private String PREF_RUN_ALWAYS = "run_always";
	private String PREF_PLUG_SOUND_ON = "plug_sound";
	private String PREF_LEVEL = "level";
	private String PREF_MAXLEVEL = "max_level";
	private String PREF_HEALTH = "health";
	private String PREF_TEMP = "temp";
	private String PREF_PASTTIME = "past_time";
	private String PREF_REMAINING_TIME = "remaning_time";
	private String PREF_RINGTONE = "ringtone";
	private String PREF_RINGTONE_NAME = "ringtone_name";
	private String PREF_IS_LIECENSED = "pref_liecenced";
	private String PREF_ALARM = "alarm";
	private String PREF_IS_APP_FIRSTTIME = "is_app_first_time";
	private String PREF_ALARM_REPEAT = "alarm_repeat";
	private String PREF_ISPLUGGED = "is_plugged";

	public void setLiecensedValue(String isliecensed)
	{
		pref.edit().putString(PREF_IS_LIECENSED, isliecensed).commit();
	}

	public String getLiecensedValue()
	{
		// The default "-" is not "0", so an unset value does not send MainActivity to the licence
		// screen.
		return pref.getString(PREF_IS_LIECENSED, "-");
	}

	public void setLevel(int value)
	{
		pref.edit().putInt(PREF_LEVEL, value).commit();
	}

	public int getLevel()
	{
		// -1 means no level is stored. The activity and the power receiver also write it to reset
		// tracking.
		return pref.getInt(PREF_LEVEL, -1);
	}

	public void setRepeatAlarm(int value)
	{
		pref.edit().putInt(PREF_ALARM_REPEAT, value).commit();
	}

	public int getRepeatAlarm()
	{
		return pref.getInt(PREF_ALARM_REPEAT, 0);
	}

	public void setMAXLevel(int value)
	{
		pref.edit().putInt(PREF_MAXLEVEL, value).commit();
	}

	public int getMAXLevel()
	{
		// With nothing stored, the limit reads as 100.
		return pref.getInt(PREF_MAXLEVEL, 100);
	}

	public int getHealth()
	{
		return pref.getInt(PREF_HEALTH, -1);
	}

	public void setHealth(int value)
	{
		pref.edit().putInt(PREF_HEALTH, value).commit();
	}

	public float getTemprature()
	{
		// Holds the battery broadcast's value in tenths of a degree, or -9999 when nothing is
		// stored yet.
		return pref.getFloat(PREF_TEMP, -9999);
	}

	public void setTemprature(float value)
	{
		pref.edit().putFloat(PREF_TEMP, value).commit();
	}

	public void setPastTime(String value)
	{
		pref.edit().putString(PREF_PASTTIME, value).commit();
	}

	/**
	 * Past and remaining time are kept as strings; "0" and "-" are both their defaults and their
	 * reset values.
	 */
	public String getPastTime()
	{
		return pref.getString(PREF_PASTTIME, "0");
	}

	public void setRingtone(String value)
	{
		pref.edit().putString(PREF_RINGTONE, value).commit();
	}

	public String getRingtone()
	{
		return pref.getString(PREF_RINGTONE, "-");
	}

	public void setRingtoneName(String value)
	{
		pref.edit().putString(PREF_RINGTONE_NAME, value).commit();
	}

	public String getRingtoneName()
	{
		return pref.getString(PREF_RINGTONE_NAME, "-");
	}

	public boolean getAlarmON()
	{
		// The alarm switch, run-always and plug sound all read as on until first saved.
		return pref.getBoolean(PREF_ALARM, true);
	}

	public void setAlarmON(boolean value)
	{
		pref.edit().putBoolean(PREF_ALARM, value).commit();
	}

	public void setIsPlugged(boolean value)
	{
		pref.edit().putBoolean(PREF_ISPLUGGED, value).commit();
	}

	public boolean getIsPlugged()
	{
		return pref.getBoolean(PREF_ISPLUGGED, false);
	}

	/**
	 * The versionCode stored by the last first-time run, or 0 when unset.
	 */
	public int getAppFirstTime()
	{
		// Returns 0 until a value is saved.
		return pref.getInt(PREF_IS_APP_FIRSTTIME, 0);
	}

	public void setAppFirstTime(int value)
	{
		pref.edit().putInt(PREF_IS_APP_FIRSTTIME, value).commit();
	}
	
	public boolean getRunAlways()
	{
		return pref.getBoolean(PREF_RUN_ALWAYS, true);
	}
	public void setRunAlways(boolean value)
	{
		pref.edit().putBoolean(PREF_RUN_ALWAYS, value).commit();
	}
	
	public boolean getIsPlugSound()
	{
		return pref.getBoolean(PREF_PLUG_SOUND_ON, true);
	}
	public void setIsPlugSound(boolean value)
	{
		pref.edit().putBoolean(PREF_PLUG_SOUND_ON, value).commit();
	}
	 
	public void setRemaningTime(String value)
	{
		pref.edit().putString(PREF_REMAINING_TIME, value).commit();
	}
	public String getRemaningTime()
	{
		return pref.getString(PREF_REMAINING_TIME, "-");
	}
	
}
