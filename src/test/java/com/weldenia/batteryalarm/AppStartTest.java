/*
 * Checks what the app does the first time Robolectric creates it and on a later onCreate of the
 * same install. Lazy application loading delays creation until setUpApp reaches getApplication.
 * That lets the default ringtone be registered as playable media before the app's first-run code
 * reads it. Started services are read in start order through the base class's queue.
 */
package com.weldenia.batteryalarm;

import android.media.RingtoneManager;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStartTest extends AppTestBase {

	/**
	 * This is the default ringtone URI, which first run is expected to store as the alarm sound.
	 */
	private static final Uri DEFAULT_RINGTONE = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

	/** The device's default ringtone is known media before the app is created. */
	@Before
	@Override
	public void setUpApp() {
		// The media info gives a 1000 ms duration and no preparation delay, so playing this URI
		// succeeds.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DEFAULT_RINGTONE.toString()),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		// This order matters: calling super first would create the app before its ringtone is
		// known.
		super.setUpApp();
	}

	@Test
	public void firstRunWritesSettingsStartsServicesAndStoresDefaultRingtone() {
		assertEquals(1, pref.getAppFirstTime());
		assertTrue(pref.pref.contains("run_always") && pref.pref.contains("plug_sound")
				&& pref.pref.contains("alarm") && pref.pref.contains("alarm_repeat"));
		// Services must start in this order: the alarm service first, then the licence check.
		assertEquals(BatteryAlarmService.class.getName(), nextStartedService());
		assertEquals(CheckLiecenseService.class.getName(), nextStartedService());
		assertEquals(DEFAULT_RINGTONE.toString(), pref.getRingtone());
		assertEquals("Default (None)", pref.getRingtoneName());
	}

	@Test
	public void laterStartOfTheSameVersionStartsNothing() {
		// Clearing the queue first means only starts caused by the second onCreate are counted.
		shadowOf(app).clearStartedServices();
		app.onCreate();
		assertNull(nextStartedService());
	}
}
