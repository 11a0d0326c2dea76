/*
 * Sends power connected and disconnected broadcasts to the app's receiver. It then checks the
 * stored plugged state, the reset of level tracking, starting and stopping of BatteryAlarmService,
 * and which PlaySoundService type is queued. Services are read in start order, with the alarm
 * service ahead of the sound.
 */
package com.weldenia.batteryalarm;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PowerConnectionReceiverTest extends AppTestBase {

	private int nextSoundType() {
		// The helper asserts that the next start is the sound service and returns its type, or 0
		// when the extra is missing.
		Intent sound = shadowOf(app).getNextStartedService();
		assertEquals(PlaySoundService.class.getName(), sound.getComponent().getClassName());
		return sound.getIntExtra("type", 0);
	}

	@Test
	public void connectResetsTrackingAndDisconnectStopsTheServiceWithoutRunAlways() {
		// Tracking values are seeded so the reset on connect is visible.
		pref.setLevel(70);
		pref.setPastTime("1000");
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		idle();
		assertTrue(pref.getIsPlugged());
		assertEquals(-1, pref.getLevel());
		assertEquals("0", pref.getPastTime());
		assertEquals("-", pref.getRemaningTime());
		assertEquals(BatteryAlarmService.class.getName(), nextStartedService());
		// Type 1 is the connect sound.
		assertEquals(1, nextSoundType());

		// With run-always off and the service listed as running, disconnect stops it.
		pref.setRunAlways(false);
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, BatteryAlarmService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(running));
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		idle();
		assertFalse(pref.getIsPlugged());
		assertEquals(BatteryAlarmService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// Type 2 is the disconnect sound.
		assertEquals(2, nextSoundType());
	}

	@Test
	public void disconnectKeepsTheServiceWithRunAlwaysAndIsSilentWithoutPlugSound() {
		pref.setIsPlugSound(false);
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		idle();
		// Run-always is on by default, so disconnect starts the alarm service rather than stopping
		// it.
		assertEquals(BatteryAlarmService.class.getName(), nextStartedService());
		// With plug sound off, no sound service follows.
		assertNull(nextStartedService());
		assertNull(shadowOf(app).getNextStoppedService());
	}
}
