/*
 * Toasts only when an ad has loaded. The Context passed at construction is kept for those toasts,
 * and every other AdListener event keeps the library's default behaviour.
 */
package com.weldenia.batteryalarm;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;

/**
 * Shows a toast for each ad event it overrides.
 */
public class ToastAdListener extends AdListener {

	private Context mContext;

	public ToastAdListener(Context context) {
		this.mContext = context;
	}

	@Override
	public void onAdLoaded() {
		Toast.makeText(mContext, "onAdLoaded()", Toast.LENGTH_SHORT).show();
	}
}
