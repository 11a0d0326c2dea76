/*
 * Loads a banner ad into a view with id adView, if the layout has one, 2500 ms after creation, and
 * passes pause, resume and destroy on to it. The delayed Runnable and the lifecycle methods share
 * mAdView and handler.
 */
package com.weldenia.batteryalarm;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class BaseActivity extends Activity {

	protected AdView mAdView;
	Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		try {
			handler = new Handler();
			// Delaying the lookup lets it run after the subclass's onCreate has set its content
			// view.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					try {
						mAdView = findViewById(R.id.adView);
						if (mAdView != null) {
							mAdView.setAdListener(new ToastAdListener(
									getApplicationContext()));
							mAdView.loadAd(new AdRequest.Builder()
									.build());
						}

					} catch (Exception ce) {
						ce.printStackTrace();
					}
				}
			}, 2500);
		} catch (Exception ce) {
			ce.printStackTrace();
		}

	}

	@Override
	protected void onPause() {
		try {
			// mAdView stays null until the delayed task finds the view, so pausing or resuming
			// earlier does nothing.
			if (mAdView != null)
				mAdView.pause();
		} catch (Exception ce) {
			ce.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (mAdView != null)
				mAdView.resume();
		} catch (Exception ce) {
			ce.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (mAdView != null) {
				mAdView.destroy();
				mAdView = null;
			}
			// The ad is not loaded for a screen closed within the 2500 ms.
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
				handler = null;
			}
		} catch (Exception ce) {
			ce.printStackTrace();
		}

	}

}
