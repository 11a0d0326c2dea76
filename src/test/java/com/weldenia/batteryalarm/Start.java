/*
 * Drives the whole app once and leaves an image and a summary line as its output, not assertions.
 * System properties read through Integer.getInteger fall back to level 76, temperature 312, good
 * health and AC. Services are built on demand from the started-service queue, one controller per
 * class, so a class started twice gets a second startCommand on the same instance. The real clock
 * and the main looper advance together so the licence thread can finish.
 */
package com.weldenia.batteryalarm;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import licenceserver.LicenceServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: runs the app under Robolectric as a device would. The device knows its
 * default ringtone, creates the app, launches MainActivity, sends the battery state as a sticky
 * battery-changed broadcast (-Dlevel, -Dtemperature, -Dhealth, -Dplugged), runs the services that
 * the app asked to start, with the licence server stand-in up, lets 2.5 s pass and writes a
 * screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h720dp")
public class Start {

	@Test
	public void start() throws Exception {
		// This must run before getApplication. Under lazy loading, that is when first-run code
		// reads the ringtone.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RingtoneManager.getDefaultUri(
				RingtoneManager.TYPE_RINGTONE).toString()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		Application app = RuntimeEnvironment.getApplication();
		// The server is started on the URL's own port before anything can run the licence check.
		HttpServer server = LicenceServer.start(Uri.parse(app.getString(R.string.liecense_server_url)).getPort());
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			app.sendStickyBroadcast(AppTestBase.battery(Integer.getInteger("level", 76),
					Integer.getInteger("temperature", 312),
					Integer.getInteger("health", BatteryManager.BATTERY_HEALTH_GOOD),
					Integer.getInteger("plugged", BatteryManager.BATTERY_PLUGGED_AC)));
			Map<String, ServiceController<? extends Service>> services = new HashMap<>();
			Intent started;
			// The loop drains the queue, including any services started while earlier ones ran
			// startCommand.
			while ((started = shadowOf(app).getNextStartedService()) != null) {
				String name = started.getComponent().getClassName();
				if (!services.containsKey(name))
					services.put(name, Robolectric.buildService(
							Class.forName(name).asSubclass(Service.class), started).create());
				services.get(name).startCommand(0, 1);
			}
			// 25 steps of 100 ms give 2.5 s, enough for the delayed ad request. Each sleep lets
			// the background check make progress.
			for (int i = 0; i < 25; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
			View screen = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			// The path is relative to the working directory, so target must already exist there.
			try (FileOutputStream out = new FileOutputStream("target/start.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			PreferenceSetting pref = PreferenceSetting.getInstance(app);
			System.out.println("Started: level " + pref.getLevel() + ", services " + services.keySet()
					+ ", licence value " + pref.getLiecensedValue() + ", screenshot target/start.png");
		} finally {
			// The server is stopped in finally, so a failure does not leave the port held.
			server.stop(0);
		}
	}
}
