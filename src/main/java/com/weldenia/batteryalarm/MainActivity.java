/*
 * Shows the battery's temperature, health and charge level, and lets the user set the alarm limit,
 * alarm switch, snooze repeat, ringtone, run-always and plug-sound options. Each setting is
 * written straight into the shared PreferenceSetting store, which the receivers and services also
 * read. A battery receiver is registered in onCreate and removed in onDestroy. It copies each
 * broadcast into the store and then redraws the views from the stored values. onCreate ends by
 * swapping this screen for the licence screen when the stored licence value is "0".
 */
package com.weldenia.batteryalarm;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore.Audio.Media;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.text.DecimalFormat;

public class MainActivity extends BaseActivity
{
	PreferenceSetting prefSetting;
	int notId =1;
	/**
	 * The spinner fires one selection callback for its initial selection. That first call only
	 * sets this flag, so the stored repeat value is not overwritten by it.
	 */
	boolean isSnoozeAdapterLoaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		prefSetting = PreferenceSetting.getInstance(MainActivity.this);

		registerReceiver(mBatInfoReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));

		// Until the receiver runs, the last stored reading is shown. The value is kept in tenths
		// of a degree: 315 gives 31.5 °C, and 9 × 31.5 / 5 + 32 gives 88.7 °F, formatted to one
		// decimal place.
		float celsius = prefSetting.getTemprature() / 10;
		float fahrenheit = ((9 * celsius) / 5) + 32;
		DecimalFormat df = new DecimalFormat("#.#");
		String strTempInF = df.format(fahrenheit);
		((TextView) findViewById(R.id.tv_temp)).setText(celsius + " \u00B0C"
				+ " / " + strTempInF + " \u00B0F");
		((TextView) findViewById(R.id.tv_health)).setText(getHealth());
		((EditText) findViewById(R.id.edit_maxlimit)).setText(
				prefSetting.getMAXLevel() + "");
		((EditText) findViewById(R.id.edit_maxlimit))
				.addTextChangedListener(new TextWatcher()
				{

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count)
					{
						// An empty field, or text that is no int such as a lone sign, leaves the
						// stored limit unchanged.
						if (s.length() > 0)
						{
							try
							{
								// Any new limit resets the stored level to -1 and past and
								// remaining time to "0" and "-", the same reset a power connection
								// does. A value above 100 is kept as typed until onDestroy caps
								// it.
								prefSetting.setMAXLevel(Integer.parseInt(s.toString()));
								prefSetting.setLevel(-1);
								prefSetting.setPastTime("0");
								prefSetting.setRemaningTime("-");
							}
							catch (NumberFormatException ce)
							{
								ce.printStackTrace();
							}

						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after)
					{

					}

					@Override
					public void afterTextChanged(Editable s)
					{

					}
				});

		((ToggleButton) findViewById(R.id.chk_alarm)).setOnCheckedChangeListener(new OnCheckedChangeListener()
				{

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isON)
					{
						// The toggle's text sits on the left when on and on the right when off.
						if (isON)
						{
							buttonView.setGravity(Gravity.CENTER_VERTICAL
									| Gravity.LEFT);
						}
						else
						{
							buttonView.setGravity(Gravity.CENTER_VERTICAL
									| Gravity.RIGHT);
						}
						prefSetting.setAlarmON(isON);

					}
				});
		((ToggleButton) findViewById(R.id.chk_alarm)).setChecked(prefSetting.getAlarmON());
		// setChecked fires the listener only when the state actually changes, so the gravity for
		// the stored state is also set here directly.
		if (prefSetting.getAlarmON())
		{
			((ToggleButton) findViewById(R.id.chk_alarm)).setGravity(Gravity.CENTER_VERTICAL
					| Gravity.LEFT);
		}
		else
		{
			((ToggleButton) findViewById(R.id.chk_alarm)).setGravity(Gravity.CENTER_VERTICAL
					| Gravity.RIGHT);
		}
		((TextView) findViewById(R.id.text_sound)).setText(getResources().getString(R.string.text_sound) + " : " + prefSetting.getRingtoneName());
		final String[] value = getResources().getStringArray(R.array.array_snoozevalue);
		((Spinner) findViewById(R.id.spin_snooze)).setOnItemSelectedListener(new OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> adapter, View view,
					int position, long id)
			{
				if (isSnoozeAdapterLoaded)
				{
					// Entries in array_snoozevalue must parse as ints; the chosen one is saved as
					// the repeat value.
					prefSetting.setRepeatAlarm(Integer.parseInt(value[position]));
				}
				else
				{
					isSnoozeAdapterLoaded = true;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> adapter)
			{

			}
		});

		((Spinner) findViewById(R.id.spin_snooze)).setSelection(find(value, String.valueOf(prefSetting
				.getRepeatAlarm())));

		findViewById(R.id.btn_changesound).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				try
				{
					// The current ringtone is passed so the picker can show it as selected.
					// Request code 123 is what onActivityResult checks for.
					Uri mURI = Uri.parse(prefSetting.getRingtone());
					Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);

					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
							"Select RingTone for Alarm");

					ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, 1);

					intent.putExtra(
							RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);

					intent.putExtra(
							RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);

					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, mURI);

					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
							RingtoneManager.TYPE_ALL);
					startActivityForResult(intent, 123);
				}
				catch (Exception ce)
				{
					ce.printStackTrace();
				}
			}
		});

		((CheckBox) findViewById(R.id.chk_runalways)).setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton view, boolean isChecked)
			{

				try
				{
					prefSetting.setRunAlways(isChecked);
					// BatteryAlarmService is kept running while run-always is on or the device is
					// plugged in. Unchecking stops it only when unplugged, the same rule
					// PowerConnectionReceiver applies on disconnect.
					if (isChecked)
					{
						if (!FunctionUtill.isServiceRunning(MainActivity.this)) startService(new Intent(MainActivity.this, BatteryAlarmService.class));
					}
					else
					{
						if (!prefSetting.getIsPlugged())
						{
							if (FunctionUtill.isServiceRunning(MainActivity.this)) stopService(new Intent(MainActivity.this, BatteryAlarmService.class));
						}
						else
						{
							if (!FunctionUtill.isServiceRunning(MainActivity.this)) startService(new Intent(MainActivity.this, BatteryAlarmService.class));
						}
					}
				}
				catch (Exception ce)
				{
					ce.printStackTrace();
				}
			}
		});

		((CheckBox) findViewById(R.id.chk_runalways)).setChecked(prefSetting.getRunAlways());

		((CheckBox) findViewById(R.id.chk_plugsound)).setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton view, boolean isChecked)
			{
				try
				{
					prefSetting.setIsPlugSound(isChecked);
				}
				catch (Exception ce)
				{
					ce.printStackTrace();
				}
			}
		});
		((CheckBox) findViewById(R.id.chk_plugsound)).setChecked(prefSetting.getIsPlugSound());

		findViewById(R.id.btn_rate).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				try
				{
					Intent rate = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=com.weldenia.batteryalarm"));
					startActivity(rate);
				}
				catch (Exception ce)
				{
					ce.printStackTrace();
				}
			}
		});

		findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				try
				{
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(
							Intent.EXTRA_TEXT,
							"https://play.google.com/store/apps/details?id=com.weldenia.batteryalarm");
					startActivity(intent);
				}
				catch (Exception ce)
				{
					ce.printStackTrace();
				}
			}
		});

		// check for lecence
		if (prefSetting.getLiecensedValue().equals("0"))
		{
			// A stored licence value of "0" closes this screen and opens LiecenceScreen instead;
			// the default "-" and any other value keep it.
			finish();
			startActivity(new Intent(this, LiecenceScreen.class));

		}
	}

	/**
	 * Draws the level into a 300×300 bitmap: a grey ring, then a coloured arc from the top (270°)
	 * sweeping level × 360 / 100 degrees in integer math, then the number in the middle. Levels
	 * below 16, from 16 to 29, and 30 or more each get their own colour. For example, level 50
	 * gives a 180° arc and level 33 gives 118°.
	 */
	private void circularImageBar(ImageView iv, int mbatlevel)
	{
		String colr = "";
		if (mbatlevel < 16)
		{
			colr = "#e84d42";
		}
		else if (mbatlevel < 30)
		{
			colr = "#FFDB4C";
		}
		else
		{
			colr = "#19cb1d";
		}

		Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		Canvas cnv = new Canvas(b);
		Paint pnt = new Paint();
		pnt.setColor(Color.parseColor("#c4c4c4"));
		pnt.setStrokeWidth(20f);
		pnt.setAntiAlias(true);
		pnt.setStyle(Paint.Style.STROKE);
		cnv.drawCircle(150f, 150f, 140f, pnt);

		pnt.setColor(Color.parseColor(colr));
		pnt.setStrokeWidth(20f);
		pnt.setStyle(Paint.Style.FILL);
		RectF rectangle = new RectF();

		pnt.setStyle(Paint.Style.STROKE);
		// The arc's box is inset by 10, so its 20-wide stroke lies exactly over the grey circle of
		// radius 140 centred at 150.
		rectangle.set(10f, 10f, 290f, 290f);
		cnv.drawArc(rectangle, 270, (mbatlevel * 360) / 100, false, pnt);

		pnt.setStrokeWidth(0f);
		pnt.setTextAlign(Paint.Align.CENTER);
		pnt.setStyle(Paint.Style.FILL_AND_STROKE);
		pnt.setColor(Color.parseColor(colr));
		pnt.setTextSize(140);
		// The baseline is lowered by a third of the text size so the digits sit near the vertical
		// centre.
		cnv.drawText("" + mbatlevel, 150, (pnt.getTextSize() / 3) + 150, pnt);
		iv.setImageBitmap(b);

	}

	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{

				// The raw extras are stored first and the views are redrawn from the store, so the
				// screen and the services read the same values. A missing level extra is stored as
				// 0.
				prefSetting.setLevel(intent.getIntExtra("level", 0));
				prefSetting.setTemprature(intent.getIntExtra("temperature", -1));
				prefSetting.setHealth(intent.getIntExtra("health", -1));

				float celsius = prefSetting.getTemprature() / 10;
				float fahrenheit = ((9 * celsius) / 5) + 32;
				DecimalFormat df = new DecimalFormat("#.#");
				String strTempInF = df.format(fahrenheit);
				((TextView) findViewById(R.id.tv_temp)).setText(celsius + " \u00B0C"
						+ " / " + strTempInF + " \u00B0F");
				((TextView) findViewById(R.id.tv_health)).setText(getHealth());
				circularImageBar(((ImageView) findViewById(R.id.battery_status)), prefSetting.getLevel());

				boolean isPlugged = false;
				int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
				// Plugged means AC or USB, plus wireless on API levels above JELLY_BEAN, where
				// that constant exists. The stored flag decides whether unchecking run-always
				// stops the service.
				isPlugged = plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB;
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
				{
					isPlugged = isPlugged || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
				}
				prefSetting.setIsPlugged(isPlugged);
			}
			catch (Exception e)
			{
				// Any exception skips the rest of this update and is only logged.
				Log.v("e", "Battery Info Error");
			}
		}
	};

	/**
	 * Maps the stored BatteryManager health code to display text. The default -1, and any code
	 * without a case, give the unknown text.
	 */
	public String getHealth()
	{
		String ret = getResources().getString(R.string.text_health_unknown);

		switch (prefSetting.getHealth())
		{

			case android.os.BatteryManager.BATTERY_HEALTH_UNKNOWN:
				break;
			case android.os.BatteryManager.BATTERY_HEALTH_GOOD:
				ret = getResources().getString(R.string.text_health_good);
				break;
			case android.os.BatteryManager.BATTERY_HEALTH_OVERHEAT:
				ret = getResources().getString(R.string.text_health_overheat);
				break;
			case android.os.BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
				ret = getResources().getString(R.string.text_health_unfailure);
				break;
			case android.os.BatteryManager.BATTERY_HEALTH_COLD:
				ret = getResources().getString(R.string.text_health_cold);
				break;
			case android.os.BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
				ret = getResources().getString(R.string.text_health_overvolatge);
				break;
			case android.os.BatteryManager.BATTERY_HEALTH_DEAD:
				ret = getResources().getString(R.string.text_health_dead);
				break;
		}
		return ret;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		try
		{
			unregisterReceiver(mBatInfoReceiver);
			// The text watcher saves limits above 100 as typed, so they are capped to 100 when the
			// screen closes.
			if (prefSetting.getMAXLevel() > 100) prefSetting.setMAXLevel(100);
		}
		catch (Exception ce)
		{
			ce.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// Only results from the picker started with code 123 are handled. A null URI leaves both
		// ringtone settings unchanged. If reading the title fails, neither the name nor the URI is
		// saved.
		if (resultCode == RESULT_OK && requestCode == 123)
		{
			Uri ringtoneURI = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			if (ringtoneURI != null)
			{
				try
				{
					prefSetting.setRingtoneName(RingtoneManager.getRingtone(MainActivity.this, ringtoneURI).getTitle(MainActivity.this));
					prefSetting.setRingtone(ringtoneURI.toString());
					((TextView) findViewById(R.id.text_sound)).setText(getResources().getString(R.string.text_sound) + " : " + prefSetting.getRingtoneName());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Linear search that returns the first index holding an equal string, or -1 when nothing
	 * matches or the list is empty.
	 */
	public int find(String[] list, String valueToBeSearch)
	{
		for (int i = 0; i < list.length; i++)
		{
			if (list[i].equals(valueToBeSearch)) { return i; }
		}
		return -1;
	}
}
