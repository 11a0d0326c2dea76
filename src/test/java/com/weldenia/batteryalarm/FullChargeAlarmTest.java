/*
 * Covers the full-charge alarm loop end to end. A repeat_alarm broadcast opens BatteryFullScreen
 * only while the stored plugged state is true. The screen plays the stored ringtone in a loop.
 * Stop releases the player and books the next repeat_alarm, and firing that alarm opens the screen
 * again. playAndStop holds the common part and asserts the player state before and after stop.
 */
package com.weldenia.batteryalarm;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FullChargeAlarmTest extends AppTestBase {

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Works like nextStartedService but for activities, consuming one entry per call.
	 */
	private String nextStartedActivity() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** Opens the alarm screen on the stored ringtone, presses stop and returns the screen. */
	private BatteryFullScreen playAndStop(int repeat) {
		Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		// Registering the URI lets the screen's prepare succeed on it. The 60000 ms length means
		// the clip is still playing when checked.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ringtone),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		pref.setRingtone(ringtone.toString());
		pref.setRepeatAlarm(repeat);
		// setup() runs create, start and resume, so playback has already begun.
		BatteryFullScreen screen = Robolectric.buildActivity(BatteryFullScreen.class).setup().get();
		ShadowMediaPlayer player = shadowOf(screen.mPlayer);
		assertEquals(DataSource.toDataSource(app, ringtone), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertTrue(screen.mPlayer.isLooping());
		screen.findViewById(R.id.btn_stop).performClick();
		// Stop releases the player, which moves its shadow to END.
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertTrue(screen.isFinishing());
		return screen;
	}

	@Test
	public void repeatAlarmOpensTheFullScreenOnlyWhilePlugged() {
		pref.setIsPlugged(false);
		app.sendBroadcast(new Intent("repeat_alarm"));
		idle();
		assertNull(nextStartedActivity());

		pref.setIsPlugged(true);
		app.sendBroadcast(new Intent("repeat_alarm"));
		idle();
		assertEquals(BatteryFullScreen.class.getName(), nextStartedActivity());
	}

	@Test
	public void screenPlaysTheRingtoneOverTheLockScreenAndStopRepeatsAfterTheChosenMinutes()
			throws Exception {
		// The time is taken before the screen opens, so the trigger must be at least 5 × 60 × 1000
		// = 300000 ms past it. The 5000 ms margin allows for time spent inside the test.
		long before = System.currentTimeMillis();
		BatteryFullScreen screen = playAndStop(5);
		assertTrue((screen.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		long delay = alarm.getTriggerAtMs() - before;
		assertTrue(delay >= 5 * 60 * 1000 && delay < 5 * 60 * 1000 + 5000);

		pref.setIsPlugged(true);
		// Firing the PendingIntent stands in for AlarmManager at the trigger time. Because the
		// device is plugged, the receiver opens the screen again.
		alarm.operation.send();
		idle();
		assertEquals(BatteryFullScreen.class.getName(), nextStartedActivity());
	}

	@Test
	public void stopWithNoRepeatSchedulesNothing() {
		// A repeat of 0 is the choice that books nothing.
		playAndStop(0);
		assertNull(alarms().getNextScheduledAlarm());
	}
}
