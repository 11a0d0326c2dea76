/*
 * Only sets the activity_liecence layout; anything the screen offers comes from that layout alone.
 */
package com.weldenia.batteryalarm;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shown instead of MainActivity once the licence server has refused this copy.
 */
public class LiecenceScreen extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_liecence);
	}
}
