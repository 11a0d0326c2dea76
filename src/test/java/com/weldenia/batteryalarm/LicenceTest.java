/*
 * Runs CheckLiecenseService against a local HTTP server on the port from liecense_server_url, or
 * with nothing listening. It then checks the stored licence value and that MainActivity hands a
 * refused copy to LiecenceScreen. It also checks that a connectivity change restarts the check
 * only when Wi-Fi is connected and the copy is not already licensed.
 */
package com.weldenia.batteryalarm;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import licenceserver.LicenceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest extends AppTestBase {

	private HttpServer server;

	@After
	public void stopServer() {
		// The server is stopped at once with no grace period, which frees the port for the next
		// test. Tests that never start a server skip this.
		if (server != null)
			server.stop(0);
	}

	/** Runs the check and the main looper until the service stops itself. */
	private void runCheck() throws InterruptedException {
		CheckLiecenseService service = Robolectric.buildService(CheckLiecenseService.class)
				.create().startCommand(0, 1).get();
		// The check runs on its own thread and posts its result to the main looper. Sleeping lets
		// that thread work, and idling runs the posted result. The wait lasts at most 1000 × 10 ms
		// = 10 s.
		for (int i = 0; i < 1000 && !shadowOf(service).isStoppedBySelf(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void refusalIsStoredAndSendsMainActivityToTheLicenceScreen() throws Exception {
		// The server is bound to the port named in the app's own URL, so the service reaches it
		// unchanged.
		server = LicenceServer.start(Uri.parse(app.getString(R.string.liecense_server_url)).getPort());
		runCheck();
		assertEquals("0", pref.getLiecensedValue());

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// When it sees the stored refusal, MainActivity finishes itself and starts the licence
		// screen.
		assertTrue(activity.isFinishing());
		assertEquals(LiecenceScreen.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unreachableServerLeavesTheValue() throws Exception {
		runCheck();
		// No answer leaves the value the app starts with.
		assertEquals("-", pref.getLiecensedValue());
	}

	@Test
	public void wifiUpRestartsTheCheckUnlessLicensed() {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the broadcast starts nothing.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertNull(nextStartedService());

		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(CheckLiecenseService.class.getName(), nextStartedService());

		// A stored licensed value makes the receiver skip the check even on Wi-Fi.
		pref.setLiecensedValue(app.getString(R.string.text_appendpassword));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertNull(nextStartedService());
	}
}
