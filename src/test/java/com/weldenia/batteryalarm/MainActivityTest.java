/*
 * Exercises MainActivity through Robolectric. It covers battery broadcasts updating the ring, the
 * temperature and health labels and the stored battery state. It also covers the target-level
 * field, the alarm toggle, the repeat spinner, the sound picker, the run-always and plug-sound
 * boxes, the rate and share buttons, and the delayed ad request. launch() also idles the main
 * looper, so work the activity posts while starting is done before any assertion.
 */
package com.weldenia.batteryalarm;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

	private static MainActivity launch() {
		// setup() takes the activity through create, start and resume.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int ringColour(Activity activity) {
		// The ring is a bitmap the activity draws, so one pixel shows which colour it used.
		ImageView ring = activity.findViewById(R.id.battery_status);
		// Just right of twelve o'clock, in the middle of the arc's stroke.
		return ((BitmapDrawable) ring.getDrawable()).getBitmap().getPixel(153, 10);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void batteryBroadcastsUpdateRingTemperatureHealthAndSettings() {
		MainActivity activity = launch();
		// Sticky broadcasts match how the system sends battery-changed, so a receiver registered
		// later still gets the last state.
		app.sendStickyBroadcast(battery(12, 305, BatteryManager.BATTERY_HEALTH_GOOD,
				BatteryManager.BATTERY_PLUGGED_AC));
		idle();
		// Levels 12, 16 and 30 each give a different ring colour, one per band.
		assertEquals(0xFFE84D42, ringColour(activity));
		// Worked example: 305 tenths is 30.5 °C, and 30.5 × 1.8 + 32 = 86.9 °F.
		assertEquals("30.5 \u00B0C / 86.9 \u00B0F", text(activity, R.id.tv_temp));
		assertEquals("Good", text(activity, R.id.tv_health));
		assertEquals(12, pref.getLevel());
		// The stored temperature stays in raw tenths, not degrees.
		assertEquals(305f, pref.getTemprature(), 0f);
		assertEquals(BatteryManager.BATTERY_HEALTH_GOOD, pref.getHealth());
		assertTrue(pref.getIsPlugged());

		app.sendStickyBroadcast(battery(16, 200, BatteryManager.BATTERY_HEALTH_OVERHEAT, 0));
		idle();
		assertEquals(0xFFFFDB4C, ringColour(activity));
		// 20.0 °C gives exactly 68 °F, which is expected with no decimal part.
		assertEquals("20.0 \u00B0C / 68 \u00B0F", text(activity, R.id.tv_temp));
		assertEquals("Overheat", text(activity, R.id.tv_health));
		// Plugged value 0 counts as unplugged.
		assertFalse(pref.getIsPlugged());

		app.sendStickyBroadcast(battery(30, 200, BatteryManager.BATTERY_HEALTH_GOOD,
				BatteryManager.BATTERY_PLUGGED_WIRELESS));
		idle();
		assertEquals(0xFF19CB1D, ringColour(activity));
		// Wireless charging counts as plugged, the same as AC.
		assertTrue(pref.getIsPlugged());
	}

	@Test
	public void typedAlarmLevelIsStoredAndResetsTrackingAndIsCappedOnClose() {
		// Tracking values are seeded so that a reset is visible.
		pref.setLevel(50);
		pref.setPastTime("1000");
		pref.setRemaningTime("0:10:00");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		EditText limit = controller.get().findViewById(R.id.edit_maxlimit);
		// The field starts from the stored target of 100.
		assertEquals("100", limit.getText().toString());

		// Text that is not an integer stores nothing and leaves tracking alone.
		for (String notAnInt : new String[] { "", "-" }) {
			limit.setText(notAnInt);
			assertEquals(100, pref.getMAXLevel());
			assertEquals(50, pref.getLevel());
		}

		// While the screen is open, 150 is stored as typed, and any stored change resets tracking:
		// level -1, past time "0" and remaining time "-".
		limit.setText("150");
		assertEquals(150, pref.getMAXLevel());
		assertEquals(-1, pref.getLevel());
		assertEquals("0", pref.getPastTime());
		assertEquals("-", pref.getRemaningTime());

		// Closing the screen caps the stored target at 100.
		controller.pause().stop().destroy();
		assertEquals(100, pref.getMAXLevel());
	}

	@Test
	public void alarmToggleStoresStateAndMovesLabel() {
		ToggleButton toggle = launch().findViewById(R.id.chk_alarm);
		assertTrue(toggle.isChecked());
		// The label position follows the state: on puts the text left, off puts it right.
		assertEquals(Gravity.CENTER_VERTICAL | Gravity.LEFT, toggle.getGravity());

		toggle.performClick();
		assertFalse(pref.getAlarmON());
		assertEquals(Gravity.CENTER_VERTICAL | Gravity.RIGHT, toggle.getGravity());
	}

	@Test
	public void repeatSpinnerShowsStoredValueAndStoresUserChoice() {
		// A stored value must be selected at start without being rewritten, and "0" must be among
		// the choices because 0 means no repeat.
		pref.setRepeatAlarm(5);
		Spinner spinner = launch().findViewById(R.id.spin_snooze);
		String[] values = app.getResources().getStringArray(R.array.array_snoozevalue);
		assertTrue(Arrays.asList(values).contains("0"));
		assertEquals("5", spinner.getSelectedItem());
		assertEquals(5, pref.getRepeatAlarm());

		spinner.setSelection(Arrays.asList(values).indexOf("10"));
		// The spinner's selection callback is posted, so it runs only after idling.
		idle();
		assertEquals(10, pref.getRepeatAlarm());
	}

	@Test
	public void soundButtonOpensPickerAtStoredRingtoneAndStoresThePickedOne() {
		MainActivity activity = launch();
		activity.findViewById(R.id.btn_changesound).performClick();
		// The picker is started for a result, and the current stored ringtone is passed in as the
		// existing choice.
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		assertEquals(Uri.parse(pref.getRingtone()),
				picker.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));

		Uri picked = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		// The picked URI is registered as known media before the result is delivered.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, picked),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		// This delivers the result to the activity as the picker would. The URI, its display name
		// and the label are all updated.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
		assertEquals(picked.toString(), pref.getRingtone());
		assertEquals("Default (None)", pref.getRingtoneName());
		assertEquals("Alarm sound : Default (None)", text(activity, R.id.text_sound));
	}

	@Test
	public void runAlwaysStoresSettingAndStartsOrStopsTheService() {
		CheckBox runAlways = launch().findViewById(R.id.chk_runalways);
		// Clearing the queue drops the starts made while launching, so only starts from clicks are
		// counted.
		shadowOf(app).clearStartedServices();

		// Unchecking stores false and starts nothing.
		runAlways.performClick();
		assertFalse(pref.getRunAlways());
		assertNull(nextStartedService());

		runAlways.performClick();
		assertTrue(pref.getRunAlways());
		assertEquals(BatteryAlarmService.class.getName(), nextStartedService());

		// The service is listed as running so that unchecking has something to stop, and
		// stopService is expected.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, BatteryAlarmService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(running));
		runAlways.performClick();
		assertEquals(BatteryAlarmService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void plugSoundCheckboxStoresSetting() {
		CheckBox plugSound = launch().findViewById(R.id.chk_plugsound);
		// Plug sound is on by default.
		assertTrue(plugSound.isChecked());
		plugSound.performClick();
		assertFalse(pref.getIsPlugSound());
	}

	@Test
	public void rateOpensStorePageAndShareSendsStoreLink() {
		MainActivity activity = launch();
		// Rate opens the app's store page with ACTION_VIEW, and share sends the same address as
		// plain text.
		String storePage = "https://play.google.com/store/apps/details?id=com.weldenia.batteryalarm";
		activity.findViewById(R.id.btn_rate).performClick();
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(Uri.parse(storePage), rate.getData());

		activity.findViewById(R.id.btn_share).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(storePage, share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void adIsRequestedTwoAndAHalfSecondsAfterTheScreenOpens() {
		MainActivity activity = launch();
		ViewGroup adView = activity.findViewById(R.id.adView);
		// The ad view gets no child before 2.5 s. At 2.5 s the ad is added, and ToastAdListener
		// toasts on load.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
		assertEquals(0, adView.getChildCount());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1, adView.getChildCount());
		assertEquals("onAdLoaded()", ShadowToast.getTextOfLatestToast());
	}
}
