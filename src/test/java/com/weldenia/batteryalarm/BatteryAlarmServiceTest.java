/*
 * Drives a created BatteryAlarmService with battery broadcasts. It then reads back the
 * notification with id 1, the next scheduled alarm and the stored preferences. The checks cover
 * the notification text while plugged and unplugged, the alarm booked when the target level is
 * reached, the absence of an alarm when the switch is off or the charger is out, and the
 * remaining-time estimate.
 */
package com.weldenia.batteryalarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BatteryAlarmServiceTest extends AppTestBase {

	/**
	 * These short names keep the broadcast calls readable.
	 */
	private static final int GOOD = BatteryManager.BATTERY_HEALTH_GOOD;
	private static final int AC = BatteryManager.BATTERY_PLUGGED_AC;

	private Notification notification() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(1);
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void notifiesLevelAndStateThenSchedulesTheAlarmAtTheTarget() {
		// The stored plugged state and remaining time feed the "Full in" line expected below.
		pref.setIsPlugged(true);
		pref.setRemaningTime("0:30:00");
		BatteryAlarmService service = Robolectric.buildService(BatteryAlarmService.class).create().get();
		app.sendBroadcast(battery(50, 305, GOOD, AC));
		idle();
		Notification shown = notification();
		assertEquals("50%  Alarm : ON", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Full in 0:30:00 (Target:100)", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The notification must be ongoing, so the user cannot swipe it away while the service
		// runs.
		assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		pref.setIsPlugged(false);
		app.sendBroadcast(battery(50, 305, GOOD, 0));
		idle();
		// Worked example: 305 tenths is 30.5 °C, and 30.5 × 9 / 5 + 32 = 86.9 °F.
		assertEquals("Health : Good (30.5 \u00b0C / 86.9 \u00b0F)",
				notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Level 50 is below the default target of 100, so nothing is scheduled.
		assertNull(alarms().getNextScheduledAlarm());

		// Level 100 on AC meets the target. The service books repeat_alarm and then stops itself.
		app.sendBroadcast(battery(100, 305, GOOD, AC));
		idle();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals("repeat_alarm", shadowOf(alarm.operation).getSavedIntent().getAction());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void noAlarmWhileTheAlarmIsOffOrUnplugged() {
		pref.setAlarmON(false);
		BatteryAlarmService service = Robolectric.buildService(BatteryAlarmService.class).create().get();
		app.sendBroadcast(battery(100, 305, GOOD, AC));
		idle();
		// With the alarm switched off, even a full battery only changes the title.
		assertTrue(notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString().endsWith("OFF"));
		pref.setAlarmON(true);
		app.sendBroadcast(battery(100, 305, GOOD, 0));
		idle();
		// When unplugged at 100, nothing is booked and the service keeps running.
		assertNull(alarms().getNextScheduledAlarm());
		assertFalse(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void estimatesRemainingTimeFromTheLastLevelChange() {
		// These seed a previous reading: level 60 at 90 s ago, and a target of 81.
		pref.setMAXLevel(81);
		pref.setLevel(60);
		pref.setPastTime(String.valueOf(System.currentTimeMillis() - 90 * 1000));
		Robolectric.buildService(BatteryAlarmService.class).create();
		app.sendBroadcast(battery(61, 305, GOOD, AC));
		idle();
		// 20 levels left at 90 s a level.
		assertEquals("0:30:00", pref.getRemaningTime());
		// The new level becomes the baseline for the next estimate.
		assertEquals(61, pref.getLevel());
	}
}
