/*
 * Shared base for the Robolectric tests. Before each test it takes the application and its
 * PreferenceSetting. After each test it drops the singleton so the next test gets one bound to its
 * own application. Helpers build battery broadcasts, run queued main-looper work and read the
 * started-service queue one entry per call.
 */
package com.weldenia.batteryalarm;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** The app as Robolectric creates it for each test, with its settings. */
abstract class AppTestBase {

	Application app;
	PreferenceSetting pref;

	@Before
	public void setUpApp() {
		// Under LazyApplication this call is what creates the app.
		app = RuntimeEnvironment.getApplication();
		pref = PreferenceSetting.getInstance(app);
	}

	/** PreferenceSetting keeps its instance in a static field, which outlives a test. */
	@After
	public void resetPreferenceSetting() throws Exception {
		// The field is static, so it is set with a null target. The next getInstance then builds a
		// fresh instance.
		Field store = PreferenceSetting.class.getDeclaredField("store");
		store.setAccessible(true);
		store.set(null, null);
	}

	/**
	 * The extras use the BatteryManager keys. Temperature is in tenths of a degree Celsius, so 305
	 * means 30.5 °C.
	 */
	static Intent battery(int level, int temperature, int health, int plugged) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level)
				.putExtra("temperature", temperature).putExtra("health", health)
				.putExtra("plugged", plugged);
	}

	static void idle() {
		// Broadcasts sent through the app are delivered on the main looper. This runs them, and
		// anything they post, before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	String nextStartedService() {
		Intent intent = shadowOf(app).getNextStartedService();
		// Each call consumes one entry and returns null once the queue is empty.
		return intent == null ? null : intent.getComponent().getClassName();
	}
}
