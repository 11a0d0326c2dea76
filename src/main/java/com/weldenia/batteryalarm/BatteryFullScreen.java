/*
 * Builds the alarm screen in onCreate and keeps the player in mPlayer, which three places share:
 * onCreate fills it, and the stop button and onDestroy both release it through stopAlarm. The stop
 * button is the only path that books the next repeat_alarm, so a screen closed any other way stays
 * silent until something else raises the alarm.
 */
package com.weldenia.batteryalarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Full-charge alarm: shown full screen (by its theme) over the lock screen, plays the stored ringtone in a loop
 * until stop is pressed or the screen closes. Stop schedules "repeat_alarm" again after the stored
 * repeat, in minutes, unless it is 0.
 */
public class BatteryFullScreen extends Activity {

	PreferenceSetting prefSetting;
	MediaPlayer mPlayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These flags must be added before the window is shown. Without them the alarm would play
		// behind the lock screen with the display off.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_batteryfull);
		prefSetting = PreferenceSetting.getInstance(this);
		((TextView) findViewById(R.id.text_batteryfull)).setText(getString(
				R.string.text_batteryfull, prefSetting.getMAXLevel()));

		// Any failure, such as a bad stored URI or media that cannot be prepared, only logs. The
		// screen still opens, silent, with a working stop button.
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(this, Uri.parse(prefSetting.getRingtone()));
			mPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			mPlayer.setLooping(true);
			// prepare() is synchronous, so start() right after it is valid.
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception ce) {
			ce.printStackTrace();
		}

		findViewById(R.id.btn_stop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopAlarm();
				// Worked example: with a repeat of 5, the alarm fires 5 * 60 * 1000L = 300000 ms
				// from now. The 1000L keeps the product in long arithmetic. A repeat of 0 or less
				// books nothing.
				int repeat = prefSetting.getRepeatAlarm();
				if (repeat > 0) {
					AlarmManager alarm = (AlarmManager) getApplicationContext()
							.getSystemService(Context.ALARM_SERVICE);
					// The same action and request code give an equal PendingIntent each time, so a
					// new set() replaces any alarm already pending for it instead of adding a
					// second one.
					PendingIntent pi = PendingIntent.getBroadcast(
							getApplicationContext(), 0, new Intent("repeat_alarm"), 0);
					alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
							+ repeat * 60 * 1000L, pi);
				}
				finish();
			}
		});
	}

	/**
	 * The null check and the reset make this idempotent. Stop followed by onDestroy releases the
	 * player once.
	 */
	private void stopAlarm() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Covers a screen closed without pressing stop, for example by back, so playback never
		// outlives it.
		stopAlarm();
		super.onDestroy();
	}
}
