/*
 * Only onAdLoaded exists here, unlike the library's fuller callback set.
 */
package com.google.android.gms.ads;

/** Stand-in for the ad service's listener: AdView calls onAdLoaded once a placeholder shows. */
public abstract class AdListener {

	public void onAdLoaded() {
	}
}
