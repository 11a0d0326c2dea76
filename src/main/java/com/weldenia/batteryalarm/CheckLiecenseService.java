/*
 * Runs the licence check on a plain thread so that network I/O stays off the main thread. The
 * Handler is created in onStartCommand, so it is bound to the main looper, and the preference
 * write and stopSelf both happen there once the thread has its result. checkLiecense turns every
 * failure into null, which is the only signal the caller uses to leave the stored value untouched.
 */
package com.weldenia.batteryalarm;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the licence server about this copy off the main thread, stores text_appendpassword when it
 * answers licensed (code 1) and "0" when it refuses, then stops itself. When the server can't be
 * reached the stored value stays.
 */
public class CheckLiecenseService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This is created on the thread calling onStartCommand, the main thread, so the posted
		// Runnable comes back there.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final BasicResponse response = checkLiecense();
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A null response means no answer at all. Any code other than 1 counts as
						// a refusal.
						if (response != null) {
							PreferenceSetting.getInstance(CheckLiecenseService.this).setLiecensedValue(
									response.getCode() == 1 ? getString(R.string.text_appendpassword) : "0");
						}
						// This runs on success and on failure alike, so the service never lingers
						// after one check.
						stopSelf();
					}
				});
			}
		}).start();
		// If the process is killed mid-check, the system does not restart the service.
		return START_NOT_STICKY;
	}

	/**
	 * Returns the server's answer, or null when it can't be had.
	 */
	private BasicResponse checkLiecense() {
		try {
			// The package name goes into the query string, URL-encoded as UTF-8.
			URL url = new URL(getString(R.string.liecense_server_url) + "?package="
					+ URLEncoder.encode(getPackageName(), "UTF-8"));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						conn.getInputStream(), "UTF-8"));
				StringBuilder body = new StringBuilder();
				String line;
				// readLine drops line breaks, so the body is the lines joined together. JSON
				// parsing does not depend on those breaks.
				while ((line = reader.readLine()) != null)
					body.append(line);
				JSONObject json = new JSONObject(body.toString());
				BasicResponse response = new BasicResponse();
				// getInt throws when "code" is missing or not a number, which ends in null.
				// optString gives an empty description instead of failing.
				response.setCode(json.getInt("code"));
				response.setDescription(json.optString("description"));
				return response;
			} finally {
				// The finally block disconnects even when reading or parsing throws.
				conn.disconnect();
			}
		} catch (Exception ce) {
			ce.printStackTrace();
			return null;
		}
	}
}
