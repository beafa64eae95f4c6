/*
 * Stand-in for the StartApp ad SDK's interstitial ad, which no registry reachable here serves.
 * It only lets the app's code run: it loads and shows no ads. The constructor keeps no context,
 * since MainActivity builds one before onCreate.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {
	public StartAppAd(Context context) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onBackPressed() {
	}
}
