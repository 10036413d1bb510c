package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad SDK's full-screen ad: no ad service is reached; show() only logs.
 */
public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void show() {
		Log.i("InterstitialAd", "show");
	}
}
